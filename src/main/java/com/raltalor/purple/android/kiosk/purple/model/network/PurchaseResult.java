package com.raltalor.purple.android.kiosk.purple.model.network;

import com.raltalor.purple.android.kiosk.purple.billing.PurchaseKind;

import java.util.Map;

/**
 * A purchase made in the store, with the receipt a server can check it by.
 */
public class PurchaseResult {

    private final String productId;
    private final PurchaseKind purchaseKind;
    private final Map<String, String> receipt;

    public PurchaseResult(final String productId, final PurchaseKind purchaseKind, final Map<String, String> receipt) {
        this.productId = productId;
        this.purchaseKind = purchaseKind;
        this.receipt = receipt;
    }

    public String getProductId() {
        return productId;
    }

    public PurchaseKind getPurchaseKind() {
        return purchaseKind;
    }

    /**
     * @return "receipt", "signature" and "productId"; empty if the store kept no receipt.
     */
    public Map<String, String> getReceipt() {
        return receipt;
    }
}
