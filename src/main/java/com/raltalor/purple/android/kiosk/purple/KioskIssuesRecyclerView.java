/*
 * A RecyclerView for kiosk issues that counts a partly scrolled-off first child as room to scroll
 * up, and offers position helpers that work only with a LinearLayoutManager.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.raltalor.purple.android.app.purple.view.HackyRecyclerView;

public class KioskIssuesRecyclerView extends HackyRecyclerView {

    public KioskIssuesRecyclerView(final Context context) {
        this(context, null);
    }

    public KioskIssuesRecyclerView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KioskIssuesRecyclerView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // A negative direction means upward, and zero also takes this branch. Besides the
        // superclass answer, it returns true when the first attached child's top lies above the
        // view's top edge; for example, a top of -12 px gives true even if super reports false.
        if (direction < 1) {
            boolean original = super.canScrollVertically(direction);
            View child = getChildAt(0);
            boolean hasOffset = child != null && child.getTop() < 0;
            return original || hasOffset;
        } else {
            return super.canScrollVertically(direction);
        }
    }

    public int getFirstVisibleItemPosition() {
        final RecyclerView.LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        }
        // Any other layout manager, or none, yields NO_POSITION (-1).
        return RecyclerView.NO_POSITION;
    }

    public boolean isAtTop() {
        final RecyclerView.LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition() == 0;
        }
        // Non-linear or missing layout managers are never reported as being at the top.
        return false;
    }
}
