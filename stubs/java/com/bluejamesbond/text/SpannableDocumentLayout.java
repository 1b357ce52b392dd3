/*
 * Stand-in (stubs/) for a text library's layout of a spanned document, which no registry serves:
 * the document's text and the line helpers of the layouts that break lines at its soft hyphens.
 */
package com.bluejamesbond.text;

import android.content.Context;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.raltalor.purple.storytellingengine.android.widget.text.DocumentContent;

import java.util.ArrayList;
import java.util.List;

public abstract class SpannableDocumentLayout extends IDocumentLayout {

    /** The length of the "-" a soft hyphen becomes where a line breaks. */
    protected static final int HYPHEN_LENGTH = 1;

    private static final char SOFT_HYPHEN = '\u00ad';

    /** The document's text as given, before any line is broken. */
    protected CharSequence originalText;

    public SpannableDocumentLayout(final Context context, final TextPaint paint, final DocumentContent content,
                                   final IDocumentLayout.Listener listener) {
        super(paint, listener);
        originalText = content.getText();
    }

    /**
     * @return The text laid out in lines of the width, broken where the line breaker breaks them.
     */
    protected static Layout createStaticLayout(final SpannableStringBuilder text, final TextPaint paint, final int width) {
        return new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
    }

    protected static boolean fitsInLine(final SpannableStringBuilder line, final TextPaint paint, final int width) {
        return createStaticLayout(line, paint, width).getLineCount() == 1;
    }

    /**
     * @return The characters of the line (its space, soft hyphen or newline at the end included),
     * empty past the last line.
     */
    public static CharSequence getLine(final Layout layout, final int line) {
        if (line >= layout.getLineCount()) {
            return "";
        }
        return layout.getText().subSequence(layout.getLineStart(line), layout.getLineEnd(line));
    }

    /**
     * Leaves one soft hyphen of each run of them.
     */
    protected static void removeDuplicateSoftHyphens(final SpannableStringBuilder text) {
        for (int i = text.length() - 1; i > 0; i--) {
            if (text.charAt(i) == SOFT_HYPHEN && text.charAt(i - 1) == SOFT_HYPHEN) {
                text.delete(i, i + 1);
            }
        }
    }

    /**
     * @return The ascending positions of the character in [start, end) of the text.
     */
    protected static List<Integer> tokenize(final CharSequence text, final int start, final int end, final char character) {
        final List<Integer> positions = new ArrayList<>();
        for (int i = TextUtils.indexOf(text, character, start, end); i >= 0; i = TextUtils.indexOf(text, character, i + 1, end)) {
            positions.add(i);
        }
        return positions;
    }
}
