package com.raltalor.purple.android.kiosk.purple.tracking.events.kioskevents;

/**
 * An issue that was to be opened is not in the kiosk.
 */
public class IssueNotFoundEvent {

    private final String issueId;

    public IssueNotFoundEvent(final String issueId) {
        this.issueId = issueId;
    }

    public String getIssueId() {
        return issueId;
    }
}
