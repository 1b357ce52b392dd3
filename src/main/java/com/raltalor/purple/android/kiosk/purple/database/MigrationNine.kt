package com.raltalor.purple.android.kiosk.purple.database

import android.arch.persistence.db.SupportSQLiteDatabase
import android.arch.persistence.room.migration.Migration

/**
 * Version 10: issues and preview issues say whether the kiosk filtered them by tags.
 */
object MigrationNine : Migration(9, 10) {

    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE issues ADD COLUMN filtered_by_tags INTEGER NOT NULL DEFAULT 0")
        database.execSQL("ALTER TABLE preview_issues ADD COLUMN filtered_by_tags INTEGER NOT NULL DEFAULT 0")
    }
}
