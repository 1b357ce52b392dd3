/*
 * Decides once, from an issue and the kiosk configuration, which access routes the access screen
 * offers, and freezes them in four flags. The flags can be read through the getters or passed on
 * as a Bundle.
 */
package com.raltalor.purple.android.app.purple.access;

import android.os.Bundle;

import com.raltalor.purple.android.kiosk.purple.KioskConfig;
import com.raltalor.purple.android.kiosk.purple.model.entities.Issue;

/**
 * The ways to get access to an issue: buy it, subscribe to its publication, log in with an
 * account that is entitled to it, or enter a subscription code.
 */
public class AccessOptions {

    private final boolean purchase;
    private final boolean subscribe;
    private final boolean login;
    private final boolean subscriptionCode;

    private AccessOptions(final boolean purchase, final boolean subscribe, final boolean login, final boolean subscriptionCode) {
        this.purchase = purchase;
        this.subscribe = subscribe;
        this.login = login;
        this.subscriptionCode = subscriptionCode;
    }

    public static AccessOptions create(final Issue issue, final KioskConfig config) {
        // False when the issue has no category or its category lists no subscriptions.
        final boolean hasSubscriptions = issue.getCategory() != null && !issue.getCategory().getSubscriptions().isEmpty();
        // Purchase depends only on the issue having a product id. Subscribe needs both offers in
        // the config and subscriptions for the issue, so a config with offers but an issue without
        // a category gives false. Login needs entitlement and login both enabled. Codes depend
        // only on the config.
        return new AccessOptions(issue.getProductId() != null,
                config.hasSubscriptionOffers() && hasSubscriptions,
                config.isEntitlementEnabled() && config.isLoginEnabled(),
                config.hasSubscriptionCodes());
    }

    public boolean canPurchase() {
        return purchase;
    }

    public boolean canSubscribe() {
        return subscribe;
    }

    public boolean canLogin() {
        return login;
    }

    public boolean canEnterSubscriptionCode() {
        return subscriptionCode;
    }

    /**
     * Whoever reads this bundle must use these exact key strings; a missing key reads as false
     * from Bundle.getBoolean.
     */
    public Bundle toBundle() {
        final Bundle bundle = new Bundle();
        bundle.putBoolean("purchase", purchase);
        bundle.putBoolean("subscribe", subscribe);
        bundle.putBoolean("login", login);
        bundle.putBoolean("subscriptionCode", subscriptionCode);
        return bundle;
    }
}
