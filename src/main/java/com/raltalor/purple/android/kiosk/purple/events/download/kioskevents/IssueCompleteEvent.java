/*
 * Event carrying the downloaded Issue itself, not just its IssueInfo, as a final reference
 * returned by getIssue.
 */
package com.raltalor.purple.android.kiosk.purple.events.download.kioskevents;

import com.raltalor.purple.android.kiosk.purple.model.entities.Issue;

/**
 * The issue is downloaded.
 */
public class IssueCompleteEvent {

    private final Issue issue;

    public IssueCompleteEvent(final Issue issue) {
        this.issue = issue;
    }

    public Issue getIssue() {
        return issue;
    }
}
