/*
 * Wraps the entitlement manager for the login screens and chains the kiosk work each step needs. A
 * login completes with a kiosk sync. A logout clears persisted state, removes stale issues and
 * then syncs.
 */
package com.raltalor.purple.android.kiosk.purple.entitlement;

import com.raltalor.purple.android.kiosk.KioskPersister;
import com.raltalor.purple.android.kiosk.entitlement.EntitlementManager;
import com.raltalor.purple.android.kiosk.entitlement.EntitlementResult;
import com.raltalor.purple.android.kiosk.purple.KioskManagerImpl;

import io.reactivex.Completable;
import io.reactivex.Observable;

/**
 * What the entitlement screen does: a login brings the kiosk up to date with the account's
 * entitlements; a logout drops them and the content they gave access to.
 */
public class EntitlementService {

    private final EntitlementManager entitlementManager;
    private final KioskPersister persister;
    private final KioskManagerImpl kioskManager;

    public EntitlementService(final EntitlementManager entitlementManager, final KioskPersister persister, final KioskManagerImpl kioskManager) {
        this.entitlementManager = entitlementManager;
        this.persister = persister;
        this.kioskManager = kioskManager;
    }

    /**
     * A null or empty password picks the name-only login, so login("reader", "") calls
     * login("reader"); the sync runs only when the login completes, never on an error.
     */
    public Observable<EntitlementResult> login(final String login, final String password) {
        final Observable<EntitlementResult> result = password == null || password.isEmpty()
                ? entitlementManager.login(login) : entitlementManager.loginWithPassword(login, password);
        return result.doOnComplete(kioskManager::triggerKioskSync);
    }

    public Completable logout() {
        // Each step starts only after the previous one completes, so a failed server logout leaves
        // the persister and the issues untouched and skips the sync.
        return entitlementManager.logout()
                .ignoreElements()
                .andThen(Completable.fromAction(persister::clear))
                .andThen(kioskManager.removeStaleIssues())
                .doOnComplete(kioskManager::triggerKioskSync);
    }

    public boolean isLoggedIn() {
        return entitlementManager.isLoggedIn();
    }

    public String getUsername() {
        return entitlementManager.getUsername();
    }
}
