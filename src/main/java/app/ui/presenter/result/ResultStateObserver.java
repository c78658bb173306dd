/*
 * Observer that shows or hides the result presenter's state view as SheetState values arrive.
 */
package app.ui.presenter.result;

import androidx.lifecycle.Observer;

import app.ui.sheet.SheetState;

public final class ResultStateObserver implements Observer<SheetState> {
    public final ResultPresenter presenter;

    public ResultStateObserver(ResultPresenter resultPresenter) {
        this.presenter = resultPresenter;
    }

    @Override
    public void onChanged(SheetState state) {
        // Null means hide; any other state goes straight to show() without further checks.
        if (state != null) {
            this.presenter.getStateView().show(state);
        } else {
            this.presenter.getStateView().hide();
        }
    }
}
