/*
 * Stand-in (stubs/) for the base of a text library's document layouts, which no registry serves: a
 * document laid out in lines of a width, handed to a listener.
 */
package com.bluejamesbond.text;

import android.graphics.Paint;
import android.text.Layout;
import android.text.TextPaint;

public abstract class IDocumentLayout {

    /**
     * Is handed each layout of the document.
     */
    public interface Listener {

        void onLayout(Layout layout);
    }

    private final TextPaint paint;

    private final Listener listener;

    protected IDocumentLayout(final TextPaint paint, final Listener listener) {
        this.paint = paint;
        this.listener = listener;
    }

    public Paint getPaint() {
        return paint;
    }

    /**
     * Lays the document out in lines of the width (in pixels) and hands the layout to the listener.
     */
    public void layout(final int width) {
        listener.onLayout(getHyphenatedLayout(width));
    }

    protected abstract Layout getHyphenatedLayout(int width);
}
