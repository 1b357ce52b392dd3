/*
 * Stand-in for the in-app billing helper com.github.jberkel.pay.me (served by no registry; it talks
 * to the Google Play billing service, which does not exist here). Written from the calls
 * GoogleBillingService makes. It answers unpaid: setup succeeds, the inventory is empty and a
 * purchase fails with BILLING_UNAVAILABLE, unless a test has called IabHelper.addTestPurchase or
 * IabHelper.addTestProduct.
 */
package com.github.jberkel.pay.me.model;

/**
 * The product ids Google Play answers for tests without a payment.
 */
public final class TestSkus {

    public static final SkuDetails PURCHASED = new SkuDetails(ItemType.INAPP, "android.test.purchased", null, null);

    private TestSkus() {
    }
}
