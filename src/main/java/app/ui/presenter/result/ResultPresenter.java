/*
 * Adds no behaviour of its own: state view, model and callback pass straight to Presenter.
 */
package app.ui.presenter.result;

import app.ui.presenter.Presenter;
import app.ui.sheet.StateView;

public final class ResultPresenter extends Presenter {
    public ResultPresenter(StateView stateView, Model model, Callback callback) {
        super(stateView, model, callback);
    }
}
