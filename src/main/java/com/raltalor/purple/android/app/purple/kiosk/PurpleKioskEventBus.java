/*
 * Forwards each posted event and each flag straight to the tracking manager given at construction,
 * keeping no state of its own between calls.
 */
package com.raltalor.purple.android.app.purple.kiosk;

import com.raltalor.purple.android.app.tracking.TrackingManager;
import com.raltalor.purple.android.kiosk.KioskEventBus;

/**
 * The kiosk's events and flags go to the app's tracking.
 */
public class PurpleKioskEventBus implements KioskEventBus {

    private final TrackingManager trackingManager;

    public PurpleKioskEventBus(final TrackingManager trackingManager) {
        this.trackingManager = trackingManager;
    }

    @Override
    public void post(final Object event) {
        // Events of any type are passed on unchanged; how they are recorded is left to the
        // tracking manager.
        trackingManager.track(event);
    }

    @Override
    public void setFlag(final String name, final boolean value) {
        trackingManager.setFlag(name, value);
    }
}
