/*
 * Dagger factory that obtains an EntitlementService from
 * EntitlementModule.provideEntitlementService, passing the same ten dependencies that
 * EntitlementPresenter takes. Providers are only stored at construction. Each get() runs
 * provide(), which resolves every provider in order, lets the module build the service and rejects
 * a null result. Whether the module returns a fresh service on each call is up to the module
 * method.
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
import dagger.internal.Preconditions;
import de.psdev.asyncotto.EventBus;

import javax.inject.Provider;

public final class EntitlementServiceFactory implements Factory {
    /**
     * Module instance whose provide method does the actual construction. It must be non-null,
     * since provide() calls it without a check.
     */
    private final EntitlementModule module;

    private final Provider<EventBus> eventBusProvider;

    private final Provider<KioskConfig> kioskConfigProvider;

    /**
     * Interface-typed, so the service receives whichever EntitlementManager the graph binds.
     */
    private final Provider<EntitlementManager> entitlementManagerProvider;

    private final Provider<KioskPersister> kioskPersisterProvider;

    private final Provider<com.raltalor.purple.android.kiosk.purple.KioskManagerImpl> kioskManagerImplProvider;

    private final Provider<ConnectivityMonitor> connectivityMonitorProvider;

    private final Provider<DownloadManager> downloadManagerProvider;

    private final Provider<KioskContext> kioskContextProvider;

    private final Provider<LoginIntentFactory> loginIntentFactoryProvider;

    private final Provider<KioskEventBus> kioskEventBusProvider;

    /**
     * Raw Factory entry point that returns the service typed as Object.
     */
    @Override
    public Object get() {
        return provide();
    }

    /**
     * The module comes first, then the providers in the order the module method receives them.
     */
    public EntitlementServiceFactory(final EntitlementModule module, final Provider<EventBus> eventBusProvider,
            final Provider<KioskConfig> kioskConfigProvider, final Provider<EntitlementManager> entitlementManagerProvider,
            final Provider<KioskPersister> kioskPersisterProvider,
            final Provider<com.raltalor.purple.android.kiosk.purple.KioskManagerImpl> kioskManagerImplProvider,
            final Provider<ConnectivityMonitor> connectivityMonitorProvider,
            final Provider<DownloadManager> downloadManagerProvider,
            final Provider<KioskContext> kioskContextProvider,
            final Provider<LoginIntentFactory> loginIntentFactoryProvider,
            final Provider<KioskEventBus> kioskEventBusProvider) {
        this.module = module;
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

    public EntitlementService provide() {
        // Preconditions.checkNotNull throws NullPointerException with the given message if the
        // module returns null, so a null service fails here rather than where it is used. Provider
        // order must match the module method's parameters: event bus, kiosk config, entitlement
        // manager, persister, kiosk manager, connectivity monitor, download manager, kiosk
        // context, login intent factory, kiosk event bus.
        return Preconditions.checkNotNull(module.provideEntitlementService(eventBusProvider.get(), kioskConfigProvider.get(), entitlementManagerProvider.get(), kioskPersisterProvider.get(), kioskManagerImplProvider.get(), connectivityMonitorProvider.get(), downloadManagerProvider.get(), kioskContextProvider.get(), loginIntentFactoryProvider.get(), kioskEventBusProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Static helper equivalent to the constructor; it builds a factory, not a service, and
     * resolves no provider.
     */
    public static EntitlementServiceFactory create(final EntitlementModule module, final Provider<EventBus> eventBusProvider,
            final Provider<KioskConfig> kioskConfigProvider, final Provider<EntitlementManager> entitlementManagerProvider,
            final Provider<KioskPersister> kioskPersisterProvider,
            final Provider<com.raltalor.purple.android.kiosk.purple.KioskManagerImpl> kioskManagerImplProvider,
            final Provider<ConnectivityMonitor> connectivityMonitorProvider,
            final Provider<DownloadManager> downloadManagerProvider,
            final Provider<KioskContext> kioskContextProvider,
            final Provider<LoginIntentFactory> loginIntentFactoryProvider,
            final Provider<KioskEventBus> kioskEventBusProvider) {
        return new EntitlementServiceFactory(module, eventBusProvider, kioskConfigProvider, entitlementManagerProvider, kioskPersisterProvider, kioskManagerImplProvider, connectivityMonitorProvider, downloadManagerProvider, kioskContextProvider, loginIntentFactoryProvider, kioskEventBusProvider);
    }
}
