package com.raltalor.purple.android.app.bookmarks;

import com.raltalor.purple.android.app.storage.AppB2Manager;

/**
 * Keeps the user's bookmarks.
 */
public interface BookmarkManager extends AppB2Manager {
}
