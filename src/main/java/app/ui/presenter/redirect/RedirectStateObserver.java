/*
 * Keeps the redirect presenter's state view in step with each SheetState emission.
 */
package app.ui.presenter.redirect;

import androidx.lifecycle.Observer;

import app.ui.sheet.SheetState;

public final class RedirectStateObserver implements Observer<SheetState> {
    public final RedirectPresenter presenter;

    public RedirectStateObserver(RedirectPresenter redirectPresenter) {
        this.presenter = redirectPresenter;
    }

    @Override
    public void onChanged(SheetState state) {
        // Non-null states are shown as given; null hides the view, so the observer has to accept
        // null values.
        if (state != null) {
            this.presenter.getStateView().show(state);
        } else {
            this.presenter.getStateView().hide();
        }
    }
}
