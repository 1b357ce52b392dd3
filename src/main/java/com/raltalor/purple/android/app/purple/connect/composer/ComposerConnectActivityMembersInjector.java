/*
 * Holds providers for the composer connect screen's dependencies and offers static setters that
 * write a dependency straight into a ComposerConnectActivity field. The constructor only stores
 * the eight providers. Each static method takes an already resolved value rather than a provider,
 * so a caller resolves the dependency first and then assigns it.
 */
package com.raltalor.purple.android.app.purple.connect.composer;

import android.arch.lifecycle.ViewModelProvider;

import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.purple.config.AppConfig;
import com.raltalor.purple.android.app.purple.status.AppStatusManager;
import com.raltalor.purple.android.app.purple.status.ResourceManager;
import com.raltalor.purple.android.app.tracking.TrackingManager;
import com.raltalor.purple.android.content.ContentManager;

import javax.inject.Provider;

public final class ComposerConnectActivityMembersInjector {
    private final Provider<de.psdev.asyncotto.EventBus> bus;
    private final Provider<ActionUrlManager> actionUrlManager;
    private final Provider<AppConfig> appConfig;
    private final Provider<TrackingManager> trackingManager;
    private final Provider<ResourceManager> statusRepository;
    private final Provider<ContentManager> contentManager;
    private final Provider<AppStatusManager> statusTracker;
    private final Provider<ViewModelProvider.Factory> viewModelFactory;

    /**
     * The parameter order differs from the field order: statusTracker comes second here, after
     * bus. A caller must pass the providers in this parameter order.
     */
    public ComposerConnectActivityMembersInjector(Provider<de.psdev.asyncotto.EventBus> bus,
            Provider<AppStatusManager> statusTracker,
            Provider<ActionUrlManager> actionUrlManager,
            Provider<AppConfig> appConfig,
            Provider<TrackingManager> trackingManager,
            Provider<ResourceManager> statusRepository,
            Provider<ContentManager> contentManager,
            Provider<ViewModelProvider.Factory> viewModelFactory) {
        this.bus = bus;
        this.statusTracker = statusTracker;
        this.actionUrlManager = actionUrlManager;
        this.appConfig = appConfig;
        this.trackingManager = trackingManager;
        this.statusRepository = statusRepository;
        this.contentManager = contentManager;
        this.viewModelFactory = viewModelFactory;
    }

    /**
     * Writes the field directly, so the activity's contentManager field must be visible in this
     * package.
     */
    public static void injectContentManager(ComposerConnectActivity instance, ContentManager contentManager) {
        instance.contentManager = contentManager;
    }

    /**
     * Replaces whatever factory the activity held before this call, so later view model lookups on
     * that activity use this factory.
     */
    public static void injectViewModelFactory(ComposerConnectActivity instance,
            ViewModelProvider.Factory viewModelFactory) {
        instance.viewModelFactory = viewModelFactory;
    }
}
