/*
 * Observer that calls the activity's instance method a() once per Unit emission, ignoring the
 * value.
 */
package app.ui.sheet;

import androidx.lifecycle.Observer;

import ch.datatrans.payment.bottomsheet.TransactionSheetActivity;

import kotlin.Unit;

public final class SheetSignalObserver implements Observer<Unit> {
    public final TransactionSheetActivity activity;

    public SheetSignalObserver(TransactionSheetActivity transactionSheetActivity) {
        this.activity = transactionSheetActivity;
    }

    @Override
    public void onChanged(Unit unit) {
        // No state is kept between emissions, so repeated signals call a() again each time.
        this.activity.a();
    }
}
