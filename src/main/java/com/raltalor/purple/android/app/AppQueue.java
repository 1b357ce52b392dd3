package com.raltalor.purple.android.app;

import com.google.common.base.Optional;

import java.io.Closeable;
import java.io.IOException;
import java.io.Serializable;

import io.reactivex.Completable;
import io.reactivex.Single;

/**
 * The issues the app has queued to open, one of them active at a time.
 */
public interface AppQueue {

    void remove(String issueId);

    Single<Optional<String>> getActiveIssueId();

    Completable cancelActive();

    /**
     * Keeps the reading state of the content, until its writer stores it.
     */
    void saveState(String contentId, Serializable state) throws IOException;

    /**
     * @return The writer that stores the kept state of the content when it is closed.
     */
    Closeable getWriter(String contentId) throws IOException;

    /**
     * @return The stored or kept reading state of the content, or null.
     */
    Serializable getState(String contentId);
}
