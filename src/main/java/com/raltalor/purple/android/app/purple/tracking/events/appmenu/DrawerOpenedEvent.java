package com.raltalor.purple.android.app.purple.tracking.events.appmenu;

import com.raltalor.purple.android.app.tracking.simple.SimpleEvent;

/**
 * The app menu (the drawer) was opened.
 */
public class DrawerOpenedEvent extends SimpleEvent {

    public DrawerOpenedEvent() {
        super("appmenu_opened");
    }
}
