/*
 * Adds no behaviour to Presenter: the constructor passes its state view, model and callback
 * straight up.
 */
package app.ui.presenter.cards;

import app.ui.presenter.Presenter;
import app.ui.sheet.StateView;

public final class CardsPresenter extends Presenter {
    public CardsPresenter(StateView stateView, Model model, Callback callback) {
        super(stateView, model, callback);
    }
}
