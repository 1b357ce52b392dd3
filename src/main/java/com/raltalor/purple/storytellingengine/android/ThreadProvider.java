package com.raltalor.purple.storytellingengine.android;

import android.os.HandlerThread;

import java.util.HashMap;
import java.util.Map;

/**
 * The engine's background threads by name: each is started on its first request and shared by all
 * that ask for the same name, until quit.
 */
public class ThreadProvider {

    private final Map<String, HandlerThread> threads = new HashMap<>();

    public synchronized HandlerThread getHandlerThread(final String name) {
        HandlerThread thread = threads.get(name);
        if (thread == null) {
            thread = new HandlerThread(name);
            thread.start();
            threads.put(name, thread);
        }
        return thread;
    }

    /**
     * Quits each thread once the messages already due are handled.
     */
    public synchronized void quit() {
        for (final HandlerThread thread : threads.values()) {
            thread.quitSafely();
        }
        threads.clear();
    }
}
