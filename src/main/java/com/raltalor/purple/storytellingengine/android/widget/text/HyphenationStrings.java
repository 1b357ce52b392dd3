package com.raltalor.purple.storytellingengine.android.widget.text;

/**
 * The characters the hyphenated text layouts put into a document.
 */
public final class HyphenationStrings {

    /** Ends a paragraph, or moves a word that does not fit to the next line. */
    public static final String NEWLINE = "\n";

    private HyphenationStrings() {
    }
}
