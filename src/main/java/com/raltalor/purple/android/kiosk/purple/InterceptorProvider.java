/*
 * Builds an OkHttp Interceptor from the AppContext through KioskModule.provideAuthInterceptor,
 * which wraps the context in a new AuthInterceptor on every get().
 */
package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.app.purple.AppContext;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.Interceptor;

public final class InterceptorProvider implements Factory<Interceptor> {
    private final Provider<AppContext> appContextProvider;

    public InterceptorProvider(Provider<AppContext> appContextProvider) {
        this.appContextProvider = appContextProvider;
    }

    @Override
    public Interceptor get() {
        return provideInterceptor();
    }

    public Interceptor provideInterceptor() {
        // The AppContext is fetched on each call, so each interceptor holds whatever context the
        // provider returns at that moment; a null result throws NullPointerException.
        return Preconditions.checkNotNull(KioskModule.provideAuthInterceptor(appContextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static InterceptorProvider create(Provider<AppContext> appContextProvider) {
        return new InterceptorProvider(appContextProvider);
    }
}
