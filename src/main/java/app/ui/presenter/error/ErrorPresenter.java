/*
 * Adds no behaviour of its own: state view, model and callback go straight to Presenter.
 */
package app.ui.presenter.error;

import app.ui.presenter.Presenter;
import app.ui.sheet.StateView;

public final class ErrorPresenter extends Presenter {
    public ErrorPresenter(StateView stateView, Model model, Callback callback) {
        super(stateView, model, callback);
    }
}
