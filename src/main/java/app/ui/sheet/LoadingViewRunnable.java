/*
 * Runnable that invokes the stored function only when the LoadingView's flag e is true at run
 * time.
 */
package app.ui.sheet;

import ch.datatrans.payment.bottomsheet.LoadingView;

import kotlin.jvm.functions.Function0;

public final class LoadingViewRunnable implements Runnable {
    public final LoadingView loadingView;
    public final Function0 function;

    public LoadingViewRunnable(LoadingView loadingView, Function0 function0) {
        this.loadingView = loadingView;
        this.function = function0;
    }

    @Override
    public final void run() {
        // The flag is checked on each run rather than at construction, so a flag that changes in
        // between decides whether the function runs.
        if (this.loadingView.e) {
            this.function.invoke();
        }
    }
}
