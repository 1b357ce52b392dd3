/*
 * Helpers that work through an Android Context: one reads a dimension attribute from its theme,
 * the other finds the Activity beneath any chain of ContextWrapper layers.
 */
package com.raltalor.purple.android.commons.extensions;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.util.TypedValue;


public final class ContextExtKt {
    /**
     * Resolves the attribute, following references, and converts the dimension to pixels with the
     * current display metrics; the int cast drops any fraction.
     */
    public static final int resolveDimensionAttr(Context context, int attr) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        Resources resources = context.getResources();
        return (int) value.getDimension(resources.getDisplayMetrics());
    }

    /**
     * Resolves the {@link Activity} of its context receiver or throws {@link IllegalArgumentException}
     * if no activity was found.
     */
    public static final Activity getActivity(Context context) {
        Context current = context;
        while (true) {
            if (current instanceof Activity) {
                return (Activity) current;
            } else if (!(current instanceof ContextWrapper)) {
                throw new IllegalArgumentException("Not an activity context");
            } else {
                // Unwraps one layer and tests again; a null base context also ends in the
                // exception.
                current = ((ContextWrapper) current).getBaseContext();
            }
        }
    }
}
