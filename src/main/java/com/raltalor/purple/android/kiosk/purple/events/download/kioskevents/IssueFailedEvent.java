/*
 * Event carrying the IssueInfo whose download failed; getIssue returns the final reference
 * unchanged.
 */
package com.raltalor.purple.android.kiosk.purple.events.download.kioskevents;

import com.raltalor.purple.android.kiosk.purple.model.entities.IssueInfo;

/**
 * The download of the issue failed.
 */
public class IssueFailedEvent {

    private final IssueInfo issue;

    public IssueFailedEvent(final IssueInfo issue) {
        this.issue = issue;
    }

    public IssueInfo getIssue() {
        return issue;
    }
}
