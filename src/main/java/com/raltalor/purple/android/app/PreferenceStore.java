package com.raltalor.purple.android.app;

/**
 * The app's own settings store; the same store the rest of the app knows as {@link AppPreferences}.
 */
public interface PreferenceStore extends AppPreferences {
}
