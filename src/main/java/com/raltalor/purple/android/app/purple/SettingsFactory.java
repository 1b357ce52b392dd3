package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.app.purple.settings.PurpleSettings;
import com.raltalor.purple.android.app.settings.SettingsProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies SettingsProvider by passing PurpleSettings to AppModule. Nothing is cached, so each
 * get() calls the module again.
 */
public final class SettingsFactory implements Factory<SettingsProvider> {
  private final Provider<PurpleSettings> settingsProvider;

  public SettingsFactory(Provider<PurpleSettings> settingsProvider) {
    this.settingsProvider = settingsProvider;
  }

  @Override
  public SettingsProvider get() {
    return Preconditions.checkNotNull(
        AppModule.provideSettings(settingsProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static SettingsFactory create(Provider<PurpleSettings> settingsProvider) {
    return new SettingsFactory(settingsProvider);
  }

  /**
   * A static path for callers that already hold a PurpleSettings, with the same null check as
   * get().
   */
  public static SettingsProvider provideSettings(PurpleSettings settingsProvider) {
    return Preconditions.checkNotNull(
        AppModule.provideSettings(settingsProvider),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
