/*
 * Holds a product id and its purchase type under fixed JSON keys, so Gson can write the record out
 * and read it back into the same fields.
 */
package com.raltalor.purple.android.kiosk.purple.billing;

import com.google.gson.annotations.SerializedName;

/**
 * A purchase of the store account, as stored for use while offline.
 */
public class PurchaseRecord {

    @SerializedName("productId")
    private final String productId;

    @SerializedName("type")
    private final PurchaseType type;

    public PurchaseRecord(final String productId, final PurchaseType type) {
        this.productId = productId;
        this.type = type;
    }

    public String getProductId() {
        return productId;
    }

    public PurchaseType getType() {
        return type;
    }

    @Override
    public String toString() {
        // Gives for example "pro (SUBSCRIPTION)"; a null id or type prints as "null".
        return productId + " (" + type + ")";
    }
}
