package com.raltalor.purple.android.app.purple.config;

import com.raltalor.purple.android.app.config.AppConfig;

/**
 * Gives the app's remote configuration, as the last app status check delivered it.
 */
public interface AppConfigProvider {

    /**
     * @return The remote configuration, or null before a status check delivered one.
     */
    AppConfig getAppConfig();
}
