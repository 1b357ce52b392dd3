package com.raltalor.purple.android.app.settings;

import java.util.Map;

/**
 * A global interface for providing settings, that can be updated and modified dynamically.
 */
public interface SettingsProvider {

    /**
     * Provider-access to obtain a setting value.
     *
     * @param settingName the name of the setting to load
     *
     * @return the value of the given setting.
     */
    String getValue(String settingName);

    /**
     * Provider-access to obtain all known setting values.
     *
     * @return all known values.
     */
    Map<String, String> getAllValues();

    /**
     * Add a change listener to the global setting provider
     *
     * @param listener to update
     */
    void addListener(SettingsListener listener);

    /**
     * Remove a change listener from the global setting provider
     *
     * @param listener to remove
     */
    void removeListener(SettingsListener listener);

    /**
     * A listener interface for setting related changes
     */
    interface SettingsListener {

        /**
         * Allows to resolve local values for settings.
         *
         * @param settingName name of the setting to resolve
         *
         * @return the local value for the given setting.
         */
        String resolve(String settingName);

        /**
         * Gives access to all local settings values.
         *
         * @return the local setting values
         */
        Map<String, String> getValues();
    }
}
