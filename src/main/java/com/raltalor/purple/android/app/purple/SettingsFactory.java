package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.app.purple.appsettings.AppSettingsProvider;
import com.raltalor.purple.android.app.settings.SettingsProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies SettingsProvider by passing AppSettingsProvider to AppModule. Nothing is cached, so each
 * get() calls the module again.
 */
public final class SettingsFactory implements Factory<SettingsProvider> {
  private final Provider<AppSettingsProvider> settingsProvider;

  public SettingsFactory(Provider<AppSettingsProvider> settingsProvider) {
    this.settingsProvider = settingsProvider;
  }

  @Override
  public SettingsProvider get() {
    return Preconditions.checkNotNull(
        AppModule.provideSettingsProvider(settingsProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static SettingsFactory create(Provider<AppSettingsProvider> settingsProvider) {
    return new SettingsFactory(settingsProvider);
  }

  /**
   * A static path for callers that already hold an AppSettingsProvider, with the same null check as
   * get().
   */
  public static SettingsProvider provideSettings(AppSettingsProvider settingsProvider) {
    return Preconditions.checkNotNull(
        AppModule.provideSettingsProvider(settingsProvider),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
