package com.raltalor.purple.android.app.purple.bookmarks;

import android.content.SharedPreferences;

import com.raltalor.purple.android.app.SoftBookmarkStore;

/**
 * The soft bookmarks (the place reached in each content), kept in their own preferences.
 */
public class PreferencesSoftBookmarkStore implements SoftBookmarkStore {

    private final SharedPreferences preferences;

    public PreferencesSoftBookmarkStore(final SharedPreferences preferences) {
        this.preferences = preferences;
    }
}
