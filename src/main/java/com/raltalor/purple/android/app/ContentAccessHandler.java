package com.raltalor.purple.android.app;

import io.reactivex.Observable;

/**
 * Decides whether a content may be opened, and asks for access to one that may not.
 */
public interface ContentAccessHandler {

    /**
     * @param contentId the content's slash key ("publication/issue").
     */
    Observable<Boolean> isIssueAccessible(String contentId);

    /**
     * Shows what the user can do to get access to the content.
     */
    void showAccessDenied(String contentId);
}
