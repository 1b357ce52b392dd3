/*
 * Room schema for the publications table, keyed by publication id alone. Besides the product
 * columns, it holds a publication's order, version, current issue, free-consumption settings and
 * table-of-contents options.
 */
package com.raltalor.purple.android.kiosk.purple.model.database;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

/**
 * A row of the publications table (a {@link com.raltalor.purple.android.kiosk.purple.model.entities.KioskCategory}).
 */
@Entity(tableName = "publications")
public class Publication extends ProductColumns {

    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "publication_id")
    public String publicationId = "";

    /**
     * The Java name is index, but the column is sort_index, the same column name that issue rows
     * use.
     */
    @ColumnInfo(name = "sort_index")
    public int index;

    public int version;

    @ColumnInfo(name = "current_issue_id")
    public String currentIssueId;

    @ColumnInfo(name = "print_subscription_enabled")
    public boolean printSubscriptionEnabled;

    @ColumnInfo(name = "free_consumable")
    public boolean freeConsumable;

    @ColumnInfo(name = "free_consumption_days")
    public int freeConsumptionDays;

    /**
     * Stored as plain text, not as a TocStyle.
     */
    @ColumnInfo(name = "toc_style")
    public String tocStyle;

    @ColumnInfo(name = "toc_page_labels_enabled")
    public boolean tocPageLabelsEnabled;

    public String getPublicationId() {
        return publicationId;
    }
}
