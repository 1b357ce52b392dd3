/*
 * Entitlement screen presenter that adds no members of its own; its behavior is that of
 * BaseEntitlementPresenter with type argument Object.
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

public class EntitlementPresenter extends BaseEntitlementPresenter<Object> {

    /**
     * Passes all ten dependencies unchanged, in the same order, to the base constructor. A change
     * to that constructor's parameters must be mirrored here and in EntitlementPresenterFactory.
     */
    public EntitlementPresenter(EventBus eventBus, KioskConfig settings, EntitlementManager entitlementManager,
            KioskPersister persister, KioskManagerImpl kioskManager,
            ConnectivityMonitor connectivityMonitor, DownloadManager downloadManager, KioskContext kioskContext,
            LoginIntentFactory loginIntentFactory, KioskEventBus kioskEventBus) {
        super(eventBus, settings, entitlementManager, persister, kioskManager,
                connectivityMonitor, downloadManager, kioskContext, loginIntentFactory, kioskEventBus);
    }
}
