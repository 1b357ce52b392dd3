/*
 * Provides the Application as a Context through AppModule.provideContext. It fetches the
 * Application from its provider on every call and throws NullPointerException with a fixed message
 * if the result is null. get delegates to provideContext, and create wraps the constructor.
 */
package com.raltalor.purple.android.commons;

import android.app.Application;
import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationContextFactory implements Factory {

    private final Provider<Application> applicationProvider;

    public ApplicationContextFactory(Provider<Application> applicationProvider) {
        this.applicationProvider = applicationProvider;
    }

    @Override
    public Object get() {
        return provideContext();
    }

    public static ApplicationContextFactory create(Provider<Application> applicationProvider) {
        return new ApplicationContextFactory(applicationProvider);
    }

    public Context provideContext() {
        return Preconditions.checkNotNull(AppModule.provideContext(applicationProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }
}
