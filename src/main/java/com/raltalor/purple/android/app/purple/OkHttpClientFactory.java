/*
 * Supplies an OkHttpClient by passing the whole set of Interceptors from its provider to
 * AppModule.provideHttpClient, once per get().
 */
package com.raltalor.purple.android.app.purple;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.Set;

import javax.inject.Provider;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public final class OkHttpClientFactory implements Factory<OkHttpClient> {
  private final Provider<Set<Interceptor>> interceptorsProvider;

  public OkHttpClientFactory(Provider<Set<Interceptor>> interceptorsProvider) {
    this.interceptorsProvider = interceptorsProvider;
  }

  @Override
  public OkHttpClient get() {
    // The set is passed on as resolved, whether empty or not. Only a null client is rejected, with
    // NullPointerException.
    return Preconditions.checkNotNull(
        AppModule.provideHttpClient(interceptorsProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static OkHttpClientFactory create(Provider<Set<Interceptor>> interceptorsProvider) {
    return new OkHttpClientFactory(interceptorsProvider);
  }
}
