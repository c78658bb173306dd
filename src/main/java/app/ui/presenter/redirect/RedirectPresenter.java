/*
 * Adds no behaviour to Presenter: the constructor hands its state view, model and callback
 * straight up.
 */
package app.ui.presenter.redirect;

import app.ui.presenter.Presenter;
import app.ui.sheet.StateView;

public final class RedirectPresenter extends Presenter {
    public RedirectPresenter(StateView stateView, Model model, Callback callback) {
        super(stateView, model, callback);
    }
}
