package com.raltalor.purple.android.commons.presenter;

import java.util.HashMap;

/**
 * The state a presenter saves across the re-creation of its screen. PresenterStateStore keeps it in
 * the Bundle as its map.
 */
public class PresenterState {

    private final HashMap<String, Object> values = new HashMap<>();

    public HashMap<String, Object> toMap() {
        return new HashMap<>(values);
    }

    public void fromMap(final HashMap<String, Object> map) {
        values.clear();
        values.putAll(map);
    }
}
