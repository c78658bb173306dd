/*
 * Forwards the error presenter model's result to the presenter's callback on every Unit emission.
 */
package app.ui.presenter.error;

import androidx.lifecycle.Observer;

import kotlin.Unit;

public final class ErrorEventObserver implements Observer<Unit> {
    public final ErrorPresenter presenter;

    public ErrorEventObserver(ErrorPresenter errorPresenter) {
        this.presenter = errorPresenter;
    }

    @Override
    public void onChanged(Unit unit) {
        // The event carries no data; result is read from the model at delivery time, so it must be
        // set before the event fires.
        ErrorPresenter.callbackOf(this.presenter).deliver(this.presenter.getModel().result);
    }
}
