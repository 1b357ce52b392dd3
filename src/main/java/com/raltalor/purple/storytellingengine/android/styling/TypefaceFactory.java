package com.raltalor.purple.storytellingengine.android.styling;

import android.graphics.Typeface;

/**
 * Creates the typeface of a font file.
 */
public interface TypefaceFactory {

    /**
     * @return The typeface, or null if the file does not exist.
     */
    Typeface create(String fileName) throws Exception;
}
