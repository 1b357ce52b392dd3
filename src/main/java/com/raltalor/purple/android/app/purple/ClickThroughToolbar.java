/*
 * Extends the support Toolbar so that, while the flag is set, every touch it receives is reported
 * as unhandled; the flag starts true, so normal Toolbar touch handling applies only after
 * setClickThrough(false).
 */
package com.raltalor.purple.android.app.purple;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Toolbar that does not consume touch events while click through is enabled.
 */
public class ClickThroughToolbar extends Toolbar {

    private boolean clickThrough = true;

    public ClickThroughToolbar(final Context context) {
        super(context);
    }

    public ClickThroughToolbar(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public ClickThroughToolbar(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        // Returning false marks the event as not consumed, so it goes back up to the parent's
        // handling instead of stopping at the toolbar.
        return clickThrough ? false : super.onTouchEvent(ev);
    }

    /**
     * Passing true makes the toolbar ignore touches, and false restores the Toolbar behaviour.
     */
    public void setClickThrough(final boolean doNotIntercept) {
        clickThrough = doNotIntercept;
    }
}
