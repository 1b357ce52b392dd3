package com.raltalor.purple.android.app.purple.tracking.events.lifecycle;

import com.raltalor.purple.android.app.tracking.simple.SimpleEvent;

/**
 * Posted on the app's event bus when the app goes to the background.
 */
public class AppEnterBackgroundEvent extends SimpleEvent {

    public AppEnterBackgroundEvent() {
        super("app_enter_background");
    }
}
