package com.raltalor.purple.android.app.purple.bookmarks.migrations

import android.arch.persistence.db.SupportSQLiteDatabase
import android.arch.persistence.room.migration.Migration

/**
 * The step from version 18 to 19 of the bookmark database. The schema of version 18 is not known to
 * this app, so such a database cannot be opened.
 */
object FirstBookmarkMigration : Migration(18, 19) {

    override fun migrate(database: SupportSQLiteDatabase) {
        throw UnsupportedOperationException("No migration known from bookmark database version 18")
    }
}
