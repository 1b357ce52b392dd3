package com.raltalor.purple.android.app;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Values kept in memory by name for the life of the process.
 */
public class MemoryCache<T> {

    private final Map<String, T> values = new ConcurrentHashMap<>();

    public boolean contains(final String key) {
        return values.containsKey(key);
    }

    public void put(final String key, final T value) {
        values.put(key, value);
    }

    public T get(final String key) {
        return values.get(key);
    }
}
