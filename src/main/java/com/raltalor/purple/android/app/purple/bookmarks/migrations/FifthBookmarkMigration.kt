package com.raltalor.purple.android.app.purple.bookmarks.migrations

import android.arch.persistence.db.SupportSQLiteDatabase
import android.arch.persistence.room.migration.Migration

/**
 * Drops the states table, whose states BookmarkStateMigration moved into the bookmarks.
 */
object FifthBookmarkMigration : Migration(22, 23) {

    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("DROP TABLE IF EXISTS states")
    }
}
