/*
 * Dagger factory for the connectivity monitor. It holds providers for the application and for the
 * connectivity manager. Each get or provide call resolves both and passes them to
 * StorytellingServicesModule.provideNetworkHelper, which builds a new ConnectivityChecker. A null
 * result from that method throws with the given message, and create returns a new factory on every
 * call.
 */
package com.raltalor.purple.android.presenter.storytelling;

import android.app.Application;
import android.net.ConnectivityManager;

import com.raltalor.purple.android.commons.ConnectivityMonitor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * A {@link Factory} for the {@link ConnectivityMonitor}, described in
 * {@link StorytellingServicesModule#provideNetworkHelper(Application, ConnectivityManager)}
 */
@SuppressWarnings("all")
public final class NetworkHelperProvider implements Factory<ConnectivityMonitor> {
    private final Provider<Application> applicationProvider;
    private final Provider<ConnectivityManager> connectivityManagerProvider;

    public NetworkHelperProvider(Provider<Application> applicationProvider, Provider<ConnectivityManager> connectivityManagerProvider) {
        this.applicationProvider = applicationProvider;
        this.connectivityManagerProvider = connectivityManagerProvider;
    }

    @Override
    public ConnectivityMonitor get() {
        return provide();
    }

    public ConnectivityMonitor provide() {
        // Both dependencies are fetched at call time, not at construction, so the providers' own
        // scoping decides whether these instances are shared.
        return Preconditions.checkNotNull(StorytellingServicesModule.provideNetworkHelper(applicationProvider.get(), connectivityManagerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static NetworkHelperProvider create(Provider<Application> applicationProvider, Provider<ConnectivityManager> connectivityManagerProvider) {
        return new NetworkHelperProvider(applicationProvider, connectivityManagerProvider);
    }
}
