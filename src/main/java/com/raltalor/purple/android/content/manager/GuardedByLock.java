package com.raltalor.purple.android.content.manager;

import java.util.concurrent.locks.Lock;

/**
 * Binds a lock together with the state it guards.
 */
public final class GuardedByLock<L extends Lock, T> {
    /**
     * Nothing here acquires the lock. Callers must take getLock() themselves before using
     * getState().
     */
    private final L lock;
    private final T state;

    public GuardedByLock(L lock, T state) {
        this.lock = lock;
        this.state = state;
    }

    public final L getLock() {
        return this.lock;
    }

    public final T getState() {
        return this.state;
    }
}
