/*
 * Application entry point that prepares process-wide services around dependency injection.
 * onCreate first sets up crash reporting, a global RxJava error handler and the progress
 * formatter, then builds the component and injects the fields below before calling super. Then, on
 * an IO thread, the content package store is initialized and the local, remote and modules
 * initialization groups are registered in that order and started. It also opens content for other
 * code, and starts the presenter only after an asynchronous access check grants access.
 */
package com.raltalor.purple.android.app.purple;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.raltalor.purple.android.app.ContentAccessChecker;
import com.raltalor.purple.android.app.IdentityManager;
import com.raltalor.purple.android.app.TransitionType;
import com.raltalor.purple.android.app.purple.config.AppConfig;
import com.raltalor.purple.android.app.purple.initialization.AppInitializationManager;
import com.raltalor.purple.android.app.purple.initialization.InitializationGroup;
import com.raltalor.purple.android.app.purple.presenter.PurplePresenterActivity;
import com.raltalor.purple.android.app.purple.push.PushRegistrar;
import com.raltalor.purple.android.app.purple.status.AppStatusManager;
import com.raltalor.purple.android.app.purple.status.ResourceManager;
import com.raltalor.purple.android.app.push.PushManager;
import com.raltalor.purple.android.commons.utils.ActivityUtils;
import com.raltalor.purple.android.commons.utils.DownloadProgressFormatter;
import com.raltalor.purple.android.content.manager.ContentPackageStore;
import com.raltalor.purple.android.kiosk.KioskContext;
import com.raltalor.purple.android.kiosk.KioskHost;
import com.raltalor.purple.android.presenter.PresenterManager;

import java.io.IOException;

import javax.inject.Provider;

import io.reactivex.Completable;
import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import net.hockeyapp.android.metrics.MetricsManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Main {@link Application} class; sets up crash reporting, Rx error handling and the app initialization.
 */
public class PurpleApplication extends Application implements ProviderHolder, KioskHost {

    private static final Logger log = LoggerFactory.getLogger(PurpleApplication.class);

    /**
     * This field and the others below it are read only after appComponent.inject runs in onCreate.
     */
    Provider<AppConfig> configProvider;

    Provider<IdentityManager> identityManagerProvider;

    Provider<AppStatusManager> statusManagerProvider;

    Provider<ResourceManager> resourceManagerProvider;

    Provider<PresenterManager> presenterManagerProvider;

    KioskContext kioskContext;

    Provider<ContentAccessChecker> accessCheckerProvider;

    DownloadNotificationManager downloadNotificationManager;

    PurpleActionUrlHandler actionUrlHandler;

    Provider<PushManager> pushManagerProvider;

    PushRegistrar pushRegistrar;

    AppInitializationManager initializationManager;

    /**
     * Passed to the crash manager in configureHockeyApp; it holds a reference to this application.
     */
    private final CrashDescriptionProvider crashDescriptionProvider = new CrashDescriptionProvider(this);

    private PurpleApplicationComponent appComponent;

    @Override
    protected void attachBaseContext(final Context base) {
        super.attachBaseContext(base);
        // MultiDex.install must run here, before onCreate or any code loads classes from the
        // secondary dex files.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        // Crash reporting is set up first, so failures in the steps below can be reported.
        configureHockeyApp(this);
        // Installed before any Rx chain in the process starts, including the initialization chain
        // below.
        setupRxErrorHandler();
        DownloadProgressFormatter.init(this);
        log.warn("Creating purple app with version: {} ({})", getString(R.string.purplekit_version), getString(R.string.purplekit_scm_version));
        // The component is built and injected before super.onCreate and before the initialization
        // lambda reads the injected fields.
        appComponent = AppComponentBuilder.builder().bindApplication(this).build();
        appComponent.inject(this);
        super.onCreate();
        // subscribeOn puts the whole chain, including the store's initialize, on the IO scheduler,
        // off the main thread; observeOn keeps the follow-up action on IO as well.
        ContentPackageStore.getInstance(this)
                .initialize()
                .observeOn(Schedulers.io())
                .andThen(Completable.fromAction(() -> {
                    final InitializationGroup localGroup = new InitializationGroup("local");
                    localGroup.add(new CalligraphyInitializer());
                    localGroup.add(new WebViewDebugInitializer(this));
                    localGroup.add(new RemoteConfigInitializer(identityManagerProvider));
                    // Groups are added in the order local, remote, modules, and
                    // initializationManager.initialize() runs only after all three are added.
                    initializationManager.addGroup(localGroup);
                    final InitializationGroup remoteGroup = new InitializationGroup("remote");
                    remoteGroup.add(new AppStatusInitializer(statusManagerProvider));
                    remoteGroup.add(new DynamicConfigInitializer(statusManagerProvider, configProvider));
                    remoteGroup.add(new ResourceInitializer(resourceManagerProvider));
                    initializationManager.addGroup(remoteGroup);
                    final InitializationGroup modulesGroup = new InitializationGroup("modules");
                    modulesGroup.add(new PushListenerInitializer(pushManagerProvider, pushRegistrar));
                    modulesGroup.add(new KioskInitializer(kioskContext));
                    modulesGroup.add(new PresenterInitializer(this, presenterManagerProvider));
                    initializationManager.addGroup(modulesGroup);
                    initializationManager.initialize();
                }))
                .subscribeOn(Schedulers.io())
                .subscribe(() -> log.debug("App initialization finished"), throwable -> {
                    // A failure is logged and then rethrown from the error callback rather than
                    // swallowed.
                    log.warn("Could not initialize application: {}", throwable.getMessage(), throwable);
                    throw new RuntimeException("Could not initialize application", throwable);
                });
    }

