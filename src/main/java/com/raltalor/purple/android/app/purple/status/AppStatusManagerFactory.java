package com.raltalor.purple.android.app.purple.status;

import android.app.Application;

import com.raltalor.purple.android.app.purple.AppContext;
import com.raltalor.purple.android.commons.ConnectivityMonitor;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * A factory that provides {@link ResourceManager} instances for Dagger.
 *
 */
public final class AppStatusManagerFactory implements Factory<ResourceManager> {

    private final Provider<Application> applicationProvider;

    private final Provider<com.raltalor.purple.android.commons.preferences.Preferences> preferencesProvider;

    private final Provider<com.raltalor.purple.android.app.purple.config.AppConfig> configProvider;

    private final Provider<AppContext> appContextProvider;

    private final Provider<ConnectivityMonitor> connectivityMonitorProvider;

    /**
     * Constructs factory for {@link ResourceManager} instances.
     *
     * @param applicationProvider the provider for the {@link Application} instance
     * @param preferencesProvider the provider for the {@link com.raltalor.purple.android.commons.preferences.Preferences}
     * @param configProvider      the provider for the {@link com.raltalor.purple.android.app.purple.config.AppConfig}
     * @param appContextProvider the provider for the {@link AppContext}
     * @param connectivityMonitorProvider the provider for the {@link ConnectivityMonitor}
     */
    public AppStatusManagerFactory(
            final Provider<Application> applicationProvider,
            final Provider<com.raltalor.purple.android.commons.preferences.Preferences> preferencesProvider,
            final Provider<com.raltalor.purple.android.app.purple.config.AppConfig> configProvider,
            final Provider<AppContext> appContextProvider,
            final Provider<ConnectivityMonitor> connectivityMonitorProvider) {
        // Providers are only stored here; no dependency is resolved until get() runs.
        this.applicationProvider = applicationProvider;
        this.preferencesProvider = preferencesProvider;
        this.configProvider = configProvider;
        this.appContextProvider = appContextProvider;
        this.connectivityMonitorProvider = connectivityMonitorProvider;
    }

    /**
     * Each call asks every provider again and builds a new ResourceManager. Nothing is cached
     * here, so whether instances are shared depends on the providers passed in. The argument order
     * must match the ResourceManager constructor's parameter order.
     */
    @Override
    public ResourceManager get() {
        return new ResourceManager(
                applicationProvider.get(),
                preferencesProvider.get(),
                configProvider.get(),
                appContextProvider.get(),
                connectivityMonitorProvider.get());
    }

    /**
     * Creates a factory for {@link ResourceManager} instances.
     *
     * @param applicationProvider the provider for the {@link Application} instance
     * @param preferencesProvider the provider for the {@link com.raltalor.purple.android.commons.preferences.Preferences}
     * @param configProvider      the provider for the {@link com.raltalor.purple.android.app.purple.config.AppConfig}
     * @param appContextProvider the provider for the {@link AppContext}
     * @param connectivityMonitorProvider the provider for the {@link ConnectivityMonitor}
     * @return factory for {@link ResourceManager} instances
     */
    public static AppStatusManagerFactory create(
            final Provider<Application> applicationProvider,
            final Provider<com.raltalor.purple.android.commons.preferences.Preferences> preferencesProvider,
            final Provider<com.raltalor.purple.android.app.purple.config.AppConfig> configProvider,
            final Provider<AppContext> appContextProvider,
            final Provider<ConnectivityMonitor> connectivityMonitorProvider) {
        // Static entry point equivalent to the constructor; the providers are passed through
        // unchanged and in the same order.
        return new AppStatusManagerFactory(
                applicationProvider,
                preferencesProvider,
                configProvider,
                appContextProvider,
                connectivityMonitorProvider);
    }
}
