/*
 * Unpacks each SheetModel.Update into its first, second and third fields and passes them, in that
 * order, to a(...) on the sheet activity.
 */
package app.ui.sheet;

import androidx.lifecycle.Observer;

public final class SheetUpdateObserver implements Observer<SheetModel.Update> {
    public final BaseSheetActivity sheet;

    public SheetUpdateObserver(BaseSheetActivity baseSheetActivity) {
        this.sheet = baseSheetActivity;
    }

    @Override
    public void onChanged(SheetModel.Update update) {
        this.sheet.a(update.first, update.second, update.third);
    }
}
