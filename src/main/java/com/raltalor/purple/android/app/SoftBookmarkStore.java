package com.raltalor.purple.android.app;

import com.raltalor.purple.android.app.store.SoftBookmarkStorage;

/**
 * Keeps the soft bookmarks: the place reached in each issue.
 */
public interface SoftBookmarkStore extends SoftBookmarkStorage {
}
