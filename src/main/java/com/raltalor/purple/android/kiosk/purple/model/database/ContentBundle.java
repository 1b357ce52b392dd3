/*
 * Room schema for the content_bundles table, keyed by issue id and bundle id together; a bundle id
 * may repeat across issues but not within one.
 */
package com.raltalor.purple.android.kiosk.purple.model.database;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.support.annotation.NonNull;

/**
 * A row of the content_bundles table (a {@link com.raltalor.purple.android.kiosk.purple.model.entities.ContentBundle}
 * of an issue).
 */
@Entity(tableName = "content_bundles", primaryKeys = {"issue_id", "id"})
public class ContentBundle {

    @NonNull
    @ColumnInfo(name = "issue_id")
    public String issueId = "";

    // Non-null key column; the empty default keeps it non-null before a value is set.
    @NonNull
    public String id = "";

    public int version;

    public String url;

    @ColumnInfo(name = "content_length")
    public long contentLength;

    @ColumnInfo(name = "number_of_pages")
    public int numberOfPages;
}
