/*
 * Builds a ConnectivityMonitor from the system ConnectivityManager and a Context, both taken from
 * injected providers on each get(). KioskModule wraps them in a new ConnectivityChecker, so every
 * call yields a fresh monitor unless the graph scopes this factory.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.content.Context;
import android.net.ConnectivityManager;

import com.raltalor.purple.android.commons.ConnectivityMonitor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ConnectivityProvider implements Factory<ConnectivityMonitor> {
    private final Provider<ConnectivityManager> connectivityManagerProvider;
    private final Provider<Context> contextProvider;

    public ConnectivityProvider(Provider<ConnectivityManager> connectivityManagerProvider, Provider<Context> contextProvider) {
        this.connectivityManagerProvider = connectivityManagerProvider;
        this.contextProvider = contextProvider;
    }

    @Override
    public ConnectivityMonitor get() {
        return provideNetworkStatus();
    }

    public ConnectivityMonitor provideNetworkStatus() {
        // Arguments go manager first, then context, to match KioskModule.provideNetworkStatus,
        // which swaps them when it builds the ConnectivityChecker.
        return Preconditions.checkNotNull(KioskModule.provideNetworkStatus(connectivityManagerProvider.get(), contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static ConnectivityProvider create(Provider<ConnectivityManager> connectivityManagerProvider, Provider<Context> contextProvider) {
        return new ConnectivityProvider(connectivityManagerProvider, contextProvider);
    }
}
