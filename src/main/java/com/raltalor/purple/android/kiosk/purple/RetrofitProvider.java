/*
 * Builds a JSON Retrofit from the injected OkHttpClient and base URL through
 * KioskModule.provideGsonRetrofit, which adds the Gson converter, the RxJava2 call adapter and
 * eager validation.
 */
package com.raltalor.purple.android.kiosk.purple;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class RetrofitProvider implements Factory<Retrofit> {
    private final Provider<OkHttpClient> clientProvider;
    private final Provider<HttpUrl> baseUrlProvider;

    public RetrofitProvider(Provider<OkHttpClient> clientProvider, Provider<HttpUrl> baseUrlProvider) {
        this.clientProvider = clientProvider;
        this.baseUrlProvider = baseUrlProvider;
    }

    @Override
    public Retrofit get() {
        return provideRetrofit();
    }

    public Retrofit provideRetrofit() {
        // A new Retrofit is built on each get(). Because the client comes from clientProvider,
        // requests pass through whichever interceptors that client was given.
        return Preconditions.checkNotNull(KioskModule.provideGsonRetrofit(clientProvider.get(), baseUrlProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static RetrofitProvider create(Provider<OkHttpClient> clientProvider, Provider<HttpUrl> baseUrlProvider) {
        return new RetrofitProvider(clientProvider, baseUrlProvider);
    }
}
