/*
 * On every Unit emission calls the static TransactionSheetActivity.a with the held activity,
 * unlike SheetSignalObserver, which calls the instance method a().
 */
package app.ui.sheet;

import androidx.lifecycle.Observer;

import ch.datatrans.payment.bottomsheet.TransactionSheetActivity;

import kotlin.Unit;

public final class TransactionSheetCallbackObserver implements Observer<Unit> {
    public final TransactionSheetActivity activity;

    public TransactionSheetCallbackObserver(TransactionSheetActivity transactionSheetActivity) {
        this.activity = transactionSheetActivity;
    }

    @Override
    public void onChanged(Unit unit) {
        // The activity is passed as the argument because the method called is static.
        TransactionSheetActivity.a(this.activity);
    }
}
