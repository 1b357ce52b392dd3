/*
 * Holds providers for the composer settings dependencies and offers one static setter that writes
 * a settings provider into a ComposerSettingsTarget. The constructor takes its four providers in a
 * different order from the field declarations.
 */
package com.raltalor.purple.android.app.purple.connect.composer;

import com.raltalor.purple.android.app.purple.ConnectSettings;
import com.raltalor.purple.android.app.settings.SettingsProvider;
import com.raltalor.purple.android.app.tracking.TrackingManager;

import javax.inject.Provider;

public final class ComposerSettingsMembersInjector {
  private final Provider<de.psdev.asyncotto.EventBus> bus;
  private final Provider<SettingsProvider> composerSettings;
  private final Provider<TrackingManager> trackingManager;
  private final Provider<ConnectSettings> viewModelFactory;

  public ComposerSettingsMembersInjector(Provider<de.psdev.asyncotto.EventBus> bus,
      Provider<TrackingManager> trackingManager,
      Provider<ConnectSettings> viewModelFactory,
      Provider<SettingsProvider> composerSettings) {
    this.bus = bus;
    this.composerSettings = composerSettings;
    this.trackingManager = trackingManager;
    this.viewModelFactory = viewModelFactory;
  }

  /**
   * Assigns the resolved value straight to the target's field and replaces any earlier value.
   */
  public static void injectComposerSettings(ComposerSettingsTarget instance,
      SettingsProvider composerSettings) {
    instance.composerSettings = composerSettings;
  }
}
