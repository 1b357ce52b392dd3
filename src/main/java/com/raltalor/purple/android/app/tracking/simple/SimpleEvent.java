/*
 * A named tracking event with a mutable map of parameters. addParam overwrites a value under the
 * same key. getParameters returns the live map, so changes made through it show in the event.
 * toString joins the name and the map, e.g. "app_start{}".
 */
package com.raltalor.purple.android.app.tracking.simple;

import com.raltalor.purple.android.app.tracking.TrackingEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * Something that happened, with its parameters.
 */
public class SimpleEvent implements TrackingEvent {

    private final String name;
    /**
     * A HashMap, so the parameters' iteration order is unspecified.
     */
    private final Map<String, Object> parameters = new HashMap<>();

    public SimpleEvent(final String name) {
        this.name = name;
    }

    public void addParam(final String key, final Object value) {
        parameters.put(key, value);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Map<String, Object> getParameters() {
        return parameters;
    }

    @Override
    public String toString() {
        return name + parameters;
    }
}
