/*
 * Dagger factory for DeviceIdProvider. It gets the object from
 * KioskModule.provideDeviceIdProvider, passing the KioskContext taken from the injected provider.
 */
package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.app.DeviceIdProvider;
import com.raltalor.purple.android.kiosk.KioskContext;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Forwards to the KioskContext on each get(). A null DeviceIdProvider throws NullPointerException
 * instead of being injected.
 */
public final class DeviceIdProviderFactory implements Factory<DeviceIdProvider> {
    private final Provider<KioskContext> componentProvider;

    public DeviceIdProviderFactory(Provider<KioskContext> componentProvider) {
        this.componentProvider = componentProvider;
    }

    @Override
    public DeviceIdProvider get() {
        return provideDeviceIdProvider();
    }

    public DeviceIdProvider provideDeviceIdProvider() {
        // Asks the provider for the KioskContext on every call, so this factory caches nothing
        // itself.
        return Preconditions.checkNotNull(KioskModule.provideDeviceIdProvider(componentProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Static entry point that Dagger's generated code uses to build the factory.
     */
    public static DeviceIdProviderFactory create(Provider<KioskContext> componentProvider) {
        return new DeviceIdProviderFactory(componentProvider);
    }
}
