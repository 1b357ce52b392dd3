/*
 * Dagger factory for BookmarkStorage. It gets the object from KioskModule.provideBookmarkStorage,
 * passing the KioskContext taken from the injected provider.
 */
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
public final class BookmarkStorageProvider implements Factory<BookmarkStorage> {
    private final Provider<KioskContext> componentProvider;

    public BookmarkStorageProvider(Provider<KioskContext> componentProvider) {
        this.componentProvider = componentProvider;
    }

    @Override
    public BookmarkStorage get() {
        return provideBookmarkStorage();
    }

    public BookmarkStorage provideBookmarkStorage() {
        // Asks the provider for the KioskContext on every call, so this factory caches nothing
        // itself.
        return Preconditions.checkNotNull(KioskModule.provideBookmarkStorage(componentProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Static entry point that Dagger's generated code uses to build the factory.
     */
    public static BookmarkStorageProvider create(Provider<KioskContext> componentProvider) {
        return new BookmarkStorageProvider(componentProvider);
    }
}
