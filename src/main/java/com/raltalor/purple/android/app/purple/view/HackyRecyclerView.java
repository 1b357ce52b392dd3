package com.raltalor.purple.android.app.purple.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The app's RecyclerView, the base of its lists, for the layouts to name.
 */
public class HackyRecyclerView extends RecyclerView {

    public HackyRecyclerView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }
}
