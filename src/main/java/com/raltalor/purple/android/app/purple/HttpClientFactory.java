/*
 * Supplies an OkHttp Interceptor built by AppModule.provideLoggingInterceptor from the AppConfig
 * its provider returns, calling the module on every get().
 */
package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.app.purple.config.AppConfig;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.Interceptor;

public final class HttpClientFactory implements Factory<Interceptor> {
  private final Provider<AppConfig> configProvider;

  public HttpClientFactory(Provider<AppConfig> configProvider) {
    this.configProvider = configProvider;
  }

  @Override
  public Interceptor get() {
    // If the module returns null, this throws NullPointerException with this message.
    return Preconditions.checkNotNull(
        AppModule.provideLoggingInterceptor(configProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static HttpClientFactory create(Provider<AppConfig> configProvider) {
    return new HttpClientFactory(configProvider);
  }
}
