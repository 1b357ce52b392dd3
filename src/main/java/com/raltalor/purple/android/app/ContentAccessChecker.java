package com.raltalor.purple.android.app;

import io.reactivex.Observable;

/**
 * The app's check before a content is opened; the kiosk is its delegate.
 */
public interface ContentAccessChecker {

    void setDelegate(ContentAccessHandler delegate);

    /**
     * @return Whether the content may be opened; false while no delegate is set.
     */
    Observable<Boolean> canHandleUrl(String contentId);

    /**
     * Asks the delegate to request access to the content.
     */
    void notifyEvent(String contentId);
}
