/*
 * Holds only providers, never a built AppContext. The constructor and the static create() take
 * them in the same order as the module method's parameters, and get() resolves all three before
 * calling it.
 */
package com.raltalor.purple.android.app.purple;

import android.app.Application;

import com.raltalor.purple.android.app.IdentityManager;
import com.raltalor.purple.android.app.purple.config.AppConfig;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Produces AppContext through AppModule from the application, AppConfig and IdentityManager,
 * resolved anew on each get().
 */
public final class StorageFactory implements Factory<AppContext> {
  private final Provider<Application> applicationProvider;
  private final Provider<AppConfig> configProvider;
  /**
   * appProvider holds the IdentityManager, not an application; it is the third module argument.
   */
  private final Provider<IdentityManager> appProvider;

  public StorageFactory(
      Provider<Application> applicationProvider,
      Provider<AppConfig> configProvider,
      Provider<IdentityManager> appProvider) {
    this.applicationProvider = applicationProvider;
    this.configProvider = configProvider;
    this.appProvider = appProvider;
  }

  @Override
  public AppContext get() {
    // If the module returns null, NullPointerException is thrown with this message instead of
    // returning a null AppContext.
    return Preconditions.checkNotNull(
        AppModule.provideAppContext(applicationProvider.get(), configProvider.get(), appProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static StorageFactory create(
      Provider<Application> applicationProvider,
      Provider<AppConfig> configProvider,
      Provider<IdentityManager> appProvider) {
    return new StorageFactory(applicationProvider, configProvider, appProvider);
  }
}
