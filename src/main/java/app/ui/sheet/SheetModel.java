package app.ui.sheet;

/**
 * What a sheet shows.
 */
public class SheetModel {

    /** The three lines of a sheet, top to bottom. */
    public static final class Update {
        public final String first;
        public final String second;
        public final String third;

        public Update(String first, String second, String third) {
            this.first = first;
            this.second = second;
            this.third = third;
        }
    }
}
