package com.raltalor.purple.android.app.tracking;

import java.util.Map;

/**
 * An event for the tracking services.
 */
public interface TrackingEvent {

    /**
     * @return The name the tracking configuration knows the event by.
     */
    String getName();

    Map<String, Object> getParameters();
}
