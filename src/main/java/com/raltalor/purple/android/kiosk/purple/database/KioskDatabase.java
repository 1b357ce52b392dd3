package com.raltalor.purple.android.kiosk.purple.database;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.RoomDatabase;

import com.raltalor.purple.android.kiosk.purple.model.database.Asset;
import com.raltalor.purple.android.kiosk.purple.model.database.ContentBundle;
import com.raltalor.purple.android.kiosk.purple.model.database.Issue;
import com.raltalor.purple.android.kiosk.purple.model.database.PreviewIssue;
import com.raltalor.purple.android.kiosk.purple.model.database.Publication;
import com.raltalor.purple.android.kiosk.purple.model.database.Subscription;

/**
 * The stored kiosk catalogue (kiosk.db). Version 1 held publications and issues; each migration
 * MigrationOne..MigrationNine and KioskDaoProvider moves it one version up, to 11.
 */
@Database(entities = {Publication.class, Issue.class, PreviewIssue.class, ContentBundle.class,
        Asset.class, Subscription.class}, version = 11, exportSchema = false)
public abstract class KioskDatabase extends RoomDatabase {

    public abstract KioskDao kioskDao();
}
