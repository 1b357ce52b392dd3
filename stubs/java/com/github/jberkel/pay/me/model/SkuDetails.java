/*
 * Stand-in for the in-app billing helper com.github.jberkel.pay.me (served by no registry; it talks
 * to the Google Play billing service, which does not exist here). Written from the calls
 * GoogleBillingService makes. It answers unpaid: setup succeeds, the inventory is empty and a
 * purchase fails with BILLING_UNAVAILABLE, unless a test has called IabHelper.addTestPurchase or
 * IabHelper.addTestProduct.
 */
package com.github.jberkel.pay.me.model;

public class SkuDetails {

    private final ItemType itemType;
    private final String sku;
    private final String price;
    private final String title;

    public SkuDetails(final ItemType itemType, final String sku, final String price, final String title) {
        this.itemType = itemType;
        this.sku = sku;
        this.price = price;
        this.title = title;
    }

    public ItemType getItemType() {
        return itemType;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    public String getTitle() {
        return title;
    }
}
