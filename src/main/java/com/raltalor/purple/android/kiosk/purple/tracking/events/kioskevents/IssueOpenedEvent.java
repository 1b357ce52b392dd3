package com.raltalor.purple.android.kiosk.purple.tracking.events.kioskevents;

import com.raltalor.purple.android.kiosk.purple.model.entities.IssueInfo;

/**
 * The issue was opened in the reader.
 */
public class IssueOpenedEvent {

    private final IssueInfo issue;

    public IssueOpenedEvent(final IssueInfo issue) {
        this.issue = issue;
    }

    public IssueInfo getIssue() {
        return issue;
    }
}
