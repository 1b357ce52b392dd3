package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.app.ContentAccessChecker;
import com.raltalor.purple.android.app.ContentAccessDelegate;

/**
 * Before a delegate is set, or after it is set to null, canHandleUrl yields FALSE and notifyEvent
 * drops the event.
 */
public class DelegatingActionHandler implements ContentAccessChecker {
    private ContentAccessDelegate delegate;

    @Override
    public void setDelegate(ContentAccessDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public io.reactivex.q<Boolean> canHandleUrl(String str) {
        return this.delegate != null ? this.delegate.canHandleUrl(str) : io.reactivex.q.just(Boolean.FALSE);
    }

    @Override
    public void notifyEvent(String str) {
        if (this.delegate != null) {
            this.delegate.notifyEvent(str);
        }
    }
}
