package app.ui.sheet;

import ch.datatrans.payment.bottomsheet.ErrorView;

public final class ErrorViewFocusRunnable implements Runnable {
    public final ErrorView view;

    public ErrorViewFocusRunnable(ErrorView errorView) {
        this.view = errorView;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Event type 8 is AccessibilityEvent.TYPE_VIEW_FOCUSED, so accessibility services announce
        // and focus this child.
        this.view.a.sendAccessibilityEvent(8);
    }
}
