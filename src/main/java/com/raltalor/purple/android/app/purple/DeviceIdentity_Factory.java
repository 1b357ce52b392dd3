package com.raltalor.purple.android.app.purple;

import android.app.Application;

import com.raltalor.purple.android.app.settings.SettingsProvider;
import com.raltalor.purple.android.commons.preferences.Preferences;

import dagger.a.d;

/**
 * Every call of b() builds a new DeviceIdentity, so each instance keeps its own cached id. Sharing
 * one instance is up to the caller.
 */
public final class DeviceIdentity_Factory implements d {
    private final javax.a.a_2<Application> applicationProvider;
    private final javax.a.a_2<SettingsProvider> listenerProvider;
    private final javax.a.a_2<Preferences> preferencesProvider;

    @Override
    public Object b() {
        return createDeviceIdentity();
    }

    /**
     * The argument order application, preferences, listener matches the DeviceIdentity
     * constructor.
     */
    public DeviceIdentity_Factory(javax.a.a_2<Application> applicationProvider, javax.a.a_2<Preferences> preferencesProvider, javax.a.a_2<SettingsProvider> listenerProvider) {
        this.applicationProvider = applicationProvider;
        this.preferencesProvider = preferencesProvider;
        this.listenerProvider = listenerProvider;
    }

    public DeviceIdentity createDeviceIdentity() {
        return new DeviceIdentity((Application) this.applicationProvider.b(), (Preferences) this.preferencesProvider.b(), (SettingsProvider) this.listenerProvider.b());
    }

    public static DeviceIdentity_Factory create(javax.a.a_2<Application> applicationProvider, javax.a.a_2<Preferences> preferencesProvider, javax.a.a_2<SettingsProvider> listenerProvider) {
        return new DeviceIdentity_Factory(applicationProvider, preferencesProvider, listenerProvider);
    }
}
