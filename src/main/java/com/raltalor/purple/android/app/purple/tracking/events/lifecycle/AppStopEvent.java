package com.raltalor.purple.android.app.purple.tracking.events.lifecycle;

import com.raltalor.purple.android.app.tracking.simple.SimpleEvent;

/**
 * The app went to the background.
 */
public class AppStopEvent extends SimpleEvent {

    public AppStopEvent() {
        super("app_stop");
    }
}
