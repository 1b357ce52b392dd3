/*
 * Adds the assets table, keyed by issue and asset id so each asset appears once per issue; IF NOT
 * EXISTS makes the step do nothing on a database that already has the table.
 */
package com.raltalor.purple.android.kiosk.purple.database

import android.arch.persistence.db.SupportSQLiteDatabase
import android.arch.persistence.room.migration.Migration

/**
 * Version 9: the assets of each issue.
 */
object MigrationEight : Migration(8, 9) {

    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("CREATE TABLE IF NOT EXISTS assets (issue_id TEXT NOT NULL, asset_id TEXT NOT NULL, "
                + "version INTEGER NOT NULL, url TEXT, content_length INTEGER NOT NULL, PRIMARY KEY(issue_id, asset_id))")
    }
}
