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
 * Field names and held types do not match one to one. appProvider holds IdentityManager and
 * appLifecycleProvider holds ContentAccessChecker, so go by the type when wiring.
 */
public final class PurpleApplication_MembersInjector {
    private final javax.inject.Provider<IdentityManager> appProvider;
    private final javax.inject.Provider<ContentAccessChecker> appLifecycleProvider;
    private final javax.inject.Provider<AppConfig> appConfigurationManagerProvider;
    private final javax.inject.Provider<AppInitializationManager> appInitializationManagerProvider;
    private final javax.inject.Provider<DownloadNotificationManager> downloadNotificationManagerProvider;
    private final javax.inject.Provider<PurpleActionUrlHandler> actionUrlHandlerProvider;
    private final javax.inject.Provider<KioskContext> kioskContextProvider;
    private final javax.inject.Provider<PresenterManager> presenterManagerProvider;
    private final javax.inject.Provider<PushManager> pushManagerProvider;
    private final javax.inject.Provider<PushRegistrar> pushProvider;
    private final javax.inject.Provider<ResourceManager> statusProvider;
    private final javax.inject.Provider<AppStatusManager> statusManagerProvider;

    /**
     * Parameters come in this order, not the field declaration order: config, appProvider, status
     * manager, status, presenter manager, appLifecycle, push manager, kiosk context, download
     * notification manager, action URL handler, push, initialization manager.
     */
    public PurpleApplication_MembersInjector(javax.inject.Provider<AppConfig> appConfigurationManagerProvider, javax.inject.Provider<IdentityManager> appProvider, javax.inject.Provider<AppStatusManager> statusManagerProvider, javax.inject.Provider<ResourceManager> statusProvider, javax.inject.Provider<PresenterManager> presenterManagerProvider, javax.inject.Provider<ContentAccessChecker> appLifecycleProvider, javax.inject.Provider<PushManager> pushManagerProvider, javax.inject.Provider<KioskContext> kioskContextProvider, javax.inject.Provider<DownloadNotificationManager> downloadNotificationManagerProvider, javax.inject.Provider<PurpleActionUrlHandler> actionUrlHandlerProvider, javax.inject.Provider<PushRegistrar> pushProvider, javax.inject.Provider<AppInitializationManager> appInitializationManagerProvider) {
        this.appConfigurationManagerProvider = appConfigurationManagerProvider;
        this.appProvider = appProvider;
        this.statusManagerProvider = statusManagerProvider;
        this.statusProvider = statusProvider;
        this.presenterManagerProvider = presenterManagerProvider;
        this.appLifecycleProvider = appLifecycleProvider;
        this.pushManagerProvider = pushManagerProvider;
        this.kioskContextProvider = kioskContextProvider;
        this.downloadNotificationManagerProvider = downloadNotificationManagerProvider;
        this.actionUrlHandlerProvider = actionUrlHandlerProvider;
        this.pushProvider = pushProvider;
        this.appInitializationManagerProvider = appInitializationManagerProvider;
    }

    /**
     * The first six inject methods store the holder itself rather than a value taken from it. The
     * application reads from the holder only when it asks for one.
     */
    public static void injectConfigProvider(PurpleApplication purpleApplication, javax.inject.Provider<AppConfig> provider) {
        purpleApplication.configProvider = provider;
    }

    public static void injectContentManagerProvider(PurpleApplication purpleApplication, javax.inject.Provider<IdentityManager> provider) {
        purpleApplication.contentManagerProvider = provider;
    }

    public static void injectStatusManagerProvider(PurpleApplication purpleApplication, javax.inject.Provider<AppStatusManager> provider) {
        purpleApplication.statusManagerProvider = provider;
    }

    public static void injectStatusReporterProvider(PurpleApplication purpleApplication, javax.inject.Provider<ResourceManager> provider) {
        purpleApplication.statusReporterProvider = provider;
    }

    public static void injectPresenterManagerProvider(PurpleApplication purpleApplication, javax.inject.Provider<PresenterManager> provider) {
        purpleApplication.presenterManagerProvider = provider;
    }

    public static void injectAccessCheckerProvider(PurpleApplication purpleApplication, javax.inject.Provider<ContentAccessChecker> provider) {
        purpleApplication.accessCheckerProvider = provider;
    }

    public static void injectPushManagerProvider(PurpleApplication purpleApplication, javax.inject.Provider<PushManager> provider) {
        purpleApplication.pushManagerProvider = provider;
    }

    /**
     * From here on a single instance is stored instead of a holder.
     */
    public static void injectKioskManager(PurpleApplication purpleApplication, KioskContext kioskContext) {
        purpleApplication.kioskManager = kioskContext;
    }

    /**
     * The DownloadNotificationManager is stored in the field named startupTask.
     */
    public static void injectStartupTask(PurpleApplication purpleApplication, DownloadNotificationManager downloadNotificationManager) {
        purpleApplication.startupTask = downloadNotificationManager;
    }

    /**
     * The PurpleActionUrlHandler is stored in the field named moduleLoader.
     */
    public static void injectModuleLoader(PurpleApplication purpleApplication, PurpleActionUrlHandler moduleLoader) {
        purpleApplication.moduleLoader = moduleLoader;
    }

    public static void injectPushRegistrar(PurpleApplication purpleApplication, PushRegistrar pushRegistrar) {
        purpleApplication.pushRegistrar = pushRegistrar;
    }

    public static void injectInitializationManager(PurpleApplication purpleApplication, AppInitializationManager appInitializationManager) {
        purpleApplication.initializationManager = appInitializationManager;
    }
}
