/*
 * Holds providers for a fragment's event bus, tracking manager and view-model factory. Its static
 * methods each write one of them into the matching public field of a PurpleAppBaseFragment.
 */
package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.app.tracking.TrackingManager;

import de.psdev.asyncotto.EventBus;

public final class PurpleAppBaseFragment_MembersInjector {
    private final javax.inject.Provider<EventBus> eventBusProvider;
    private final javax.inject.Provider<TrackingManager> trackingManagerProvider;
    private final javax.inject.Provider<ConnectSettings> viewModelFactoryProvider;

    public PurpleAppBaseFragment_MembersInjector(javax.inject.Provider<EventBus> eventBusProvider, javax.inject.Provider<TrackingManager> trackingManagerProvider, javax.inject.Provider<ConnectSettings> viewModelFactoryProvider) {
        this.eventBusProvider = eventBusProvider;
        this.trackingManagerProvider = trackingManagerProvider;
        this.viewModelFactoryProvider = viewModelFactoryProvider;
    }

    /**
     * eventBus has no checked getter, so if it is never injected it stays null without any error.
     */
    public static void injectEventBus(PurpleAppBaseFragment purpleAppBaseFragment, EventBus eventBus) {
        purpleAppBaseFragment.eventBus = eventBus;
    }

    /**
     * Until this runs, getTrackingManager throws; injectViewModelFactory plays the same role for
     * getViewModelFactory.
     */
    public static void injectTrackingManager(PurpleAppBaseFragment purpleAppBaseFragment, TrackingManager trackingManager) {
        purpleAppBaseFragment.trackingManager = trackingManager;
    }

    public static void injectViewModelFactory(PurpleAppBaseFragment purpleAppBaseFragment, ConnectSettings viewModelFactory) {
        purpleAppBaseFragment.viewModelFactory = viewModelFactory;
    }
}
