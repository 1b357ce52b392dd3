/*
 * Holds providers for a PurpleBaseActivity's event bus, status and resource managers, action URL
 * manager, config and tracking manager. It offers one static setter for each of those six activity
 * fields.
 */
package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.purple.config.AppConfig;
import com.raltalor.purple.android.app.purple.status.AppStatusManager;
import com.raltalor.purple.android.app.purple.status.ResourceManager;
import com.raltalor.purple.android.app.tracking.TrackingManager;

import de.psdev.asyncotto.EventBus;

/**
 * Each static inject method stores its argument in one activity field as given.
 */
public final class PurpleBaseActivity_MembersInjector {
    private final javax.inject.Provider<EventBus> eventBusProvider;
    private final javax.inject.Provider<ActionUrlManager> actionUrlManagerProvider;
    private final javax.inject.Provider<AppConfig> appConfigurationManagerProvider;
    private final javax.inject.Provider<AppStatusManager> statusManagerProvider;
    private final javax.inject.Provider<ResourceManager> resourceManagerProvider;
    private final javax.inject.Provider<TrackingManager> trackingManagerProvider;

    /**
     * The constructor order is event bus, status manager, action URL manager, config, tracking
     * manager, resource manager; the fields are declared in a different order.
     */
    public PurpleBaseActivity_MembersInjector(javax.inject.Provider<EventBus> eventBusProvider, javax.inject.Provider<AppStatusManager> statusManagerProvider, javax.inject.Provider<ActionUrlManager> actionUrlManagerProvider, javax.inject.Provider<AppConfig> appConfigurationManagerProvider, javax.inject.Provider<TrackingManager> trackingManagerProvider, javax.inject.Provider<ResourceManager> resourceManagerProvider) {
        this.eventBusProvider = eventBusProvider;
        this.statusManagerProvider = statusManagerProvider;
        this.actionUrlManagerProvider = actionUrlManagerProvider;
        this.appConfigurationManagerProvider = appConfigurationManagerProvider;
        this.trackingManagerProvider = trackingManagerProvider;
        this.resourceManagerProvider = resourceManagerProvider;
    }

    public static void injectEventBus(PurpleBaseActivity purpleBaseActivity, EventBus eventBus) {
        purpleBaseActivity.eventBus = eventBus;
    }

    public static void injectStatusManager(PurpleBaseActivity purpleBaseActivity, AppStatusManager appStatusManager) {
        // The activity field is appStatusManager, so search for that name when tracing this
        // dependency inside the activity.
        purpleBaseActivity.appStatusManager = appStatusManager;
    }

    public static void injectActionUrlManager(PurpleBaseActivity purpleBaseActivity, ActionUrlManager actionUrlManager) {
        purpleBaseActivity.actionUrlManager = actionUrlManager;
    }

    public static void injectAppConfigurationManager(PurpleBaseActivity purpleBaseActivity, AppConfig appConfig) {
        // The config arrives through injectAppConfigurationManager but is stored in the field
        // appConfig.
        purpleBaseActivity.appConfig = appConfig;
    }

    public static void injectTrackingManager(PurpleBaseActivity purpleBaseActivity, TrackingManager trackingManager) {
        purpleBaseActivity.trackingManager = trackingManager;
    }

    public static void injectResourceManager(PurpleBaseActivity purpleBaseActivity, ResourceManager resourceManager) {
        purpleBaseActivity.resourceManager = resourceManager;
    }
}
