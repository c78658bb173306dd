/*
 * Adapts a Kotlin no-argument function to a View click listener; each click invokes it, ignoring
 * the clicked view and any return value.
 */
package app.ui.sheet;

import android.view.View;

import kotlin.jvm.functions.Function0;

public final class FunctionClickListener implements View.OnClickListener {
    public final Function0 function;

    public FunctionClickListener(Function0 function0) {
        this.function = function0;
    }

    @Override
    public final void onClick(View view) {
        this.function.invoke();
    }
}
