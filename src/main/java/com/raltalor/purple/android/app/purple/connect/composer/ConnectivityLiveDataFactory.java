/*
 * Acts as a Dagger factory that builds a ConnectivityLiveData around a ConnectivityMonitor taken
 * from a provider. Both get and create lead to the same construction path.
 */
package com.raltalor.purple.android.app.purple.connect.composer;

import com.raltalor.purple.android.commons.ConnectivityMonitor;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ConnectivityLiveDataFactory implements Factory {
    private final Provider<ConnectivityMonitor> connectivityObserver;

    /**
     * The untyped Factory interface makes this return Object. It delegates to the typed method.
     */
    @Override
    public Object get() {
        return this.provideConnectivityLiveData();
    }

    public ConnectivityLiveDataFactory(Provider<ConnectivityMonitor> connectivityObserver) {
        this.connectivityObserver = connectivityObserver;
    }

    /**
     * Each call builds a new ConnectivityLiveData and resolves the monitor from its provider
     * again.
     */
    public ConnectivityLiveData provideConnectivityLiveData() {
        return new ConnectivityLiveData(this.connectivityObserver.get());
    }

    public static ConnectivityLiveDataFactory create(Provider<ConnectivityMonitor> connectivityObserver) {
        return new ConnectivityLiveDataFactory(connectivityObserver);
    }
}
