/*
 * Event carrying the IssueInfo whose download was cancelled, held as a final reference and
 * returned unchanged by getIssue.
 */
package com.raltalor.purple.android.kiosk.purple.events.download.kioskevents;

import com.raltalor.purple.android.kiosk.purple.model.entities.IssueInfo;

/**
 * The download of the issue was cancelled.
 */
public class IssueCancelledEvent {

    private final IssueInfo issue;

    public IssueCancelledEvent(final IssueInfo issue) {
        this.issue = issue;
    }

    public IssueInfo getIssue() {
        return issue;
    }
}
