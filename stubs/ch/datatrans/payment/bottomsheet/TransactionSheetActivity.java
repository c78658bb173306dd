/*
 * Stand-in for the payment SDK (ch.datatrans.payment), a billing service that can't be had here.
 * Only the members that the project calls; it makes up no payment.
 */
package ch.datatrans.payment.bottomsheet;

import app.ui.sheet.BaseSheetActivity;

/** The sheet of a running transaction. */
public class TransactionSheetActivity extends BaseSheetActivity {
    private boolean waiting;

    /** Hands the result back to the caller and closes the sheet. */
    public static void a(TransactionSheetActivity activity) {
        activity.setResult(RESULT_OK);
        activity.finish();
    }

    /** Closes the sheet. */
    public void a() {
        finish();
    }

    /** Marks the sheet as waiting for another app. */
    public void b(boolean waiting) {
        this.waiting = waiting;
    }

    public boolean isWaiting() {
        return waiting;
    }
}
