/*
 * Provides the application's Resources through AppModule.provideResources, fetching the
 * Application from its provider on each call. A null result becomes a NullPointerException with a
 * fixed message. The instance provideResources and get both end in the static provideResources,
 * and create wraps the constructor.
 */
package com.raltalor.purple.android.commons;

import android.app.Application;
import android.content.res.Resources;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ResourcesFactory implements Factory {

    private final Provider<Application> applicationProvider;

    public ResourcesFactory(Provider<Application> applicationProvider) {
        this.applicationProvider = applicationProvider;
    }

    @Override
    public Object get() {
        return provideResources();
    }

    public Resources provideResources() {
        return provideResources(applicationProvider.get());
    }

    public static ResourcesFactory create(Provider<Application> applicationProvider) {
        return new ResourcesFactory(applicationProvider);
    }

    /**
     * A caller that already holds an Application can use this without a factory instance.
     */
    public static Resources provideResources(Application application) {
        return Preconditions.checkNotNull(AppModule.provideResources(application), "Cannot return null from a non-@Nullable @Provides method");
    }

}
