/*
 * Holds the objects an entitlement screen needs and forwards login and logout to an
 * EntitlementService built from the constructor's arguments. Every argument is passed on to the
 * service; config, the connectivity monitor and the login intent factory are also kept as fields
 * for subclasses. login and logout return the service's streams unchanged, so when they run, and
 * on which thread, is up to the service and the subscriber.
 */
package com.raltalor.purple.android.kiosk.purple.entitlement;

import com.raltalor.purple.android.commons.ConnectivityMonitor;
import com.raltalor.purple.android.commons.presenter.BasePresenter;
import com.raltalor.purple.android.kiosk.DownloadManager;
import com.raltalor.purple.android.kiosk.KioskContext;
import com.raltalor.purple.android.kiosk.KioskEventBus;
import com.raltalor.purple.android.kiosk.KioskPersister;
import com.raltalor.purple.android.kiosk.entitlement.EntitlementManager;
import com.raltalor.purple.android.kiosk.entitlement.EntitlementResult;
import com.raltalor.purple.android.kiosk.purple.KioskConfig;
import com.raltalor.purple.android.kiosk.purple.KioskManagerImpl;
import com.raltalor.purple.android.kiosk.purple.LoginIntentFactory;

import de.psdev.asyncotto.EventBus;

import io.reactivex.Completable;
import io.reactivex.Observable;

/**
 * The presenter of an entitlement screen: log in or out through the {@link EntitlementService}.
 */
public abstract class BaseEntitlementPresenter<T> extends BasePresenter<T> {

    protected final KioskConfig config;
    protected final ConnectivityMonitor connectivityMonitor;
    protected final LoginIntentFactory loginIntentFactory;
    protected final EntitlementService service;

    protected BaseEntitlementPresenter(final EventBus eventBus, final KioskConfig config, final EntitlementManager entitlementManager,
            final KioskPersister persister, final KioskManagerImpl kioskManager, final ConnectivityMonitor connectivityMonitor,
            final DownloadManager downloadManager, final KioskContext kioskContext, final LoginIntentFactory loginIntentFactory,
            final KioskEventBus kioskEventBus) {
        this.config = config;
        this.connectivityMonitor = connectivityMonitor;
        this.loginIntentFactory = loginIntentFactory;
        // Built once in the constructor, so the service exists before login or logout can be
        // called, and both calls use the same instance.
        this.service = new EntitlementModule().provideEntitlementService(eventBus, config, entitlementManager, persister,
                kioskManager, connectivityMonitor, downloadManager, kioskContext, loginIntentFactory, kioskEventBus);
    }

    /**
     * Credentials go to the service as given; no check for empty or null values happens here.
     */
    public Observable<EntitlementResult> login(final String login, final String password) {
        return service.login(login, password);
    }

    public Completable logout() {
        return service.logout();
    }
}
