/*
 * Room columns shared by issue and preview-issue rows, added on top of the product columns; this
 * class declares no table of its own.
 */
package com.raltalor.purple.android.kiosk.purple.model.database;

import android.arch.persistence.room.ColumnInfo;

/**
 * The columns of {@link com.raltalor.purple.android.kiosk.purple.model.entities.IssueInfo}, shared
 * by issues and preview issues.
 */
public abstract class IssueColumns extends ProductColumns {

    @ColumnInfo(name = "product_id")
    public String productId;

    @ColumnInfo(name = "sort_index")
    public int sortIndex;

    public int version;

    @ColumnInfo(name = "coming_soon")
    public boolean comingSoon;

    @ColumnInfo(name = "content_length")
    public long contentLength;

    /**
     * A boxed Long, so a missing publication date is stored as NULL, while the primitive columns
     * default to zero or false.
     */
    @ColumnInfo(name = "publication_date")
    public Long publicationDate;

    @ColumnInfo(name = "number_of_pages")
    public int numberOfPages;

    @ColumnInfo(name = "filtered_by_tags")
    public boolean filteredByTags;
}
