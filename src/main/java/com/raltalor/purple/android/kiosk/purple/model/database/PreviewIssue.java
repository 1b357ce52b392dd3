package com.raltalor.purple.android.kiosk.purple.model.database;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

/**
 * A row of the preview_issues table (a {@link com.raltalor.purple.android.kiosk.purple.model.entities.KioskIssueGroup}),
 * one per issue that has a preview.
 */
@Entity(tableName = "preview_issues")
public class PreviewIssue extends IssueColumns {

    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "issue_id")
    public String issueId = "";

    @NonNull
    @ColumnInfo(name = "node_id")
    public String nodeId = "";
}
