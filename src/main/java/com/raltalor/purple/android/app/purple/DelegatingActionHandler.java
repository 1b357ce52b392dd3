/*
 * Forwards access checks and access-denied events to a handler set through setDelegate; until one
 * is set, every URL check emits false and events are ignored.
 */
package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.app.ContentAccessChecker;
import com.raltalor.purple.android.app.ContentAccessHandler;

public class DelegatingActionHandler implements ContentAccessChecker {
    private ContentAccessHandler delegate;

    @Override
    public void setDelegate(ContentAccessHandler delegate) {
        this.delegate = delegate;
    }

    @Override
    public io.reactivex.Observable<Boolean> canHandleUrl(String contentId) {
        // The delegate answers through isIssueAccessible for the same id.
        return this.delegate != null ? this.delegate.isIssueAccessible(contentId) : io.reactivex.Observable.just(Boolean.FALSE);
    }

    @Override
    public void notifyEvent(String contentId) {
        if (this.delegate != null) {
            this.delegate.showAccessDenied(contentId);
        }
    }
}
