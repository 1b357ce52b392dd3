/*
 * Resolves a setting by name in three layers, taking the first non-null value. The registered
 * listeners come first, in the order they were added, then the dynamic configuration, then a
 * string resource of that exact name. getAllValues gives the first two layers only, with listener
 * values written last so they win, matching getValue's precedence.
 */
package com.raltalor.purple.android.app.purple.appsettings;

import android.app.Application;

import com.raltalor.purple.android.app.purple.config.AppConfig;
import com.raltalor.purple.android.app.settings.SettingsProvider;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The app's settings: the values its listeners resolve (such as the device id), then the settings
 * of the dynamic configuration, then the app's string resource of the setting's name.
 */
public class AppSettingsProvider implements SettingsProvider {

    private final Application application;
    private final AppConfig appConfig;
    /**
     * Copy-on-write, so getValue and getAllValues can iterate while listeners are added or removed
     * on other threads; adding the same listener twice has no effect.
     */
    private final Set<SettingsListener> listeners = new CopyOnWriteArraySet<>();

    public AppSettingsProvider(final Application application, final AppConfig appConfig) {
        this.application = application;
        this.appConfig = appConfig;
    }

    @Override
    public String getValue(final String settingName) {
        // The first listener that resolves the name wins; later listeners are not asked.
        for (final SettingsListener listener : listeners) {
            final String value = listener.resolve(settingName);
            if (value != null) {
                return value;
            }
        }
        final String dynamicValue = appConfig.getSetting(settingName);
        if (dynamicValue != null) {
            return dynamicValue;
        }
        // getIdentifier returns 0 when no string resource has this name, which gives null.
        final int resourceId = application.getResources().getIdentifier(settingName, "string", application.getPackageName());
        return resourceId != 0 ? application.getString(resourceId) : null;
    }

    @Override
    public Map<String, String> getAllValues() {
        // Dynamic settings go in first and listener values overwrite them. If the config says "a"
        // for a name and a listener says "b", both the map and getValue give "b". String resources
        // are not included.
        final Map<String, String> values = new HashMap<>();
        final com.raltalor.purple.android.app.config.AppConfig dynamicConfig = appConfig.getAppConfig();
        if (dynamicConfig != null && dynamicConfig.getSettings() != null) {
            values.putAll(dynamicConfig.getSettings());
        }
        for (final SettingsListener listener : listeners) {
            values.putAll(listener.getValues());
        }
        return values;
    }

    @Override
    public void addListener(final SettingsListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(final SettingsListener listener) {
        listeners.remove(listener);
    }
}
