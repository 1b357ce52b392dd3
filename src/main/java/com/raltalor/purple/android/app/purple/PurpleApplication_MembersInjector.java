/*
 * Keeps providers for twelve application dependencies and offers one static method per
 * PurpleApplication field. Seven methods store a Provider itself, so the application gets config,
 * identity, status, resource and presenter managers, the access checker and the push manager by
 * calling get() later. Five store ready objects: the kiosk context, download notification manager,
 * action URL handler, push registrar and initialization manager. Each method only assigns its
 * field.
 */
package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.app.ContentAccessChecker;
import com.raltalor.purple.android.app.IdentityManager;
import com.raltalor.purple.android.app.purple.config.AppConfig;
import com.raltalor.purple.android.app.purple.initialization.AppInitializationManager;
import com.raltalor.purple.android.app.purple.push.PushRegistrar;
import com.raltalor.purple.android.app.purple.status.AppStatusManager;
import com.raltalor.purple.android.app.purple.status.ResourceManager;
import com.raltalor.purple.android.app.push.PushManager;
import com.raltalor.purple.android.kiosk.KioskContext;
import com.raltalor.purple.android.presenter.PresenterManager;

/**
 * Each field is named for the type it holds: identityManagerProvider holds IdentityManager and
 * accessCheckerProvider holds ContentAccessChecker.
 */
public final class PurpleApplication_MembersInjector {
    private final javax.inject.Provider<IdentityManager> identityManagerProvider;
    private final javax.inject.Provider<ContentAccessChecker> accessCheckerProvider;
    private final javax.inject.Provider<AppConfig> appConfigurationManagerProvider;
    private final javax.inject.Provider<AppInitializationManager> appInitializationManagerProvider;
    private final javax.inject.Provider<DownloadNotificationManager> downloadNotificationManagerProvider;
    private final javax.inject.Provider<PurpleActionUrlHandler> actionUrlHandlerProvider;
    private final javax.inject.Provider<KioskContext> kioskContextProvider;
    private final javax.inject.Provider<PresenterManager> presenterManagerProvider;
    private final javax.inject.Provider<PushManager> pushManagerProvider;
    private final javax.inject.Provider<PushRegistrar> pushRegistrarProvider;
    private final javax.inject.Provider<ResourceManager> resourceManagerProvider;
    /**
     * The twelve provider fields match the twelve inject methods one to one.
     */
    private final javax.inject.Provider<AppStatusManager> statusManagerProvider;

    /**
     * Parameters come in this order, not the field declaration order: config, identity manager, status
     * manager, resource manager, presenter manager, access checker, push manager, kiosk context, download
     * notification manager, action URL handler, push registrar, initialization manager.
     */
    public PurpleApplication_MembersInjector(javax.inject.Provider<AppConfig> appConfigurationManagerProvider, javax.inject.Provider<IdentityManager> identityManagerProvider, javax.inject.Provider<AppStatusManager> statusManagerProvider, javax.inject.Provider<ResourceManager> resourceManagerProvider, javax.inject.Provider<PresenterManager> presenterManagerProvider, javax.inject.Provider<ContentAccessChecker> accessCheckerProvider, javax.inject.Provider<PushManager> pushManagerProvider, javax.inject.Provider<KioskContext> kioskContextProvider, javax.inject.Provider<DownloadNotificationManager> downloadNotificationManagerProvider, javax.inject.Provider<PurpleActionUrlHandler> actionUrlHandlerProvider, javax.inject.Provider<PushRegistrar> pushRegistrarProvider, javax.inject.Provider<AppInitializationManager> appInitializationManagerProvider) {
        this.appConfigurationManagerProvider = appConfigurationManagerProvider;
        this.identityManagerProvider = identityManagerProvider;
        this.statusManagerProvider = statusManagerProvider;
        this.resourceManagerProvider = resourceManagerProvider;
        this.presenterManagerProvider = presenterManagerProvider;
        this.accessCheckerProvider = accessCheckerProvider;
        this.pushManagerProvider = pushManagerProvider;
        this.kioskContextProvider = kioskContextProvider;
        this.downloadNotificationManagerProvider = downloadNotificationManagerProvider;
        this.actionUrlHandlerProvider = actionUrlHandlerProvider;
        this.pushRegistrarProvider = pushRegistrarProvider;
        this.appInitializationManagerProvider = appInitializationManagerProvider;
    }

    /**
     * The application receives the provider, not an AppConfig, so nothing is resolved until it
     * calls get().
     */
    public static void injectConfigProvider(PurpleApplication purpleApplication, javax.inject.Provider<AppConfig> provider) {
        purpleApplication.configProvider = provider;
    }

    /**
     * Whether each get() returns one shared IdentityManager or a new one is decided by the
     * provider passed in, not here.
     */
    public static void injectIdentityManagerProvider(PurpleApplication purpleApplication, javax.inject.Provider<IdentityManager> provider) {
        purpleApplication.identityManagerProvider = provider;
    }

    /**
     * Stored as a provider, so the application resolves AppStatusManager at the point where it
     * calls get().
     */
    public static void injectStatusManagerProvider(PurpleApplication purpleApplication, javax.inject.Provider<AppStatusManager> provider) {
        purpleApplication.statusManagerProvider = provider;
    }

    public static void injectResourceManagerProvider(PurpleApplication purpleApplication, javax.inject.Provider<ResourceManager> provider) {
        purpleApplication.resourceManagerProvider = provider;
    }

    public static void injectPresenterManagerProvider(PurpleApplication purpleApplication, javax.inject.Provider<PresenterManager> provider) {
        purpleApplication.presenterManagerProvider = provider;
    }

    /**
     * If this provider yields a DelegatingActionHandler, its URL checks answer false until
     * setDelegate is called on it.
     */
    public static void injectAccessCheckerProvider(PurpleApplication purpleApplication, javax.inject.Provider<ContentAccessChecker> provider) {
        purpleApplication.accessCheckerProvider = provider;
    }

    /**
     * This is the last of the seven provider-valued setters.
     */
    public static void injectPushManagerProvider(PurpleApplication purpleApplication, javax.inject.Provider<PushManager> provider) {
        purpleApplication.pushManagerProvider = provider;
    }

    /**
     * From here on values are assigned directly rather than as providers, so they must already
     * exist when injection runs.
     */
    public static void injectKioskContext(PurpleApplication purpleApplication, KioskContext kioskContext) {
        purpleApplication.kioskContext = kioskContext;
    }

    public static void injectDownloadNotificationManager(PurpleApplication purpleApplication, DownloadNotificationManager downloadNotificationManager) {
        purpleApplication.downloadNotificationManager = downloadNotificationManager;
    }

    public static void injectActionUrlHandler(PurpleApplication purpleApplication, PurpleActionUrlHandler actionUrlHandler) {
        purpleApplication.actionUrlHandler = actionUrlHandler;
    }

    public static void injectPushRegistrar(PurpleApplication purpleApplication, PushRegistrar pushRegistrar) {
        purpleApplication.pushRegistrar = pushRegistrar;
    }

    /**
     * Writes the field initializationManager, whose name differs from the method's.
     */
    public static void injectInitializationManager(PurpleApplication purpleApplication, AppInitializationManager appInitializationManager) {
        purpleApplication.initializationManager = appInitializationManager;
    }
}
