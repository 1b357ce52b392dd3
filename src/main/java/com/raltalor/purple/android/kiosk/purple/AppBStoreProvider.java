package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.app.store.SoftBookmarkStorage;
import com.raltalor.purple.android.kiosk.KioskContext;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Dagger factory for SoftBookmarkStorage. Each get() reads it from the KioskContext again, and a null result
 * throws NullPointerException.
 */
public final class AppBStoreProvider implements Factory<SoftBookmarkStorage> {
    private final Provider<KioskContext> componentProvider;

    public AppBStoreProvider(Provider<KioskContext> componentProvider) {
        this.componentProvider = componentProvider;
    }

    @Override
    public SoftBookmarkStorage get() {
        return provideAppBStore();
    }

    public SoftBookmarkStorage provideAppBStore() {
        return Preconditions.checkNotNull(KioskModule.provideAppBStore(componentProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static AppBStoreProvider create(Provider<KioskContext> componentProvider) {
        return new AppBStoreProvider(componentProvider);
    }

    /**
     * Static variant for callers that already hold a KioskContext, with the same null check.
     */
    public static SoftBookmarkStorage provideInstance(KioskContext component) {
        return Preconditions.checkNotNull(KioskModule.provideAppBStore(component), "Cannot return null from a non-@Nullable @Provides method");
    }
}
