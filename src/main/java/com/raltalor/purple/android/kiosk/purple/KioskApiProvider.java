/*
 * Creates the KioskAPI Retrofit service from the injected Retrofit via
 * KioskModule.provideKioskApi. The service inherits that Retrofit's base URL, converters, call
 * adapter and HTTP client.
 */
package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.kiosk.purple.model.KioskAPI;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class KioskApiProvider implements Factory<KioskAPI> {
    private final Provider<Retrofit> retrofitProvider;

    public KioskApiProvider(Provider<Retrofit> retrofitProvider) {
        this.retrofitProvider = retrofitProvider;
    }

    @Override
    public KioskAPI get() {
        return provideKioskApi();
    }

    public KioskAPI provideKioskApi() {
        // Every get() creates another proxy; a null one throws NullPointerException.
        return Preconditions.checkNotNull(KioskModule.provideKioskApi(retrofitProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static KioskApiProvider create(Provider<Retrofit> retrofitProvider) {
        return new KioskApiProvider(retrofitProvider);
    }
}
