/*
 * Stores each selected Card on the object returned by the tokenization activity's e() and then
 * refreshes it.
 */
package app.ui.sheet.tokenization;

import androidx.lifecycle.Observer;

import ch.datatrans.payment.bottomsheet.tokenization.TokenizationRequestSheetActivity;
import ch.datatrans.payment.paymentmethods.Card;

public final class CardSelectionObserver implements Observer<Card> {
    public final TokenizationRequestSheetActivity activity;

    public CardSelectionObserver(TokenizationRequestSheetActivity tokenizationRequestSheetActivity) {
        this.activity = tokenizationRequestSheetActivity;
    }

    @Override
    public void onChanged(Card card) {
        // The card is assigned before refresh() so the refresh sees the new selection; e() is
        // called once for each step.
        this.activity.e().card = card;
        this.activity.e().refresh();
    }
}
