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

    private final Provider<com.raltalor.purple.android.commons.preferences.Preferences> commonsProvider;

    private final Provider<com.raltalor.purple.android.app.purple.config.AppConfig> configProvider;

    private final Provider<AppContext> managerProvider;

    private final Provider<ConnectivityMonitor> utilsProvider;

    /**
     * Constructs factory for {@link ResourceManager} instances.
     *
     * @param applicationProvider the provider for the {@link Application} instance
     * @param commonsProvider     the provider for the {@link com.raltalor.purple.android.commons.preferences.Preferences}
     * @param configProvider      the provider for the {@link com.raltalor.purple.android.app.purple.config.AppConfig}
     * @param managerProvider     the provider for the {@link AppContext}
     * @param utilsProvider       the provider for the {@link ConnectivityMonitor}
     */
    public AppStatusManagerFactory(
            final Provider<Application> applicationProvider,
            final Provider<com.raltalor.purple.android.commons.preferences.Preferences> commonsProvider,
            final Provider<com.raltalor.purple.android.app.purple.config.AppConfig> configProvider,
            final Provider<AppContext> managerProvider,
            final Provider<ConnectivityMonitor> utilsProvider) {
        // Providers are only stored here; no dependency is resolved until get() runs.
        this.applicationProvider = applicationProvider;
        this.commonsProvider = commonsProvider;
        this.configProvider = configProvider;
        this.managerProvider = managerProvider;
        this.utilsProvider = utilsProvider;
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
                commonsProvider.get(),
                configProvider.get(),
                managerProvider.get(),
                utilsProvider.get());
    }

    /**
     * Creates a factory for {@link ResourceManager} instances.
     *
     * @param applicationProvider the provider for the {@link Application} instance
     * @param commonsProvider     the provider for the {@link com.raltalor.purple.android.commons.preferences.Preferences}
     * @param configProvider      the provider for the {@link com.raltalor.purple.android.app.purple.config.AppConfig}
     * @param managerProvider     the provider for the {@link AppContext}
     * @param utilsProvider       the provider for the {@link ConnectivityMonitor}
     * @return factory for {@link ResourceManager} instances
     */
    public static AppStatusManagerFactory create(
            final Provider<Application> applicationProvider,
            final Provider<com.raltalor.purple.android.commons.preferences.Preferences> commonsProvider,
            final Provider<com.raltalor.purple.android.app.purple.config.AppConfig> configProvider,
            final Provider<AppContext> managerProvider,
            final Provider<ConnectivityMonitor> utilsProvider) {
        // Static entry point equivalent to the constructor; the providers are passed through
        // unchanged and in the same order.
        return new AppStatusManagerFactory(
                applicationProvider,
                commonsProvider,
                configProvider,
                managerProvider,
                utilsProvider);
    }
}
