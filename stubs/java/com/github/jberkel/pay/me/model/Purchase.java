/*
 * Stand-in for the in-app billing helper com.github.jberkel.pay.me (served by no registry; it talks
 * to the Google Play billing service, which does not exist here). Written from the calls
 * GoogleBillingService makes. It answers unpaid: setup succeeds, the inventory is empty and a
 * purchase fails with BILLING_UNAVAILABLE, unless a test has called IabHelper.addTestPurchase or
 * IabHelper.addTestProduct.
 */
package com.github.jberkel.pay.me.model;

public class Purchase {

    private final ItemType itemType;
    private final String sku;

    public Purchase(final ItemType itemType, final String sku) {
        this.itemType = itemType;
        this.sku = sku;
    }

    public ItemType getItemType() {
        return itemType;
    }

    public String getSku() {
        return sku;
    }
}
