package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.app.storage.BookmarkStorage;
import com.raltalor.purple.android.kiosk.KioskContext;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Forwards to the KioskContext on each get(). A null result is turned into a NullPointerException
 * rather than injected.
 */
public final class AppB2Provider implements Factory<BookmarkStorage> {
    private final Provider<KioskContext> componentProvider;

    public AppB2Provider(Provider<KioskContext> componentProvider) {
        this.componentProvider = componentProvider;
    }

    @Override
    public BookmarkStorage get() {
        return provideAppB2Manager();
    }

    public BookmarkStorage provideAppB2Manager() {
        return Preconditions.checkNotNull(KioskModule.provideAppB2Manager(componentProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static AppB2Provider create(Provider<KioskContext> componentProvider) {
        return new AppB2Provider(componentProvider);
    }
}
