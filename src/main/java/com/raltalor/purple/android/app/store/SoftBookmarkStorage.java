package com.raltalor.purple.android.app.store;

/**
 * The app's store of soft bookmarks, as the kiosk holds it (see
 * {@link com.raltalor.purple.android.app.SoftBookmarkStore}).
 */
public interface SoftBookmarkStorage {
}
