/*
 * Keeps the ids of contents queued to open and the one active id, and caches each content's reader
 * state in memory backed by one serialized file per content in the state folder. saveState only
 * updates the cache. The state reaches disk only when the Closeable from getWriter is closed, and
 * getState loads from disk on a cache miss. The in-memory fields are guarded by this object's
 * monitor. File I/O in the writer runs outside the lock.
 */
package com.raltalor.purple.android.app.purple;

import com.google.common.base.Optional;
import com.raltalor.purple.android.app.ApplicationHandler;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import io.reactivex.Completable;
import io.reactivex.Single;

/**
 * The contents the app has queued to open, one of them active (nothing queues them yet, so the
 * queue stays empty), and the reader's states of the contents: one file each in the state folder.
 */
public class PurpleApplicationHandler implements ApplicationHandler {

    /**
     * Insertion-ordered and free of duplicates; a repeated id keeps its first place.
     */
    private final Set<String> queued = new LinkedHashSet<>();
    /**
     * Null means no content is active; getActiveIssueId then yields an absent Optional.
     */
    private String active;
    private final Map<String, Serializable> states = new HashMap<>();
    private final File stateDir;

    public PurpleApplicationHandler(final File stateDir) {
        this.stateDir = stateDir;
    }

    @Override
    public synchronized void remove(final String issueId) {
        queued.remove(issueId);
    }

    @Override
    public synchronized Single<Optional<String>> getActiveIssueId() {
        // Single.just captures the value now, so a later cancelActive does not change a Single
        // already returned.
        return Single.just(Optional.fromNullable(active));
    }

    @Override
    public Completable cancelActive() {
        // Deferred: active is cleared only when the Completable is subscribed, not when this
        // method is called.
        return Completable.fromAction(() -> {
            synchronized (PurpleApplicationHandler.this) {
                active = null;
            }
        });
    }

    @Override
    public synchronized void saveState(final String contentId, final Serializable state) {
        states.put(contentId, state);
    }

    @Override
    public Closeable getWriter(final String contentId) {
        // Closing the returned Closeable writes the state saved for contentId at that moment; an
        // IOException from creating or writing the file surfaces from close().
        return () -> {
            final Serializable state;
            // Only the map read holds the lock, so slow disk writes do not block saveState or
            // getState on other threads.
            synchronized (PurpleApplicationHandler.this) {
                state = states.get(contentId);
            }
            stateDir.mkdirs();
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(stateFile(contentId)))) {
                out.writeObject(state);
            }
        };
    }

    @Override
    public synchronized Serializable getState(final String contentId) {
        // On a cache miss, a missing or unreadable file yields null and caches nothing, so the
        // next call tries the file again.
        if (!states.containsKey(contentId)) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(stateFile(contentId)))) {
                states.put(contentId, (Serializable) in.readObject());
            } catch (final IOException | ClassNotFoundException e) {
                return null;
            }
        }
        return states.get(contentId);
    }

    private File stateFile(final String contentId) {
        // Slashes become underscores so an id like "a/b" maps to "a_b.state" directly inside
        // stateDir rather than a subfolder.
        return new File(stateDir, contentId.replace('/', '_') + ".state");
    }
}
