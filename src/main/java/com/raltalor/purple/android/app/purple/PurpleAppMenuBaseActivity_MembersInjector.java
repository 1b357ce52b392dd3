/*
 * Collects providers for the dependencies of a PurpleAppMenuBaseActivity. Its static methods store
 * a menu controller and a kiosk context into that activity's fields. The eight providers cover the
 * same six types held by the base activity's injector, plus the menu controller and the kiosk
 * context.
 */
package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.menu.MenuController;
import com.raltalor.purple.android.app.purple.config.AppConfig;
import com.raltalor.purple.android.app.purple.status.AppStatusManager;
import com.raltalor.purple.android.app.purple.status.ResourceManager;
import com.raltalor.purple.android.app.tracking.TrackingManager;
import com.raltalor.purple.android.kiosk.KioskContext;

import de.psdev.asyncotto.EventBus;

public final class PurpleAppMenuBaseActivity_MembersInjector {
    private final javax.inject.Provider<ActionUrlManager> actionUrlManagerProvider;
    private final javax.inject.Provider<AppConfig> appConfigurationManagerProvider;
    private final javax.inject.Provider<EventBus> eventBusProvider;
    private final javax.inject.Provider<KioskContext> kioskContextProvider;
    private final javax.inject.Provider<MenuController> menuManagerProvider;
    private final javax.inject.Provider<AppStatusManager> statusManagerProvider;
    private final javax.inject.Provider<ResourceManager> statusProvider;
    private final javax.inject.Provider<TrackingManager> trackingManagerProvider;

    /**
     * The constructor takes a different order from the field declarations: event bus, status
     * manager, action URL manager, config, tracking manager, statusProvider (which holds a
     * ResourceManager), menu controller, kiosk context.
     */
    public PurpleAppMenuBaseActivity_MembersInjector(javax.inject.Provider<EventBus> eventBusProvider, javax.inject.Provider<AppStatusManager> statusManagerProvider, javax.inject.Provider<ActionUrlManager> actionUrlManagerProvider, javax.inject.Provider<AppConfig> appConfigurationManagerProvider, javax.inject.Provider<TrackingManager> trackingManagerProvider, javax.inject.Provider<ResourceManager> statusProvider, javax.inject.Provider<MenuController> menuManagerProvider, javax.inject.Provider<KioskContext> kioskContextProvider) {
        this.eventBusProvider = eventBusProvider;
        this.statusManagerProvider = statusManagerProvider;
        this.actionUrlManagerProvider = actionUrlManagerProvider;
        this.appConfigurationManagerProvider = appConfigurationManagerProvider;
        this.trackingManagerProvider = trackingManagerProvider;
        this.statusProvider = statusProvider;
        this.menuManagerProvider = menuManagerProvider;
        this.kioskContextProvider = kioskContextProvider;
    }

    public static void injectMenuManager(PurpleAppMenuBaseActivity purpleAppMenuBaseActivity, MenuController menuController) {
        // The method is named for the menu manager, but the field it writes is appMenuManager.
        purpleAppMenuBaseActivity.appMenuManager = menuController;
    }

    public static void injectKioskContext(PurpleAppMenuBaseActivity purpleAppMenuBaseActivity, KioskContext kioskContext) {
        // Writes the field kioskManager, which holds a KioskContext despite its name.
        purpleAppMenuBaseActivity.kioskManager = kioskContext;
    }
}
