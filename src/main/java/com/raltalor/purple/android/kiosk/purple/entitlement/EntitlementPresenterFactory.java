/*
 * Dagger factory that builds EntitlementPresenter from ten providers. Nothing is resolved when the
 * factory is built. Each get() goes through create(), which asks every provider for its value in
 * constructor order and returns a new presenter. Two calls therefore yield two presenters unless
 * something around the factory caches the result.
 */
package com.raltalor.purple.android.kiosk.purple.entitlement;

import com.raltalor.purple.android.commons.ConnectivityMonitor;
import com.raltalor.purple.android.kiosk.DownloadManager;
import com.raltalor.purple.android.kiosk.KioskContext;
import com.raltalor.purple.android.kiosk.KioskEventBus;
import com.raltalor.purple.android.kiosk.KioskPersister;
import com.raltalor.purple.android.kiosk.entitlement.EntitlementManager;
import com.raltalor.purple.android.kiosk.purple.KioskConfig;
import com.raltalor.purple.android.kiosk.purple.KioskManagerImpl;
import com.raltalor.purple.android.kiosk.purple.LoginIntentFactory;

import dagger.internal.Factory;
import de.psdev.asyncotto.EventBus;

import javax.inject.Provider;

public final class EntitlementPresenterFactory implements Factory {
    private final Provider<EventBus> eventBusProvider;

    private final Provider<KioskConfig> kioskConfigProvider;

    /**
     * Typed as the EntitlementManager interface, so the presenter gets whatever implementation the
     * graph supplies.
     */
    private final Provider<EntitlementManager> entitlementManagerProvider;

    private final Provider<KioskPersister> kioskPersisterProvider;

    /**
     * Uses the concrete KioskManagerImpl type, matching the presenter constructor parameter.
     */
    private final Provider<com.raltalor.purple.android.kiosk.purple.KioskManagerImpl> kioskManagerImplProvider;

    private final Provider<ConnectivityMonitor> connectivityMonitorProvider;

    private final Provider<DownloadManager> downloadManagerProvider;

    private final Provider<KioskContext> kioskContextProvider;

    private final Provider<LoginIntentFactory> loginIntentFactoryProvider;

    private final Provider<KioskEventBus> kioskEventBusProvider;

    /**
     * Raw Factory method that returns the new presenter typed as Object, so callers must cast.
     */
    @Override
    public Object get() {
        return create();
    }

    /**
     * Only stores the providers; none of them is called until a presenter is requested.
     */
    public EntitlementPresenterFactory(final Provider<EventBus> eventBusProvider, final Provider<KioskConfig> kioskConfigProvider,
            final Provider<EntitlementManager> entitlementManagerProvider,
            final Provider<KioskPersister> kioskPersisterProvider,
            final Provider<com.raltalor.purple.android.kiosk.purple.KioskManagerImpl> kioskManagerImplProvider,
            final Provider<ConnectivityMonitor> connectivityMonitorProvider,
            final Provider<DownloadManager> downloadManagerProvider,
            final Provider<KioskContext> kioskContextProvider,
            final Provider<LoginIntentFactory> loginIntentFactoryProvider,
            final Provider<KioskEventBus> kioskEventBusProvider) {
        this.eventBusProvider = eventBusProvider;
        this.kioskConfigProvider = kioskConfigProvider;
        this.entitlementManagerProvider = entitlementManagerProvider;
        this.kioskPersisterProvider = kioskPersisterProvider;
        this.kioskManagerImplProvider = kioskManagerImplProvider;
        this.connectivityMonitorProvider = connectivityMonitorProvider;
        this.downloadManagerProvider = downloadManagerProvider;
        this.kioskContextProvider = kioskContextProvider;
        this.loginIntentFactoryProvider = loginIntentFactoryProvider;
        this.kioskEventBusProvider = kioskEventBusProvider;
    }

    /**
     * Provider order must match EntitlementPresenter's parameters: event bus, kiosk config,
     * entitlement manager, persister, kiosk manager, connectivity monitor, download manager, kiosk
     * context, login intent factory, kiosk event bus. Each provider is called once per presenter
     * built.
     */
    public EntitlementPresenter create() {
        return new EntitlementPresenter(eventBusProvider.get(), kioskConfigProvider.get(), entitlementManagerProvider.get(), kioskPersisterProvider.get(), kioskManagerImplProvider.get(), connectivityMonitorProvider.get(), downloadManagerProvider.get(), kioskContextProvider.get(), loginIntentFactoryProvider.get(), kioskEventBusProvider.get());
    }

    /**
     * Static counterpart of create() that takes the providers and returns a factory rather than a
     * presenter; it is equivalent to calling the constructor.
     */
    public static EntitlementPresenterFactory create(final Provider<EventBus> eventBusProvider,
            final Provider<KioskConfig> kioskConfigProvider,
            final Provider<EntitlementManager> entitlementManagerProvider,
            final Provider<KioskPersister> kioskPersisterProvider,
            final Provider<com.raltalor.purple.android.kiosk.purple.KioskManagerImpl> kioskManagerImplProvider,
            final Provider<ConnectivityMonitor> connectivityMonitorProvider,
            final Provider<DownloadManager> downloadManagerProvider,
            final Provider<KioskContext> kioskContextProvider,
            final Provider<LoginIntentFactory> loginIntentFactoryProvider,
            final Provider<KioskEventBus> kioskEventBusProvider) {
        return new EntitlementPresenterFactory(eventBusProvider, kioskConfigProvider, entitlementManagerProvider, kioskPersisterProvider, kioskManagerImplProvider, connectivityMonitorProvider, downloadManagerProvider, kioskContextProvider, loginIntentFactoryProvider, kioskEventBusProvider);
    }
}
