/*
 * Immutable record of an opened content, pairing the issue's info with the content's id; the
 * constructor stores both as passed, without rejecting null, and the getters return them
 * unchanged.
 */
package com.raltalor.purple.android.presenter.storytelling.tracking.event.content;

import com.raltalor.purple.android.kiosk.purple.model.entities.IssueInfo;

/**
 * A content was opened in the reader.
 */
public class ContentOpenedEvent {

    private final IssueInfo issueInfo;
    private final String contentId;

    public ContentOpenedEvent(final IssueInfo issueInfo, final String contentId) {
        this.issueInfo = issueInfo;
        this.contentId = contentId;
    }

    public IssueInfo getIssueInfo() {
        return issueInfo;
    }

    public String getContentId() {
        return contentId;
    }
}
