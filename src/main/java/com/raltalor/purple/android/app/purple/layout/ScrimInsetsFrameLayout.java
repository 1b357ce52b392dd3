package com.raltalor.purple.android.app.purple.layout;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The frame of the app menu's drawer: it keeps its content clear of the system bars (the insets)
 * while they are shown, and lets it use the whole screen while they are hidden.
 */
public class ScrimInsetsFrameLayout extends FrameLayout {

    public ScrimInsetsFrameLayout(final Context context) {
        super(context);
    }

    public ScrimInsetsFrameLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public void hideInsets() {
        setFitsSystemWindows(false);
        ViewCompat.requestApplyInsets(this);
    }

    public void showInsets() {
        setFitsSystemWindows(true);
        ViewCompat.requestApplyInsets(this);
    }
}
