package com.raltalor.purple.android.kiosk.purple.database

import android.arch.persistence.db.SupportSQLiteDatabase
import android.arch.persistence.room.migration.Migration

/**
 * Version 6: issues get their external (alternate) id and their alias.
 */
object MigrationFive : Migration(5, 6) {

    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE issues ADD COLUMN external_issue_id TEXT")
        database.execSQL("ALTER TABLE issues ADD COLUMN alias TEXT")
    }
}
