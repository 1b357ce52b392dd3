package com.raltalor.purple.android.app.purple.tracking.events.lifecycle;

import com.raltalor.purple.android.app.tracking.simple.SimpleEvent;

/**
 * The app's first activity was created.
 */
public class AppLaunchEvent extends SimpleEvent {

    public AppLaunchEvent() {
        super("app_launch");
    }
}
