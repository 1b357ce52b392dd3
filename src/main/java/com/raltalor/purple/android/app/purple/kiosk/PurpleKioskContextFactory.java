/*
 * Builds the purple kiosk's context from the application whenever it is asked; the application and
 * configuration come in at construction and are kept unchanged.
 */
package com.raltalor.purple.android.app.purple.kiosk;

import android.app.Application;

import com.raltalor.purple.android.app.purple.config.AppConfig;
import com.raltalor.purple.android.kiosk.KioskContext;
import com.raltalor.purple.android.kiosk.purple.PurpleKioskContext;

/**
 * Creates the purple kiosk.
 */
public class PurpleKioskContextFactory implements KioskContextFactory {

    private final Application application;
    private final AppConfig appConfig;

    public PurpleKioskContextFactory(final Application application, final AppConfig appConfig) {
        this.application = application;
        this.appConfig = appConfig;
    }

    @Override
    public KioskContext createKioskContext() {
        // Each call returns a new context built on the application, not a cached one, so two calls
        // give two separate kiosk contexts.
        return new PurpleKioskContext(application);
    }
}
