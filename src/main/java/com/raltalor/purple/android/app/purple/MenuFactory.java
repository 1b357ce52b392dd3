/*
 * Builds PurpleAppMenuManager by calling AppModule.provideMenuManager with five provided values:
 * the Application, a ResourceManager, AppConfig, an XML Serializer and DeveloperOptions. No
 * instance is kept here, so each get() resolves all five providers and runs the module again.
 * statusProvider holds the ResourceManager and preferencesProvider the DeveloperOptions. The
 * constructor and create() take them by position, so keep the parameter order in step with the
 * module method.
 */
package com.raltalor.purple.android.app.purple;

import android.app.Application;

import com.raltalor.purple.android.app.options.DeveloperOptions;
import com.raltalor.purple.android.app.purple.config.AppConfig;
import com.raltalor.purple.android.app.purple.menu.PurpleAppMenuManager;
import com.raltalor.purple.android.app.purple.status.ResourceManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import org.simpleframework.xml.Serializer;

public final class MenuFactory implements Factory<PurpleAppMenuManager> {
  private final Provider<Application> applicationProvider;
  private final Provider<ResourceManager> statusProvider;
  private final Provider<AppConfig> configProvider;
  private final Provider<Serializer> serializerProvider;
  private final Provider<DeveloperOptions> preferencesProvider;

  public MenuFactory(
      Provider<Application> applicationProvider,
      Provider<ResourceManager> statusProvider,
      Provider<AppConfig> configProvider,
      Provider<Serializer> serializerProvider,
      Provider<DeveloperOptions> preferencesProvider) {
    this.applicationProvider = applicationProvider;
    this.statusProvider = statusProvider;
    this.configProvider = configProvider;
    this.serializerProvider = serializerProvider;
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public PurpleAppMenuManager get() {
    // Providers are resolved in argument order before the module call. A null menu manager throws
    // NullPointerException with this message.
    return Preconditions.checkNotNull(
        AppModule.provideMenuManager(
            applicationProvider.get(),
            statusProvider.get(),
            configProvider.get(),
            serializerProvider.get(),
            preferencesProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static MenuFactory create(
      Provider<Application> applicationProvider,
      Provider<ResourceManager> statusProvider,
      Provider<AppConfig> configProvider,
      Provider<Serializer> serializerProvider,
      Provider<DeveloperOptions> preferencesProvider) {
    return new MenuFactory(
        applicationProvider,
        statusProvider,
        configProvider,
        serializerProvider,
        preferencesProvider);
  }
}
