/*
 * Observer that drives the error presenter's state view from SheetState emissions.
 */
package app.ui.presenter.error;

import androidx.lifecycle.Observer;

import app.ui.sheet.SheetState;

public final class ErrorStateObserver implements Observer<SheetState> {
    public final ErrorPresenter presenter;

    public ErrorStateObserver(ErrorPresenter errorPresenter) {
        this.presenter = errorPresenter;
    }

    @Override
    public void onChanged(SheetState state) {
        // A non-null state is passed to show(); null is the signal to hide, so emitting null is
        // how the view is cleared.
        if (state != null) {
            this.presenter.getStateView().show(state);
        } else {
            this.presenter.getStateView().hide();
        }
    }
}
