package com.raltalor.purple.android.kiosk.purple.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Puts values into JSON objects from code that cannot throw checked exceptions.
 */
public final class JsonHelper {

    private JsonHelper() {
    }

    /**
     * Puts the value under the key; a JSONException (null key, non-finite number) becomes an
     * IllegalArgumentException.
     */
    public static void put(final JSONObject json, final String key, final Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
