package com.raltalor.purple.android.commons.res;

import com.raltalor.purple.android.commons.R;

/**
 * The animations of the screen transitions.
 */
public final class AnimResources {

    public static final int slide_in_left = R.anim.slide_in_left;
    public static final int slide_in_top = R.anim.slide_in_top;
    public static final int slide_in_right = R.anim.slide_in_right;
    public static final int slide_in_bottom = R.anim.slide_in_bottom;
    public static final int slide_out_left = R.anim.slide_out_left;
    public static final int slide_out_top = R.anim.slide_out_top;
    public static final int slide_out_right = R.anim.slide_out_right;
    public static final int slide_out_bottom = R.anim.slide_out_bottom;

    private AnimResources() {
    }
}