    @Override
    public void onLowMemory() {
        log.info("onLowMemory");
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        log.info("onTrimMemory[level={}]", level);
        super.onTrimMemory(level);
    }

    @Override
    public KioskContext getKioskContext() {
        return kioskContext;
    }

    @Override
    public void openContent(Activity immediateHost, String contentId, Integer articleId, String anchorId, Bundle extras, TransitionType transitionType) {
        // A new checker is taken from the provider on each call.
        ContentAccessChecker accessChecker = accessCheckerProvider.get();
        // The check is asynchronous; the result callbacks run on whatever thread canHandleUrl
        // emits on.
        accessChecker.canHandleUrl(contentId).subscribe(
                hasAccess -> {
                    if (hasAccess) {
                        // The intent is built with the application context but started from
                        // immediateHost, so the requested transition applies to that activity.
                        Intent intent = PurplePresenterActivity.createIntent(PurpleApplication.this, contentId, articleId, anchorId, extras, transitionType);
                        ActivityUtils.startActivityWithTransition(immediateHost, intent, transitionType);
                    } else {
                        // On denied access nothing opens; the checker is told about the content id
                        // instead.
                        accessChecker.notifyEvent(contentId);
                    }
                },
                throwable -> log.warn("Error while checking for access to open content with id {}:", contentId, throwable)
        );
    }

    @Override
    public PurpleApplicationComponent getProvider() {
        return appComponent;
    }

    /**
     * Configures the HockeyApp integration if enabled and possible.
     */
    private void configureHockeyApp(PurpleApplication application) {
        Resources resources = application.getResources();
        // Registration needs both the resource flag and a non-empty key; a missing key only logs a
        // warning.
        if (resources.getBoolean(R.bool.reporting_hockey_enabled)) {
            String appIdentifier = resources.getString(R.string.reporting_hockey_api_key);
            if (!TextUtils.isEmpty(appIdentifier)) {
                log.warn("Hockey crash reporting enabled");
                // crashDescriptionProvider is already set here, because field initializers run at
                // construction, before onCreate.
                net.hockeyapp.android.CrashManager.register(application, appIdentifier, crashDescriptionProvider);
                MetricsManager.register(application, appIdentifier);
            } else {
                log.warn("Hockey is enabled but no valid app identifier is configured");
            }
        }
    }

    private void setupRxErrorHandler() {
        RxJavaPlugins.setErrorHandler(throwable -> {
            // Unwraps an UndeliverableException once, so the checks below test the real cause.
            if (throwable instanceof UndeliverableException) {
                throwable = throwable.getCause();
            }
            log.warn("Undeliverable exception received, not sure what to do", throwable);
            // IOException and InterruptedException are dropped after logging;
            // NullPointerException, IllegalArgumentException and IllegalStateException go to the
            // current thread's uncaught exception handler; any other type is only logged. E.g. an
            // UndeliverableException wrapping an IOException is logged and ignored.
            if (throwable instanceof IOException || throwable instanceof InterruptedException) {
                // ignored
            } else if (throwable instanceof NullPointerException || throwable instanceof IllegalArgumentException) {
                // On Android, forwarding to the uncaught exception handler normally ends the
                // process.
                Thread.currentThread().getUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
            } else if (throwable instanceof IllegalStateException) {
                Thread.currentThread().getUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
            }
        });
    }
}
