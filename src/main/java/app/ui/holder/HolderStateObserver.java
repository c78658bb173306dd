/*
 * LiveData observer that mirrors each SheetState emission onto the holder's state view.
 */
package app.ui.holder;

import androidx.lifecycle.Observer;

import app.ui.sheet.SheetState;

public final class HolderStateObserver implements Observer<SheetState> {
    public final SheetHolder holder;

    public HolderStateObserver(SheetHolder sheetHolder) {
        this.holder = sheetHolder;
    }

    @Override
    public void onChanged(SheetState state) {
        // A null emission means there is no state to show, so the view is hidden rather than
        // shown.
        if (state != null) {
            // stateViewOf is static on SheetHolder, so the view is fetched from the held holder on
            // every change.
            SheetHolder.stateViewOf(this.holder).show(state);
        } else {
            SheetHolder.stateViewOf(this.holder).hide();
        }
    }
}
