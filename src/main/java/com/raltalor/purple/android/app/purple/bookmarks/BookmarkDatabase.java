package com.raltalor.purple.android.app.purple.bookmarks;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.RoomDatabase;

/**
 * The user's bookmarks (bookmarks.db).
 */
@Database(entities = {Bookmark.class}, version = 23, exportSchema = false)
public abstract class BookmarkDatabase extends RoomDatabase {
}
