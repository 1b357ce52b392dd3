/*
 * Builds a TokenAuthInterceptor through KioskModule around an EntitlementManager that is resolved
 * lazily.
 */
package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.kiosk.entitlement.EntitlementManager;

import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.Interceptor;

public final class EntitlementInterceptorProvider implements Factory<Interceptor> {
    private final Provider<EntitlementManager> entitlementManagerProvider;

    public EntitlementInterceptorProvider(Provider<EntitlementManager> entitlementManagerProvider) {
        this.entitlementManagerProvider = entitlementManagerProvider;
    }

    @Override
    public Interceptor get() {
        return provideEntitlementInterceptor();
    }

    public Interceptor provideEntitlementInterceptor() {
        // DoubleCheck.lazy does not call entitlementManagerProvider.get() here. It calls it on the
        // first get() of the Lazy and caches that result. Each get() of this factory makes a new
        // Lazy, so two interceptors do not share a cached manager unless the provider is scoped.
        return Preconditions.checkNotNull(KioskModule.provideEntitlementInterceptor(DoubleCheck.lazy(entitlementManagerProvider)), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static EntitlementInterceptorProvider create(Provider<EntitlementManager> entitlementManagerProvider) {
        return new EntitlementInterceptorProvider(entitlementManagerProvider);
    }
}
