package com.raltalor.purple.android.app.bookmarks;

import com.raltalor.purple.android.app.storage.BookmarkStorage;

/**
 * Keeps the user's bookmarks.
 */
public interface BookmarkManager extends BookmarkStorage {
}
