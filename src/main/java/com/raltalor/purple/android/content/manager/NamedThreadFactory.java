/*
 * Creates threads that all share one fixed name and run at minimum priority.
 */
package com.raltalor.purple.android.content.manager;

import java.util.concurrent.ThreadFactory;

/**
 * Thread factory used to create named threads with a specific priority.
 */
class NamedThreadFactory implements ThreadFactory {
    private final String threadName;

    NamedThreadFactory(String threadName) {
        this.threadName = threadName;
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread thread = new Thread(r, getThreadName());
        // Minimum priority lets pool work yield to threads of higher priority.
        thread.setPriority(Thread.MIN_PRIORITY);
        return thread;
    }

    protected String getThreadName() {
        return threadName;
    }
}
