/*
 * Turns the injected Retrofit into an EntitlementAPI service through
 * KioskModule.provideEntitlementApi, so the endpoints share that Retrofit's base URL, converters
 * and client.
 */
package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.kiosk.purple.entitlement.EntitlementAPI;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class EntitlementApiProvider implements Factory<EntitlementAPI> {
    private final Provider<Retrofit> retrofitProvider;

    public EntitlementApiProvider(Provider<Retrofit> retrofitProvider) {
        this.retrofitProvider = retrofitProvider;
    }

    @Override
    public EntitlementAPI get() {
        return provideEntitlementApi();
    }

    public EntitlementAPI provideEntitlementApi() {
        // Each get() calls retrofit.create again and so yields a new proxy for the interface; a
        // null result throws NullPointerException.
        return Preconditions.checkNotNull(KioskModule.provideEntitlementApi(retrofitProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static EntitlementApiProvider create(Provider<Retrofit> retrofitProvider) {
        return new EntitlementApiProvider(retrofitProvider);
    }
}
