/*
 * Describes a purchasable product as a tracking event that also reports revenue: the constructor
 * records product id, price and currency code as event parameters, and the same price and currency
 * are returned as the revenue amount and currency.
 */
package com.raltalor.purple.android.kiosk.billing;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.raltalor.purple.android.app.tracking.revenue.RevenueEvent;
import com.raltalor.purple.android.app.tracking.simple.SimpleEvent;

import java.util.Locale;

public abstract class PurchasableProduct extends SimpleEvent implements RevenueEvent {

    @NonNull
    private final String mProductId;

    @Nullable
    private final Double mPrice;

    @Nullable
    private final String mCurrencyCode;

    /**
     * @param trackingId of the TrackingEvent
     * @param productId  of the product
     * @param price      of the product
     * @param currency   code of the product
     */
    protected PurchasableProduct(@NonNull final String trackingId, @NonNull final String productId,
                                 @Nullable final Double price, @Nullable final String currency) {
        super(trackingId);
        mProductId = productId;
        mPrice = price;
        mCurrencyCode = currency;
        addParam("PRODUCT_ID", mProductId);
        // Locale.ENGLISH keeps a dot as the decimal separator whatever the device locale, and %.2f
        // rounds to two places, so a price of 4.999 is sent as "5.00" and 3.5 as "3.50".
        addParam("PRICE", String.format(Locale.ENGLISH, "%.2f", mPrice));
        addParam("CURRENCY_CODE", mCurrencyCode);
    }

    @Nullable
    @Override
    public Double getRevenue() {
        return mPrice;
    }

    @Nullable
    @Override
    public String getCurrency() {
        return mCurrencyCode;
    }
}
