package com.raltalor.purple.android.app.purple.config;

/**
 * The orientation the app's screens are locked to; ANY follows the user's setting.
 */
public enum ScreenOrientation {
    ANY,
    LANDSCAPE,
    PORTRAIT
}
