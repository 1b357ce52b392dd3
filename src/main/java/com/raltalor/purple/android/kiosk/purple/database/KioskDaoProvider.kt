package com.raltalor.purple.android.kiosk.purple.database

import android.arch.persistence.db.SupportSQLiteDatabase
import android.arch.persistence.room.migration.Migration

/**
 * The tenth migration, to version 11: publications get their current issue, print subscription
 * and free consumption settings and their TOC settings.
 */
object KioskDaoProvider : Migration(10, 11) {

    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE publications ADD COLUMN current_issue_id TEXT")
        database.execSQL("ALTER TABLE publications ADD COLUMN print_subscription_enabled INTEGER NOT NULL DEFAULT 0")
        database.execSQL("ALTER TABLE publications ADD COLUMN free_consumable INTEGER NOT NULL DEFAULT 0")
        database.execSQL("ALTER TABLE publications ADD COLUMN free_consumption_days INTEGER NOT NULL DEFAULT 0")
        database.execSQL("ALTER TABLE publications ADD COLUMN toc_style TEXT")
        database.execSQL("ALTER TABLE publications ADD COLUMN toc_page_labels_enabled INTEGER NOT NULL DEFAULT 0")
    }
}
