package com.raltalor.purple.android.app.purple;

import com.google.common.base.Optional;
import com.raltalor.purple.android.app.ApplicationHandler;

import java.util.LinkedHashSet;
import java.util.Set;

import io.reactivex.Completable;
import io.reactivex.Single;

/**
 * The contents the app has queued to open, one of them active. The reader, which queues them, is
 * not part of the app yet, so the queue stays empty.
 */
public class PurpleApplicationHandler implements ApplicationHandler {

    private final Set<String> queued = new LinkedHashSet<>();
    private String active;

    @Override
    public synchronized void remove(final String issueId) {
        queued.remove(issueId);
    }

    @Override
    public synchronized Single<Optional<String>> getActiveIssueId() {
        return Single.just(Optional.fromNullable(active));
    }

    @Override
    public Completable cancelActive() {
        return Completable.fromAction(() -> {
            synchronized (PurpleApplicationHandler.this) {
                active = null;
            }
        });
    }
}
