/*
 * Creates content_bundles keyed by issue_id and id, so bundle ids need only be unique within an
 * issue; url is the one column that may be null.
 */
package com.raltalor.purple.android.kiosk.purple.database

import android.arch.persistence.db.SupportSQLiteDatabase
import android.arch.persistence.room.migration.Migration

/**
 * Version 4: the content bundles of each issue.
 */
object MigrationThree : Migration(3, 4) {

    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("CREATE TABLE IF NOT EXISTS content_bundles (issue_id TEXT NOT NULL, id TEXT NOT NULL, "
                + "version INTEGER NOT NULL, url TEXT, content_length INTEGER NOT NULL, "
                + "number_of_pages INTEGER NOT NULL, PRIMARY KEY(issue_id, id))")
    }
}
