package com.raltalor.purple.android.app.config;

/**
 * Gives the app name, release mode and current configuration of the running app.
 */
public interface AppInfo {

    /**
     * Get the target app name
     *
     * @return The app name of the instance.
     */
    String getAppName();

    /**
     * Get the current mode of the app.
     *
     * @return the current release mode of the app.
     */
    ReleaseMode getReleaseMode();

    /**
     * Get the current app config
     *
     * @return The current app config.
     */
    AppConfig getConfig();

}
