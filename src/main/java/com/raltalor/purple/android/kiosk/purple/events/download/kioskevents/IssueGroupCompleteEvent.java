/*
 * Event carrying the Issue whose preview finished downloading, held as a final reference and
 * returned by getIssue.
 */
package com.raltalor.purple.android.kiosk.purple.events.download.kioskevents;

import com.raltalor.purple.android.kiosk.purple.model.entities.Issue;

/**
 * The preview of the issue is downloaded.
 */
public class IssueGroupCompleteEvent {

    private final Issue issue;

    public IssueGroupCompleteEvent(final Issue issue) {
        this.issue = issue;
    }

    public Issue getIssue() {
        return issue;
    }
}
