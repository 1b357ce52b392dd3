/*
 * Hands out the AppFiles object that the KioskContext exposes, reading the context from the
 * injected provider each time. The factory's get() and the static provideInstance make the same
 * KioskModule call and null check. They differ only in whether the context comes from a Provider
 * or is passed in directly.
 */
package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.app.AppFiles;
import com.raltalor.purple.android.kiosk.KioskContext;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Dagger factory for AppFiles. It forwards to the KioskContext on every get(), and a null
 * result throws NullPointerException.
 */
public final class AppFilesProvider implements Factory<AppFiles> {
    private final Provider<KioskContext> componentProvider;

    public AppFilesProvider(Provider<KioskContext> componentProvider) {
        this.componentProvider = componentProvider;
    }

    @Override
    public AppFiles get() {
        return provideAppFiles();
    }

    public AppFiles provideAppFiles() {
        return Preconditions.checkNotNull(KioskModule.provideAppFiles(componentProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static AppFilesProvider create(Provider<KioskContext> componentProvider) {
        return new AppFilesProvider(componentProvider);
    }

    /**
     * Needs no factory object, because the caller supplies the context itself.
     */
    public static AppFiles provideInstance(KioskContext component) {
        return Preconditions.checkNotNull(KioskModule.provideAppFiles(component), "Cannot return null from a non-@Nullable @Provides method");
    }
}
