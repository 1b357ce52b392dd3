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
public final class AppFProvider implements Factory<AppFiles> {
    private final Provider<KioskContext> componentProvider;

    public AppFProvider(Provider<KioskContext> componentProvider) {
        this.componentProvider = componentProvider;
    }

    @Override
    public AppFiles get() {
        return provideAppFManager();
    }

    public AppFiles provideAppFManager() {
        return Preconditions.checkNotNull(KioskModule.provideAppFManager(componentProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static AppFProvider create(Provider<KioskContext> componentProvider) {
        return new AppFProvider(componentProvider);
    }

    /**
     * Static variant that takes the KioskContext directly, with the same null check.
     */
    public static AppFiles provideInstance(KioskContext component) {
        return Preconditions.checkNotNull(KioskModule.provideAppFManager(component), "Cannot return null from a non-@Nullable @Provides method");
    }
}
