/*
 * Shows each non-null SheetState on the view returned by the activity's b() and hides that view on
 * null.
 */
package app.ui.sheet;

import androidx.lifecycle.Observer;

import ch.datatrans.payment.bottomsheet.TransactionSheetActivity;

public final class TransactionSheetStateObserver implements Observer<SheetState> {
    public final TransactionSheetActivity activity;

    public TransactionSheetStateObserver(TransactionSheetActivity transactionSheetActivity) {
        this.activity = transactionSheetActivity;
    }

    @Override
    public void onChanged(SheetState state) {
        // A null state means hide; b() is called separately in each branch, so the view is fetched
        // fresh every time.
        if (state != null) {
            this.activity.b().show(state);
        } else {
            this.activity.b().hide();
        }
    }
}
