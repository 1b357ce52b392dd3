package com.raltalor.purple.android.app;

import com.google.common.base.Optional;

import io.reactivex.Completable;
import io.reactivex.Single;

/**
 * The issues the app has queued to open, one of them active at a time.
 */
public interface AppQueue {

    void remove(String issueId);

    Single<Optional<String>> getActiveIssueId();

    Completable cancelActive();
}
