/*
 * Room schema for the subscriptions table, with one row per subscription a publication offers. The
 * key is publication id and subscription id together, so the same subscription id may be stored
 * once for each publication.
 */
package com.raltalor.purple.android.kiosk.purple.model.database;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.support.annotation.NonNull;

/**
 * A row of the subscriptions table (a {@link com.raltalor.purple.android.kiosk.purple.model.entities.KioskSettings}
 * offered for a publication).
 */
@Entity(tableName = "subscriptions", primaryKeys = {"publication_id", "subscription_id"})
public class Subscription extends ProductColumns {

    @NonNull
    @ColumnInfo(name = "publication_id")
    public String publicationId = "";

    @NonNull
    @ColumnInfo(name = "subscription_id")
    public String subscriptionId = "";

    @ColumnInfo(name = "unlocks_all_content")
    public boolean unlocksAllContent;

    public boolean hidden;

    @ColumnInfo(name = "sort_index")
    public int index;

    // Kept as text rather than as a SubscriptionPeriod.
    @ColumnInfo(name = "subscription_period")
    public String subscriptionPeriod;
}
