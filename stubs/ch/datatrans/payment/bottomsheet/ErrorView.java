/*
 * Stand-in for the payment SDK (ch.datatrans.payment), a billing service that can't be had here.
 * Only the members that the project calls; it makes up no payment.
 */
package ch.datatrans.payment.bottomsheet;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

/** Shows an error; a is its message line. */
public class ErrorView extends FrameLayout {
    public final TextView a;

    public ErrorView(Context context) {
        super(context);
        a = new TextView(context);
        addView(a);
    }
}
