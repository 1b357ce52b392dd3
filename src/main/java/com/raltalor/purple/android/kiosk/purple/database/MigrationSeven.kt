/*
 * Creates preview_issues with issue_id as its only key, so each issue has at most one preview row,
 * and a second insert for the same issue replaces or fails on the first. publication_date is the
 * one numeric column that may be null.
 */
package com.raltalor.purple.android.kiosk.purple.database

import android.arch.persistence.db.SupportSQLiteDatabase
import android.arch.persistence.room.migration.Migration

/**
 * Version 8: the preview issue of each issue.
 */
object MigrationSeven : Migration(7, 8) {

    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("CREATE TABLE IF NOT EXISTS preview_issues (display_description TEXT, display_name TEXT, "
                + "name TEXT, locale TEXT, thumbnail_url TEXT, product_id TEXT, sort_index INTEGER NOT NULL, "
                + "version INTEGER NOT NULL, coming_soon INTEGER NOT NULL, content_length INTEGER NOT NULL, "
                + "publication_date INTEGER, number_of_pages INTEGER NOT NULL, issue_id TEXT NOT NULL, "
                + "node_id TEXT NOT NULL, PRIMARY KEY(issue_id))")
    }
}
