/*
 * Calls a() on the transaction sheet activity for every Unit emission; the emitted value is
 * ignored.
 */
package app.ui.sheet;

import androidx.lifecycle.Observer;

import ch.datatrans.payment.bottomsheet.TransactionSheetActivity;

import kotlin.Unit;

public final class SheetSecondSignalObserver implements Observer<Unit> {
    public final TransactionSheetActivity activity;

    public SheetSecondSignalObserver(TransactionSheetActivity transactionSheetActivity) {
        this.activity = transactionSheetActivity;
    }

    @Override
    public void onChanged(Unit unit) {
        // The same call SheetSignalObserver makes, so either signal leads to a().
        this.activity.a();
    }
}
