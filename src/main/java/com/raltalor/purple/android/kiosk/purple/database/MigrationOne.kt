/*
 * Adds content_length to issues; SQLite requires a default for an added NOT NULL column, so
 * existing rows get 0.
 */
package com.raltalor.purple.android.kiosk.purple.database

import android.arch.persistence.db.SupportSQLiteDatabase
import android.arch.persistence.room.migration.Migration

/**
 * Version 2: issues know their content length.
 */
object MigrationOne : Migration(1, 2) {

    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE issues ADD COLUMN content_length INTEGER NOT NULL DEFAULT 0")
    }
}
