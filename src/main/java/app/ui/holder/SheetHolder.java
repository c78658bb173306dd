package app.ui.holder;

import app.ui.sheet.StateView;

/**
 * Holds the state view of a sheet's part.
 */
public final class SheetHolder {
    private final StateView stateView;

    public SheetHolder(StateView stateView) {
        this.stateView = stateView;
    }

    public static StateView stateViewOf(SheetHolder holder) {
        return holder.stateView;
    }
}
