/*
 * Builds the service base HttpUrl from KioskConfig on every get(), through
 * KioskModule.provideBaseUrl; the config is fetched anew per call and a null URL throws
 * NullPointerException.
 */
package com.raltalor.purple.android.kiosk.purple;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.HttpUrl;

public final class BaseUrlProvider implements Factory<HttpUrl> {
    private final Provider<KioskConfig> kioskConfigProvider;

    public BaseUrlProvider(Provider<KioskConfig> kioskConfigProvider) {
        this.kioskConfigProvider = kioskConfigProvider;
    }

    @Override
    public HttpUrl get() {
        return provideBaseUrl();
    }

    public HttpUrl provideBaseUrl() {
        // Each call parses the URL again, so every get() returns a new HttpUrl object.
        return Preconditions.checkNotNull(KioskModule.provideBaseUrl(kioskConfigProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static BaseUrlProvider create(Provider<KioskConfig> kioskConfigProvider) {
        return new BaseUrlProvider(kioskConfigProvider);
    }
}
