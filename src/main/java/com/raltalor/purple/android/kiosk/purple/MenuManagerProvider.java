/*
 * Hands out the MenuController owned by the KioskContext. Each get() takes the context from the
 * injected provider and delegates to KioskModule.provideMenuManager, and a null controller throws
 * NullPointerException.
 */
package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.app.menu.MenuController;
import com.raltalor.purple.android.kiosk.KioskContext;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MenuManagerProvider implements Factory<MenuController> {
    private final Provider<KioskContext> componentProvider;

    public MenuManagerProvider(Provider<KioskContext> componentProvider) {
        this.componentProvider = componentProvider;
    }

    @Override
    public MenuController get() {
        return provideMenuManager();
    }

    public MenuController provideMenuManager() {
        return Preconditions.checkNotNull(KioskModule.provideMenuManager(componentProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static MenuManagerProvider create(Provider<KioskContext> componentProvider) {
        return new MenuManagerProvider(componentProvider);
    }

    /**
     * Same lookup for callers that pass the KioskContext directly instead of a Provider; nothing
     * is created, and only the context's controller is returned.
     */
    public static MenuController provideInstance(KioskContext component) {
        return Preconditions.checkNotNull(KioskModule.provideMenuManager(component), "Cannot return null from a non-@Nullable @Provides method");
    }
}
