/*
 * Room schema for the assets table, with one row per asset of an issue. The key is the pair of
 * issue id and asset id, so an asset id may recur under other issues.
 */
package com.raltalor.purple.android.kiosk.purple.model.database;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.support.annotation.NonNull;

/**
 * A row of the assets table (an {@link com.raltalor.purple.android.kiosk.purple.model.entities.Asset}
 * of an issue).
 */
@Entity(tableName = "assets", primaryKeys = {"issue_id", "asset_id"})
public class Asset {

    @NonNull
    @ColumnInfo(name = "issue_id")
    public String issueId = "";

    @NonNull
    @ColumnInfo(name = "asset_id")
    public String assetId = "";

    public int version;

    public String url;

    @ColumnInfo(name = "content_length")
    public long contentLength;
}
