package com.raltalor.purple.android.app.storage;

/**
 * The app's store of what is kept per issue, as the kiosk holds it (see
 * {@link com.raltalor.purple.android.app.bookmarks.BookmarkManager}).
 */
public interface BookmarkStorage {
}
