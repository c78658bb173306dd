/*
 * Observer that forwards each SheetState emission to the cards presenter's state view.
 */
package app.ui.presenter.cards;

import androidx.lifecycle.Observer;

import app.ui.sheet.SheetState;

public final class CardsStateObserver implements Observer<SheetState> {
    public final CardsPresenter presenter;

    public CardsStateObserver(CardsPresenter cardsPresenter) {
        this.presenter = cardsPresenter;
    }

    @Override
    public void onChanged(SheetState state) {
        // Null hides the view; any non-null state is handed to show() as emitted.
        if (state != null) {
            // The view is fetched on each change rather than stored, so it reflects whatever the
            // presenter returns at that moment.
            this.presenter.getStateView().show(state);
        } else {
            this.presenter.getStateView().hide();
        }
    }
}
