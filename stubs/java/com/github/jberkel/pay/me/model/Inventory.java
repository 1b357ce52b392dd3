/*
 * Stand-in for the in-app billing helper com.github.jberkel.pay.me (served by no registry; it talks
 * to the Google Play billing service, which does not exist here). Written from the calls
 * GoogleBillingService makes. It answers unpaid: setup succeeds, the inventory is empty and a
 * purchase fails with BILLING_UNAVAILABLE, unless a test has called IabHelper.addTestPurchase or
 * IabHelper.addTestProduct.
 */
package com.github.jberkel.pay.me.model;

import java.util.Collection;
import java.util.List;

public class Inventory {

    private final Collection<SkuDetails> skuDetails;
    private final List<Purchase> purchases;

    public Inventory(final Collection<SkuDetails> skuDetails, final List<Purchase> purchases) {
        this.skuDetails = skuDetails;
        this.purchases = purchases;
    }

    public Collection<SkuDetails> getSkuDetails() {
        return skuDetails;
    }

    public List<Purchase> getAllPurchases() {
        return purchases;
    }
}
