/*
 * Looks up the SoftBookmarkStorage kept by the KioskContext via
 * KioskModule.provideSoftBookmarkStorage, whose only work is calling the context's getter. The
 * factory's get() and the static provideInstance run the same module call and null check. They
 * differ only in where the context comes from.
 */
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
public final class SoftBookmarkStorageProvider implements Factory<SoftBookmarkStorage> {
    /**
     * Dereferenced on every get(), so the context is resolved at each use and not when the factory
     * is built.
     */
    private final Provider<KioskContext> componentProvider;

    public SoftBookmarkStorageProvider(Provider<KioskContext> componentProvider) {
        this.componentProvider = componentProvider;
    }

    @Override
    public SoftBookmarkStorage get() {
        return provideSoftBookmarkStorage();
    }

    public SoftBookmarkStorage provideSoftBookmarkStorage() {
        return Preconditions.checkNotNull(KioskModule.provideSoftBookmarkStorage(componentProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static SoftBookmarkStorageProvider create(Provider<KioskContext> componentProvider) {
        return new SoftBookmarkStorageProvider(componentProvider);
    }

    public static SoftBookmarkStorage provideInstance(KioskContext component) {
        return Preconditions.checkNotNull(KioskModule.provideSoftBookmarkStorage(component), "Cannot return null from a non-@Nullable @Provides method");
    }
}
