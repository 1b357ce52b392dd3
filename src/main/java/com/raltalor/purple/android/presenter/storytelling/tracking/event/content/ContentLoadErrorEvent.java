/*
 * Immutable record of a failed content load: the constructor stores both identifiers exactly as
 * passed, null included, and the two getters return them unchanged.
 */
package com.raltalor.purple.android.presenter.storytelling.tracking.event.content;

/**
 * A content could not be loaded in the reader.
 */
public class ContentLoadErrorEvent {

    private final String contentId;
    private final String contentAlias;

    public ContentLoadErrorEvent(final String contentId, final String contentAlias) {
        this.contentId = contentId;
        this.contentAlias = contentAlias;
    }

    public String getContentId() {
        return contentId;
    }

    public String getContentAlias() {
        return contentAlias;
    }
}
