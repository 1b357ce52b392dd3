package com.raltalor.purple.android.kiosk.purple.detail;

import com.raltalor.purple.android.kiosk.purple.model.entities.Issue;

/**
 * Asks the catalogue to show the details of an issue.
 */
public class IssueDetailRequest {

    private final Issue issue;

    public IssueDetailRequest(final Issue issue) {
        this.issue = issue;
    }

    public Issue getIssue() {
        return issue;
    }
}
