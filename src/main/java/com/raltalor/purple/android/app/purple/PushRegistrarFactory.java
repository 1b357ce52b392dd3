package com.raltalor.purple.android.app.purple;

import android.app.Application;

import com.raltalor.purple.android.app.purple.push.PushRegistrar;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Creates the PushRegistrar through AppModule for the given application, calling the module on
 * every get().
 */
public final class PushRegistrarFactory implements Factory<PushRegistrar> {
  private final Provider<Application> applicationProvider;

  public PushRegistrarFactory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public PushRegistrar get() {
    // A null registrar fails fast instead of being injected.
    return Preconditions.checkNotNull(
        AppModule.providePushRegistrar(applicationProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static PushRegistrarFactory create(Provider<Application> applicationProvider) {
    return new PushRegistrarFactory(applicationProvider);
  }
}
