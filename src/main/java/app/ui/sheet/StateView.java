package app.ui.sheet;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * The line on a sheet, a presenter or a holder that shows the current SheetState.
 */
public class StateView extends TextView {
    public StateView(Context context) {
        super(context);
        setVisibility(View.GONE);
    }

    public void show(SheetState state) {
        setText(state.getText());
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
