package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.app.AppFManager;
import com.raltalor.purple.android.kiosk.KioskContext;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Dagger factory for AppFManager. It forwards to the KioskContext on every get(), and a null
 * result throws NullPointerException.
 */
public final class AppFProvider implements Factory<AppFManager> {
    private final Provider<KioskContext> componentProvider;

    public AppFProvider(Provider<KioskContext> componentProvider) {
        this.componentProvider = componentProvider;
    }

    @Override
    public AppFManager get() {
        return provideAppFManager();
    }

    public AppFManager provideAppFManager() {
        return Preconditions.checkNotNull(KioskModule.provideAppFManager(componentProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static AppFProvider create(Provider<KioskContext> componentProvider) {
        return new AppFProvider(componentProvider);
    }

    /**
     * Static variant that takes the KioskContext directly, with the same null check.
     */
    public static AppFManager provideInstance(KioskContext component) {
        return Preconditions.checkNotNull(KioskModule.provideAppFManager(component), "Cannot return null from a non-@Nullable @Provides method");
    }
}
