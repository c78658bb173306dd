/*
 * Stand-in for the payment SDK (ch.datatrans.payment), a billing service that can't be had here.
 * Only the members that the project calls; it makes up no payment.
 */
package ch.datatrans.payment.bottomsheet.tokenization;

import app.ui.sheet.BaseSheetActivity;
import ch.datatrans.payment.paymentmethods.Card;

/** The sheet that asks for the card to tokenize. */
public class TokenizationRequestSheetActivity extends BaseSheetActivity {
    private final Model model = new Model();

    public Model e() {
        return model;
    }

    /** The card chosen on the sheet; refresh shows it. */
    public final class Model {
        public Card card;

        public void refresh() {
            if (card == null) {
                a("", "", "");
            } else {
                a(card.getNumber(), card.getExpiryDate().getFormattedMonth(), card.getExpiryDate().getFormattedYear());
            }
        }
    }
}
