/*
 * Stand-in for the payment SDK (ch.datatrans.payment), a billing service that can't be had here.
 * Only the members that the project calls; it makes up no payment.
 */
package ch.datatrans.payment.bottomsheet;

import android.content.Context;
import android.widget.ProgressBar;

/** A spinner; e is set while it is loading. */
public class LoadingView extends ProgressBar {
    public boolean e;

    public LoadingView(Context context) {
        super(context);
    }
}
