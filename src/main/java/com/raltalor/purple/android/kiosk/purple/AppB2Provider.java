package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.app.storage.AppB2Manager;
import com.raltalor.purple.android.kiosk.KioskContext;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Forwards to the KioskContext on each get(). A null result is turned into a NullPointerException
 * rather than injected.
 */
public final class AppB2Provider implements Factory<AppB2Manager> {
    private final Provider<KioskContext> componentProvider;

    public AppB2Provider(Provider<KioskContext> componentProvider) {
        this.componentProvider = componentProvider;
    }

    @Override
    public AppB2Manager get() {
        return provideAppB2Manager();
    }

    public AppB2Manager provideAppB2Manager() {
        return Preconditions.checkNotNull(KioskModule.provideAppB2Manager(componentProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static AppB2Provider create(Provider<KioskContext> componentProvider) {
        return new AppB2Provider(componentProvider);
    }
}
