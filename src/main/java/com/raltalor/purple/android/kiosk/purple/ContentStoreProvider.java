/*
 * Returns the ContentManager kept by the KioskContext, looked up through
 * KioskModule.provideContentStore on every get(). A null ContentManager throws
 * NullPointerException with the @Provides message instead of reaching the injection site.
 */
package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.content.ContentManager;
import com.raltalor.purple.android.kiosk.KioskContext;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ContentStoreProvider implements Factory<ContentManager> {
    private final Provider<KioskContext> componentProvider;

    public ContentStoreProvider(Provider<KioskContext> componentProvider) {
        this.componentProvider = componentProvider;
    }

    @Override
    public ContentManager get() {
        return provideContentStore();
    }

    public ContentManager provideContentStore() {
        return Preconditions.checkNotNull(KioskModule.provideContentStore(componentProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static ContentStoreProvider create(Provider<KioskContext> componentProvider) {
        return new ContentStoreProvider(componentProvider);
    }

    /**
     * Static variant for callers that already hold the KioskContext; it makes the same module call
     * and null check without a Provider.
     */
    public static ContentManager provideInstance(KioskContext component) {
        return Preconditions.checkNotNull(KioskModule.provideContentStore(component), "Cannot return null from a non-@Nullable @Provides method");
    }
}
