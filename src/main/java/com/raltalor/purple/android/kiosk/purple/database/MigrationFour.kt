/*
 * Creates the subscriptions table with a composite key of publication and subscription id, so the
 * same subscription id may appear under several publications. The NOT NULL flags and the sort
 * index have no defaults, so every insert must supply them.
 */
package com.raltalor.purple.android.kiosk.purple.database

import android.arch.persistence.db.SupportSQLiteDatabase
import android.arch.persistence.room.migration.Migration

/**
 * Version 5: the subscriptions each publication offers.
 */
object MigrationFour : Migration(4, 5) {

    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("CREATE TABLE IF NOT EXISTS subscriptions (display_description TEXT, display_name TEXT, "
                + "name TEXT, locale TEXT, thumbnail_url TEXT, publication_id TEXT NOT NULL, "
                + "subscription_id TEXT NOT NULL, unlocks_all_content INTEGER NOT NULL, hidden INTEGER NOT NULL, "
                + "sort_index INTEGER NOT NULL, subscription_period TEXT, PRIMARY KEY(publication_id, subscription_id))")
    }
}
