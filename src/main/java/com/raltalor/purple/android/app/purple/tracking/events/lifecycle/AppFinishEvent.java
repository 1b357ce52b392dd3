package com.raltalor.purple.android.app.purple.tracking.events.lifecycle;

import com.raltalor.purple.android.app.tracking.simple.SimpleEvent;

/**
 * The app's last activity was finished.
 */
public class AppFinishEvent extends SimpleEvent {

    public AppFinishEvent() {
        super("app_finish");
    }
}
