package com.raltalor.purple.android.app.purple.bookmarks.migrations

import android.arch.persistence.db.SupportSQLiteDatabase
import android.arch.persistence.room.migration.Migration

/**
 * Drops the old bookmarks table that BookmarkStateMigration copied the bookmarks from.
 */
object FourthBookmarkMigration : Migration(21, 22) {

    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("DROP TABLE IF EXISTS bookmarks_old2")
    }
}
