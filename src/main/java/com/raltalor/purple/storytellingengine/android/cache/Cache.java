package com.raltalor.purple.storytellingengine.android.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * Values by key; a value may be null (then the key is known to have none).
 *
 * @param <T> The type of the values.
 */
public class Cache<T> {

    private final Map<String, T> values = new HashMap<>();

    public synchronized boolean containsKey(final String key) {
        return values.containsKey(key);
    }

    public synchronized T get(final String key) {
        return values.get(key);
    }

    public synchronized void put(final String key, final T value) {
        values.put(key, value);
    }
}
