/*
 * Room schema for the issues table: the IssueColumns fields plus the issue's own ids, alias and
 * its paid and locked flags.
 */
package com.raltalor.purple.android.kiosk.purple.model.database;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

/**
 * A row of the issues table (an {@link com.raltalor.purple.android.kiosk.purple.model.entities.Issue}).
 */
@Entity(tableName = "issues")
public class Issue extends IssueColumns {

    /**
     * The only primary key, so an issue id is unique across all publications.
     */
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "issue_id")
    public String issueId = "";

    @NonNull
    @ColumnInfo(name = "publication_id")
    public String publicationId = "";

    @ColumnInfo(name = "external_issue_id")
    public String externalIssueId;

    public String alias;

    /**
     * Room stores these booleans as integers, and the entity writes them as 1 or 0.
     */
    @ColumnInfo(name = "paid_content")
    public boolean paidContent;

    @ColumnInfo(name = "locked_content")
    public boolean lockedContent;
}
