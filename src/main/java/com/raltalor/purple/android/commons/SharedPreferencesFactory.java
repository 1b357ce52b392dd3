/*
 * Provides the default SharedPreferences for a Context through AppModule.provideSharedPreferences,
 * fetching the Context from its provider on each call. A null result becomes a
 * NullPointerException with a fixed message. get delegates to provideSharedPreferences, and create
 * wraps the constructor.
 */
package com.raltalor.purple.android.commons;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SharedPreferencesFactory implements Factory {

    private final Provider<Context> contextProvider;

    @Override
    public Object get() {
        return provideSharedPreferences();
    }

    public SharedPreferencesFactory(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    public SharedPreferences provideSharedPreferences() {
        return Preconditions.checkNotNull(AppModule.provideSharedPreferences(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static SharedPreferencesFactory create(Provider<Context> contextProvider) {
        return new SharedPreferencesFactory(contextProvider);
    }

}
