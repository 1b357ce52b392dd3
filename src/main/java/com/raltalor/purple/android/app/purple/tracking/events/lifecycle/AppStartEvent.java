package com.raltalor.purple.android.app.purple.tracking.events.lifecycle;

import com.raltalor.purple.android.app.tracking.simple.SimpleEvent;

/**
 * The app came to the foreground.
 */
public class AppStartEvent extends SimpleEvent {

    public AppStartEvent() {
        super("app_start");
    }
}
