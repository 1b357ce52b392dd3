package com.raltalor.purple.android.kiosk.purple.model.entities;

import android.content.ContentValues;

import com.raltalor.purple.android.kiosk.purple.model.SlashKeys;

/**
 * The preview issue of an issue: free content that groups a part of the issue. It is identified by
 * its node id and knows the issue it belongs to.
 */
public class KioskIssueGroup extends IssueInfo {

    protected String nodeId;

    /**
     * The issue this preview belongs to, set by {@link Issue#setPreviewIssue(KioskIssueGroup)}.
     */
    protected Issue issue;

    public KioskIssueGroup() {
        super();
    }

    public KioskIssueGroup(ContentValues cv) {
        super(cv);
        nodeId = cv.getAsString("node_id");
    }

    @Override
    public void fillContentValues(ContentValues cv) {
        super.fillContentValues(cv);
        cv.put("node_id", nodeId);
    }

    @Override
    public String getId() {
        return nodeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    @Override
    public String getIssueName() {
        return name;
    }

    /**
     * The slash key of the preview: its issue's publication id, slash, node id.
     */
    @Override
    public String getPath() {
        return SlashKeys.join(issue.getPublicationId(), nodeId);
    }

    public Issue getIssue() {
        return issue;
    }

    void setIssue(Issue issue) {
        this.issue = issue;
    }

    @Override
    public boolean equals(Object o) {
        if (!super.equals(o)) return false;
        KioskIssueGroup that = (KioskIssueGroup) o;
        return nodeId != null ? nodeId.equals(that.nodeId) : that.nodeId == null;
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + (nodeId != null ? nodeId.hashCode() : 0);
    }
}
