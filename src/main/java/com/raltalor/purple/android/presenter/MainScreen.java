package com.raltalor.purple.android.presenter;

/**
 * Marks the activity of the app's main screen.
 */
public interface MainScreen {
}
