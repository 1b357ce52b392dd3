/*
 * Stand-in for the in-app billing helper com.github.jberkel.pay.me (served by no registry; it talks
 * to the Google Play billing service, which does not exist here). Written from the calls
 * GoogleBillingService makes. It answers unpaid: setup succeeds, the inventory is empty and a
 * purchase fails with BILLING_UNAVAILABLE, unless a test has called IabHelper.addTestPurchase or
 * IabHelper.addTestProduct.
 */
package com.github.jberkel.pay.me;

public enum Response {
    OK,
    USER_CANCELED,
    BILLING_UNAVAILABLE,
    SIGNATURE_VERIFICATION_FAILED
}
