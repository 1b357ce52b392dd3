package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.purple.config.AppConfig;
import com.raltalor.purple.android.app.purple.status.AppStatusManager;
import com.raltalor.purple.android.app.purple.status.ResourceManager;
import com.raltalor.purple.android.app.tracking.TrackingManager;

import de.psdev.asyncotto.EventBus;

/**
 * Each static inject method stores its argument in one activity field as given. Several target
 * names differ from the argument type, so check the method rather than guessing from the field
 * name.
 */
public final class PurpleBaseActivity_MembersInjector {
    private final javax.inject.Provider<EventBus> eventBusProvider;
    private final javax.inject.Provider<ActionUrlManager> actionUrlManagerProvider;
    private final javax.inject.Provider<AppConfig> appConfigurationManagerProvider;
    private final javax.inject.Provider<AppStatusManager> statusManagerProvider;
    private final javax.inject.Provider<ResourceManager> statusProvider;
    private final javax.inject.Provider<TrackingManager> trackingManagerProvider;

    public PurpleBaseActivity_MembersInjector(javax.inject.Provider<EventBus> eventBusProvider, javax.inject.Provider<AppStatusManager> statusManagerProvider, javax.inject.Provider<ActionUrlManager> actionUrlManagerProvider, javax.inject.Provider<AppConfig> appConfigurationManagerProvider, javax.inject.Provider<TrackingManager> trackingManagerProvider, javax.inject.Provider<ResourceManager> statusProvider) {
        this.eventBusProvider = eventBusProvider;
        this.statusManagerProvider = statusManagerProvider;
        this.actionUrlManagerProvider = actionUrlManagerProvider;
        this.appConfigurationManagerProvider = appConfigurationManagerProvider;
        this.trackingManagerProvider = trackingManagerProvider;
        this.statusProvider = statusProvider;
    }

    /**
     * The EventBus is stored in the field named analytics.
     */
    public static void injectAnalytics(PurpleBaseActivity purpleBaseActivity, EventBus eventBus) {
        purpleBaseActivity.analytics = eventBus;
    }

    /**
     * The AppStatusManager is stored in the field named appStatus.
     */
    public static void injectStatusManager(PurpleBaseActivity purpleBaseActivity, AppStatusManager appStatusManager) {
        purpleBaseActivity.appStatus = appStatusManager;
    }

    public static void injectActionUrlManager(PurpleBaseActivity purpleBaseActivity, ActionUrlManager actionUrlManager) {
        purpleBaseActivity.actionUrlManager = actionUrlManager;
    }

    public static void injectAppConfigurationManager(PurpleBaseActivity purpleBaseActivity, AppConfig appConfig) {
        purpleBaseActivity.appConfig = appConfig;
    }

    public static void injectTrackingManager(PurpleBaseActivity purpleBaseActivity, TrackingManager trackingManager) {
        purpleBaseActivity.trackingManager = trackingManager;
    }

    /**
     * The ResourceManager is stored in the field named statusHandler, next to appStatus set above.
     */
    public static void injectStatusProvider(PurpleBaseActivity purpleBaseActivity, ResourceManager resourceManager) {
        purpleBaseActivity.statusHandler = resourceManager;
    }
}
