package com.raltalor.purple.android.kiosk.purple.billing;

/**
 * An event of the store about a product.
 */
public abstract class BillingEvent {

    private final String productId;

    protected BillingEvent(final String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }
}
