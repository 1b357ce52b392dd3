package com.raltalor.purple.android.kiosk.purple.tracking.events.kioskevents;

import com.raltalor.purple.android.kiosk.purple.model.entities.Issue;

/**
 * The preview of the issue was opened in the reader.
 */
public class GroupedIssueOpenedEvent {

    private final Issue issue;

    public GroupedIssueOpenedEvent(final Issue issue) {
        this.issue = issue;
    }

    public Issue getIssue() {
        return issue;
    }
}
