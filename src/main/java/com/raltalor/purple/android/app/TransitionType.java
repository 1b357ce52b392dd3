package com.raltalor.purple.android.app;

/**
 * How a screen comes in when it is started (see ActivityUtils.startActivityWithTransition).
 */
public enum TransitionType {
    NONE,
    FADE,
    SLIDE_IN_LEFT,
    SLIDE_IN_TOP,
    SLIDE_IN_RIGHT,
    SLIDE_IN_BOTTOM
}
