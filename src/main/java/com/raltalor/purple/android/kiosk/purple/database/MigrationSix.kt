/*
 * Adds locked_content to issues; existing rows get 0, because SQLite needs a default for an added
 * NOT NULL column.
 */
package com.raltalor.purple.android.kiosk.purple.database

import android.arch.persistence.db.SupportSQLiteDatabase
import android.arch.persistence.room.migration.Migration

/**
 * Version 7: issues can have locked content.
 */
object MigrationSix : Migration(6, 7) {

    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE issues ADD COLUMN locked_content INTEGER NOT NULL DEFAULT 0")
    }
}
