package app.ui.sheet;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A sheet: three lines that an update fills, and a state view beneath them.
 */
public class BaseSheetActivity extends Activity {
    private final TextView[] lines = new TextView[3];
    private StateView stateView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < lines.length; i++) {
            lines[i] = new TextView(this);
            root.addView(lines[i]);
        }
        stateView = new StateView(this);
        root.addView(stateView);
        setContentView(root);
    }

    /** The sheet's state view. */
    public StateView b() {
        return stateView;
    }

    /** Shows an update's three values. */
    public void a(String first, String second, String third) {
        lines[0].setText(first);
        lines[1].setText(second);
        lines[2].setText(third);
    }
}
