package app.ui.sheet;

/**
 * A text that a sheet shows on its state view, such as a progress or error line.
 */
public final class SheetState {
    private final String text;

    public SheetState(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
