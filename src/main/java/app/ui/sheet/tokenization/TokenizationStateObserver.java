package app.ui.sheet.tokenization;

import app.ui.sheet.BaseSheetActivity;
import app.ui.sheet.SheetState;

import androidx.lifecycle.Observer;

import ch.datatrans.payment.bottomsheet.tokenization.TokenizationRequestSheetActivity;

public final class TokenizationStateObserver<T> implements Observer<SheetState> {
    public final TokenizationRequestSheetActivity activity;

    public TokenizationStateObserver(TokenizationRequestSheetActivity tokenizationRequestSheetActivity) {
        this.activity = tokenizationRequestSheetActivity;
    }

    @Override // androidx.lifecycle.Observer
    public void onChanged(SheetState sheetState) {
        SheetState state = sheetState;
        // Non-null shows the state and null hides the view, matching the other state observers.
        if (state != null) {
            // The activity is reached through its BaseSheetActivity type. Both branches act on the
            // same state view.
            BaseSheetActivity sheet = this.activity;
            TokenizationRequestSheetActivity.d companion = TokenizationRequestSheetActivity.l;
            sheet.b().show(state);
        } else {
            BaseSheetActivity sheet = this.activity;
            TokenizationRequestSheetActivity.d companion = TokenizationRequestSheetActivity.l;
            sheet.b().hide();
        }
    }
}
