/*
 * A Room entity for one row of the bookmarks table. It holds the content and the page a bookmark
 * points to, labels for showing it, an optional note and thumbnail, the presenter that shows the
 * content, and the reader's state as raw bytes.
 */
package com.raltalor.purple.android.app.purple.bookmarks;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

/**
 * A bookmark of a page of a content, with the reader's state at that page (the table that
 * BookmarkStateMigration creates).
 */
@Entity(tableName = "bookmarks")
public class Bookmark {

    /**
     * Boxed Long, so a new bookmark can carry a null id.
     */
    @PrimaryKey
    @ColumnInfo(name = "id")
    public Long id;

    @ColumnInfo(name = "content_id")
    public String contentId;

    @ColumnInfo(name = "content_name")
    public String contentName;

    @ColumnInfo(name = "section")
    public String section;

    @ColumnInfo(name = "title")
    public String title;

    /**
     * Boxed, so a bookmark may have no page number.
     */
    @ColumnInfo(name = "page")
    public Integer page;

    @ColumnInfo(name = "page_label")
    public String pageLabel;

    @ColumnInfo(name = "note")
    public String note;

    @ColumnInfo(name = "thumbnail_path")
    public String thumbnailPath;

    @ColumnInfo(name = "presenter")
    public String presenter;

    /**
     * Stored as a BLOB; the bytes are kept as given and not interpreted here.
     */
    @ColumnInfo(name = "state", typeAffinity = ColumnInfo.BLOB)
    public byte[] state;
}
