package com.raltalor.purple.storytellingengine.android.widget.text;

/**
 * The text of a document widget as it is laid out: its characters, paragraphs ending at
 * {@link HyphenationStrings#NEWLINE}, soft hyphens where a word may break, and its spans.
 */
public class DocumentContent {

    private final CharSequence text;

    public DocumentContent(final CharSequence text) {
        this.text = text;
    }

    public CharSequence getText() {
        return text;
    }
}
