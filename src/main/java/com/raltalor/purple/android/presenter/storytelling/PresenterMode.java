package com.raltalor.purple.android.presenter.storytelling;

/**
 * Where the contents a presenter shows come from.
 */
public enum PresenterMode {
    KIOSK,
    WORKSPACE
}
