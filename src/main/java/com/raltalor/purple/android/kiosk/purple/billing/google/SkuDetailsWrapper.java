/*
 * Adapts a SkuDetails of the payment library to ProductInfo: each getter forwards to the wrapped
 * object, and the sku serves as the product id.
 */
package com.raltalor.purple.android.kiosk.purple.billing.google;

import com.github.jberkel.pay.me.model.SkuDetails;
import com.raltalor.purple.android.kiosk.purple.billing.BillingServiceStrategy.ProductInfo;

/**
 * A product of Google Play.
 */
public class SkuDetailsWrapper implements ProductInfo {

    /**
     * Not null-checked, so a null details makes every getter throw.
     */
    private final SkuDetails details;

    public SkuDetailsWrapper(final SkuDetails details) {
        this.details = details;
    }

    @Override
    public String getProductId() {
        return details.getSku();
    }

    @Override
    public String getPrice() {
        return details.getPrice();
    }

    @Override
    public String getTitle() {
        return details.getTitle();
    }
}
