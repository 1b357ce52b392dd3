package com.raltalor.purple.storytellingengine.android.utils;

import android.content.Context;
import android.util.TypedValue;

/**
 * Converts the content's dimensions (density-independent pixels) to the screen's pixels.
 */
public final class DimensionUtils {

    private DimensionUtils() {
    }

    public static float toPixels(final Context context, final float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
