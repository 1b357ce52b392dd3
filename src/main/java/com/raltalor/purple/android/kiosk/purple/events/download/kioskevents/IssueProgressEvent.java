/*
 * Event carrying the IssueInfo being downloaded; each instance holds one final reference, returned
 * unchanged by getIssue.
 */
package com.raltalor.purple.android.kiosk.purple.events.download.kioskevents;

import com.raltalor.purple.android.kiosk.purple.model.entities.IssueInfo;

/**
 * The issue is being downloaded.
 */
public class IssueProgressEvent {

    private final IssueInfo issue;

    public IssueProgressEvent(final IssueInfo issue) {
        this.issue = issue;
    }

    public IssueInfo getIssue() {
        return issue;
    }
}
