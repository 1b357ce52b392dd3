package com.raltalor.purple.android.app.purple.tracking.events.lifecycle;

import com.raltalor.purple.android.app.tracking.simple.SimpleEvent;

/**
 * Posted on the app's event bus when the app comes to the foreground.
 */
public class AppEnterForegroundEvent extends SimpleEvent {

    public AppEnterForegroundEvent() {
        super("app_enter_foreground");
    }
}
