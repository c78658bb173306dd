/*
 * Contract for producing a label string, given an Android Context to resolve it with.
 */
package app.ext.label.provider;

import android.content.Context;

public interface LabelProvider {
    String getLabel(Context context);
}
