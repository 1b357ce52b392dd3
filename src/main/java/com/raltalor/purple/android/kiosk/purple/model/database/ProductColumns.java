package com.raltalor.purple.android.kiosk.purple.model.database;

import android.arch.persistence.room.ColumnInfo;

/**
 * The columns of {@link com.raltalor.purple.android.kiosk.purple.model.entities.ProductBase}, shared
 * by the kiosk tables. The row classes here only declare the schema for Room; rows are read and
 * written as ContentValues by the entities.
 */
public abstract class ProductColumns {

    @ColumnInfo(name = "display_description")
    public String displayDescription;

    @ColumnInfo(name = "display_name")
    public String displayName;

    public String name;

    public String locale;

    @ColumnInfo(name = "thumbnail_url")
    public String thumbnailUrl;
}
