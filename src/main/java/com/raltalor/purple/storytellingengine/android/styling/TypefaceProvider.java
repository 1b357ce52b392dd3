package com.raltalor.purple.storytellingengine.android.styling;

import android.graphics.Typeface;

/**
 * Provides the typefaces of font families.
 */
public interface TypefaceProvider {

    /**
     * @return The typeface of the family, or null if there is none.
     */
    Typeface getTypeface(String fontFamily);
}
