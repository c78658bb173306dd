/*
 * Observer that shows or hides the view returned by the tokenization activity's b() to match each
 * SheetState emission.
 */
package app.ui.sheet.tokenization;

import app.ui.sheet.SheetState;

import androidx.lifecycle.Observer;

import ch.datatrans.payment.bottomsheet.tokenization.TokenizationRequestSheetActivity;

public final class TokenizationStateObserver implements Observer<SheetState> {
    public final TokenizationRequestSheetActivity activity;

    public TokenizationStateObserver(TokenizationRequestSheetActivity tokenizationRequestSheetActivity) {
        this.activity = tokenizationRequestSheetActivity;
    }

    @Override
    public void onChanged(SheetState state) {
        // Non-null states are shown as emitted; null is the hide signal, and b() is looked up
        // again on each call.
        if (state != null) {
            this.activity.b().show(state);
        } else {
            this.activity.b().hide();
        }
    }
}
