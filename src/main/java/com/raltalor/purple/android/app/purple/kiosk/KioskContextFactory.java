package com.raltalor.purple.android.app.purple.kiosk;

import com.raltalor.purple.android.kiosk.KioskContext;

/**
 * Creates the app's kiosk.
 */
public interface KioskContextFactory {

    /**
     * @return The kiosk, or null if the app has none.
     */
    KioskContext createKioskContext();
}
