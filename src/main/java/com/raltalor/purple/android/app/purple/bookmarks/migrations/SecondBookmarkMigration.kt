package com.raltalor.purple.android.app.purple.bookmarks.migrations

import android.arch.persistence.db.SupportSQLiteDatabase
import android.arch.persistence.room.migration.Migration

/**
 * The step from version 19 to 20 of the bookmark database. The schema of version 19 is not known to
 * this app, so such a database cannot be opened.
 */
object SecondBookmarkMigration : Migration(19, 20) {

    override fun migrate(database: SupportSQLiteDatabase) {
        throw UnsupportedOperationException("No migration known from bookmark database version 19")
    }
}
