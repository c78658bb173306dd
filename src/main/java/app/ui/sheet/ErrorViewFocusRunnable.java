/*
 * Runnable that, when run, sends a TYPE_VIEW_FOCUSED accessibility event through the ErrorView's
 * member a.
 */
package app.ui.sheet;

import android.view.accessibility.AccessibilityEvent;

import ch.datatrans.payment.bottomsheet.ErrorView;

public final class ErrorViewFocusRunnable implements Runnable {
    public final ErrorView view;

    /**
     * Only the ErrorView is stored, so a is read when run() executes, not at construction.
     */
    public ErrorViewFocusRunnable(ErrorView errorView) {
        this.view = errorView;
    }

    @Override
    public final void run() {
        // Accessibility services announce and focus this child.
        this.view.a.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
    }
}
