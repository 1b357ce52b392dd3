/*
 * Holds the application and its configuration, both given at construction and kept for the
 * adapter's lifetime; the class declares no methods of its own beyond the constructor.
 */
package com.raltalor.purple.android.app.purple.kiosk;

import android.app.Application;

import com.raltalor.purple.android.app.KioskAdapter;
import com.raltalor.purple.android.app.purple.config.AppConfig;

/**
 * Adapts the purple kiosk to the app.
 */
public class PurpleKioskAdapter implements KioskAdapter {

    private final Application application;
    private final AppConfig appConfig;

    public PurpleKioskAdapter(final Application application, final AppConfig appConfig) {
        this.application = application;
        this.appConfig = appConfig;
    }
}
