/*
 * Holds providers for the event bus, the tracking manager, ConnectSettings and the menu
 * controller, and offers a static helper that gives a DynamicContentFragment its menu controller.
 * The helper writes the fragment's package-private field directly, which works because both
 * classes share this package.
 */
package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.app.menu.MenuController;
import com.raltalor.purple.android.app.tracking.TrackingManager;

import javax.inject.Provider;

public final class DynamicContentFragmentInjector {
    private final Provider<de.psdev.asyncotto.EventBus> eventBusProvider;
    private final Provider<TrackingManager> trackerProvider;
    private final Provider<ConnectSettings> viewModelFactoryProvider;
    private final Provider<MenuController> menuControllerProvider;

    public DynamicContentFragmentInjector(Provider<de.psdev.asyncotto.EventBus> eventBusProvider,
            Provider<TrackingManager> trackerProvider,
            Provider<ConnectSettings> viewModelFactoryProvider,
            Provider<MenuController> menuControllerProvider) {
        this.eventBusProvider = eventBusProvider;
        this.trackerProvider = trackerProvider;
        this.viewModelFactoryProvider = viewModelFactoryProvider;
        this.menuControllerProvider = menuControllerProvider;
    }

    /**
     * Must run before the fragment's onStart, because onStart calls removeItem on this field.
     */
    public static void injectMenuController(DynamicContentFragment dynamicContentFragment, MenuController menuController) {
        dynamicContentFragment.menuController = menuController;
    }
}
