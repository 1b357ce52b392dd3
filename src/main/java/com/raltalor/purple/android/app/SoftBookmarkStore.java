package com.raltalor.purple.android.app;

import com.raltalor.purple.android.app.store.AppBStore;

/**
 * Keeps the soft bookmarks: the place reached in each issue.
 */
public interface SoftBookmarkStore extends AppBStore {
}
