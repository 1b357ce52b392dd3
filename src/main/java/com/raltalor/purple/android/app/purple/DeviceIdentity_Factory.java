/*
 * Creates DeviceIdentity objects from three providers and reads each provider again on every
 * creation. get and createDeviceIdentity do the same thing, and create is a static shortcut for
 * the constructor.
 */
package com.raltalor.purple.android.app.purple;

import android.app.Application;

import com.raltalor.purple.android.app.settings.SettingsProvider;
import com.raltalor.purple.android.commons.preferences.Preferences;

import dagger.internal.Factory;

/**
 * Every call of get() builds a new DeviceIdentity, so each instance keeps its own cached id. Sharing
 * one instance is up to the caller.
 */
public final class DeviceIdentity_Factory implements Factory<DeviceIdentity> {
    private final javax.inject.Provider<Application> applicationProvider;
    private final javax.inject.Provider<SettingsProvider> settingsProviderProvider;
    private final javax.inject.Provider<Preferences> preferencesProvider;

    @Override
    public DeviceIdentity get() {
        return createDeviceIdentity();
    }

    /**
     * Arguments come as application, preferences, settings provider. That matches the
     * DeviceIdentity constructor but not the order in which the fields are declared.
     */
    public DeviceIdentity_Factory(javax.inject.Provider<Application> applicationProvider, javax.inject.Provider<Preferences> preferencesProvider, javax.inject.Provider<SettingsProvider> settingsProviderProvider) {
        this.applicationProvider = applicationProvider;
        this.preferencesProvider = preferencesProvider;
        this.settingsProviderProvider = settingsProviderProvider;
    }

    public DeviceIdentity createDeviceIdentity() {
        // Each call asks every provider for its current value, so a provider that returns new
        // objects gives each DeviceIdentity its own dependencies.
        return new DeviceIdentity(this.applicationProvider.get(), this.preferencesProvider.get(), this.settingsProviderProvider.get());
    }

    public static DeviceIdentity_Factory create(javax.inject.Provider<Application> applicationProvider, javax.inject.Provider<Preferences> preferencesProvider, javax.inject.Provider<SettingsProvider> settingsProviderProvider) {
        return new DeviceIdentity_Factory(applicationProvider, preferencesProvider, settingsProviderProvider);
    }
}
