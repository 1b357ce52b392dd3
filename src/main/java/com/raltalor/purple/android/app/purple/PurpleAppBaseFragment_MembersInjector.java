package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.app.tracking.TrackingManager;

import de.psdev.asyncotto.EventBus;

/**
 * Each static inject method writes one public field of the fragment and stores the argument as
 * given, null included. The constructor keeps its three arguments in the order event bus, tracking
 * manager, view model factory.
 */
public final class PurpleAppBaseFragment_MembersInjector {
    private final javax.a.a_2<EventBus> eventBusProvider;
    private final javax.a.a_2<TrackingManager> trackingManagerProvider;
    private final javax.a.a_2<ConnectSettings> viewModelFactoryProvider;

    public PurpleAppBaseFragment_MembersInjector(javax.a.a_2<EventBus> eventBusProvider, javax.a.a_2<TrackingManager> trackingManagerProvider, javax.a.a_2<ConnectSettings> viewModelFactoryProvider) {
        this.eventBusProvider = eventBusProvider;
        this.trackingManagerProvider = trackingManagerProvider;
        this.viewModelFactoryProvider = viewModelFactoryProvider;
    }

    public static void injectEventBus(PurpleAppBaseFragment purpleAppBaseFragment, EventBus eventBus) {
        purpleAppBaseFragment.eventBus = eventBus;
    }

    public static void injectTrackingManager(PurpleAppBaseFragment purpleAppBaseFragment, TrackingManager trackingManager) {
        purpleAppBaseFragment.trackingManager = trackingManager;
    }

    public static void injectViewModelFactory(PurpleAppBaseFragment purpleAppBaseFragment, ConnectSettings connectSettings) {
        purpleAppBaseFragment.viewModelFactory = connectSettings;
    }
}
