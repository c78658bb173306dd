/*
 * Mirrors SheetState emissions onto the view returned by the transaction sheet activity's b(), the
 * same as TransactionSheetStateObserver.
 */
package app.ui.sheet;

import androidx.lifecycle.Observer;

import ch.datatrans.payment.bottomsheet.TransactionSheetActivity;

public final class TransactionStateObserver implements Observer<SheetState> {
    public final TransactionSheetActivity activity;

    public TransactionStateObserver(TransactionSheetActivity transactionSheetActivity) {
        this.activity = transactionSheetActivity;
    }

    @Override
    public void onChanged(SheetState state) {
        // show() gets the state as emitted; null hides the view, so null has to be a valid
        // emission.
        if (state != null) {
            this.activity.b().show(state);
        } else {
            this.activity.b().hide();
        }
    }
}
