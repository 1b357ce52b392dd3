/*
 * Builds the EntitlementService for the entitlement screens out of the entitlement manager, the
 * kiosk persister and the kiosk manager.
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

import de.psdev.asyncotto.EventBus;

/**
 * Provides the entitlement screen's service.
 */
public class EntitlementModule {

    /**
     * Each call returns a new EntitlementService, so a caller that needs one shared service must
     * hold on to the instance it gets.
     */
    public EntitlementService provideEntitlementService(final EventBus eventBus, final KioskConfig config,
            final EntitlementManager entitlementManager, final KioskPersister persister, final KioskManagerImpl kioskManager,
            final ConnectivityMonitor connectivityMonitor, final DownloadManager downloadManager, final KioskContext kioskContext,
            final LoginIntentFactory loginIntentFactory, final KioskEventBus kioskEventBus) {
        return new EntitlementService(entitlementManager, persister, kioskManager);
    }
}
