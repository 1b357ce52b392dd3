package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.menu.MenuController;
import com.raltalor.purple.android.app.purple.config.AppConfig;
import com.raltalor.purple.android.app.purple.status.AppStatusManager;
import com.raltalor.purple.android.app.purple.status.ResourceManager;
import com.raltalor.purple.android.app.tracking.TrackingManager;
import com.raltalor.purple.android.kiosk.KioskContext;

import de.psdev.asyncotto.EventBus;

/**
 * Only two activity fields are set here. injectMenuManager writes appMenuManager and
 * injectKioskContext writes kioskManager, each storing the argument as given.
 */
public final class PurpleAppMenuBaseActivity_MembersInjector {
    private final javax.a.a_2<ActionUrlManager> actionUrlManagerProvider;
    private final javax.a.a_2<AppConfig> appConfigurationManagerProvider;
    private final javax.a.a_2<EventBus> eventBusProvider;
    private final javax.a.a_2<KioskContext> kioskContextProvider;
    private final javax.a.a_2<MenuController> menuManagerProvider;
    private final javax.a.a_2<AppStatusManager> statusManagerProvider;
    private final javax.a.a_2<ResourceManager> statusProvider;
    private final javax.a.a_2<TrackingManager> trackingManagerProvider;

    /**
     * Arguments must come in this parameter order, which differs from the field declaration order:
     * event bus, status manager, action URL manager, app config, tracking manager, status, menu
     * manager, kiosk context.
     */
    public PurpleAppMenuBaseActivity_MembersInjector(javax.a.a_2<EventBus> eventBusProvider, javax.a.a_2<AppStatusManager> statusManagerProvider, javax.a.a_2<ActionUrlManager> actionUrlManagerProvider, javax.a.a_2<AppConfig> appConfigurationManagerProvider, javax.a.a_2<TrackingManager> trackingManagerProvider, javax.a.a_2<ResourceManager> statusProvider, javax.a.a_2<MenuController> menuManagerProvider, javax.a.a_2<KioskContext> kioskContextProvider) {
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
        purpleAppMenuBaseActivity.appMenuManager = menuController;
    }

    public static void injectKioskContext(PurpleAppMenuBaseActivity purpleAppMenuBaseActivity, KioskContext kioskContext) {
        purpleAppMenuBaseActivity.kioskManager = kioskContext;
    }
}
