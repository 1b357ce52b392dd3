/*
 * Supplies PushRegistrar by passing the Application from its provider to
 * AppModule.providePushRegistrar. The call repeats on every get(), since no instance is held.
 */
package com.raltalor.purple.android.app.purple;

import android.app.Application;

import com.raltalor.purple.android.app.purple.push.PushRegistrar;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PushManagerFactory implements Factory<PushRegistrar> {
  private final Provider<Application> applicationProvider;

  public PushManagerFactory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public PushRegistrar get() {
    // A null registrar from the module is turned into a NullPointerException with this message.
    return Preconditions.checkNotNull(
        AppModule.providePushRegistrar(applicationProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static PushManagerFactory create(Provider<Application> applicationProvider) {
    return new PushManagerFactory(applicationProvider);
  }
}
