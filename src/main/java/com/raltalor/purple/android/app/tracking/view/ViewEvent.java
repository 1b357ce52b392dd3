/*
 * A SimpleEvent named by its screen, which PurpleTrackingManager routes to trackViewEvent.
 */
package com.raltalor.purple.android.app.tracking.view;

import com.raltalor.purple.android.app.tracking.simple.SimpleEvent;

/**
 * A screen was shown.
 */
public class ViewEvent extends SimpleEvent {

    public ViewEvent(final String screenName) {
        super(screenName);
    }
}
