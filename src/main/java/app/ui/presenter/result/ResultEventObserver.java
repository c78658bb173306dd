/*
 * Each Unit emission delivers the result presenter model's current result to the presenter's
 * callback.
 */
package app.ui.presenter.result;

import androidx.lifecycle.Observer;

import kotlin.Unit;

public final class ResultEventObserver implements Observer<Unit> {
    public final ResultPresenter presenter;

    public ResultEventObserver(ResultPresenter resultPresenter) {
        this.presenter = resultPresenter;
    }

    @Override
    public void onChanged(Unit unit) {
        // Unit carries nothing, so the model's result field must already hold the value to
        // deliver.
        ResultPresenter.callbackOf(this.presenter).deliver(this.presenter.getModel().result);
    }
}
