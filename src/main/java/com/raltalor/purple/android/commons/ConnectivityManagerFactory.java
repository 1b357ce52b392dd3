/*
 * Provides the system ConnectivityManager through AppModule.provideConnectivityManager, using a
 * Context fetched from its provider on each call. A null result becomes a NullPointerException
 * with a fixed message. get delegates to provideConnectivityManager, and create wraps the
 * constructor.
 */
package com.raltalor.purple.android.commons;

import android.content.Context;
import android.net.ConnectivityManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ConnectivityManagerFactory implements Factory {

    private final Provider<Context> contextProvider;

    public ConnectivityManagerFactory(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public Object get() {
        return provideConnectivityManager();
    }

    public static ConnectivityManagerFactory create(Provider<Context> contextProvider) {
        return new ConnectivityManagerFactory(contextProvider);
    }

    public ConnectivityManager provideConnectivityManager() {
        return Preconditions.checkNotNull(AppModule.provideConnectivityManager(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

}
