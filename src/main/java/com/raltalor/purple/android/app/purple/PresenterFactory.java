/*
 * Supplies PresenterManager from AppModule.providePresenterManager, which receives the Application
 * and AppConfig resolved from the two providers on each get(). Nothing is cached here.
 */
package com.raltalor.purple.android.app.purple;

import android.app.Application;

import com.raltalor.purple.android.app.purple.config.AppConfig;
import com.raltalor.purple.android.presenter.PresenterManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PresenterFactory implements Factory<PresenterManager> {
  private final Provider<Application> applicationProvider;
  private final Provider<AppConfig> configProvider;

  public PresenterFactory(
      Provider<Application> applicationProvider,
      Provider<AppConfig> configProvider) {
    this.applicationProvider = applicationProvider;
    this.configProvider = configProvider;
  }

  @Override
  public PresenterManager get() {
    // The application provider is resolved before the config provider. If the module returns null,
    // NullPointerException is thrown with this message.
    return Preconditions.checkNotNull(
        AppModule.providePresenterManager(applicationProvider.get(), configProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static PresenterFactory create(
      Provider<Application> applicationProvider,
      Provider<AppConfig> configProvider) {
    return new PresenterFactory(applicationProvider, configProvider);
  }
}
