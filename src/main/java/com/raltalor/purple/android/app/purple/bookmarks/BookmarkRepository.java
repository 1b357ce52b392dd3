/*
 * Implements BookmarkManager over the bookmark database, holding the application and the tracking
 * manager it is built with. The constructor only stores the three references and makes no call on
 * them.
 */
package com.raltalor.purple.android.app.purple.bookmarks;

import android.app.Application;

import com.raltalor.purple.android.app.bookmarks.BookmarkManager;
import com.raltalor.purple.android.app.tracking.TrackingManager;

/**
 * The user's bookmarks, kept in the bookmark database.
 */
public class BookmarkRepository implements BookmarkManager {

    private final Application application;
    private final BookmarkDatabase database;
    private final TrackingManager trackingManager;

    public BookmarkRepository(final Application application, final BookmarkDatabase database, final TrackingManager trackingManager) {
        this.application = application;
        this.database = database;
        this.trackingManager = trackingManager;
    }
}
