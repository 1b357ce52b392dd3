/*
 * Adds a running number to the thread names, so the threads of one factory can be told apart.
 */
package com.raltalor.purple.android.content.manager;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Thread factory used to create numbered threads.
 */
class NumberedThreadFactory extends NamedThreadFactory {
    private final AtomicInteger threadCounter;

    NumberedThreadFactory(String threadName) {
        super(threadName);
        threadCounter = new AtomicInteger();
    }

    @Override
    protected String getThreadName() {
        // The counter starts at 0 and is raised before use, so the first thread is named, for
        // example, "DownloadThread #1" and the second "DownloadThread #2".
        return String.format(Locale.ENGLISH, "%s #%d", super.getThreadName(), threadCounter.incrementAndGet());
    }
}
