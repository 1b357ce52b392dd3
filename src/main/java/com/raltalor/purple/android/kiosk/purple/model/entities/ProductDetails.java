package com.raltalor.purple.android.kiosk.purple.model.entities;

import android.content.ContentValues;

/**
 * A product that can be sold: the base fields plus the store's product id.
 */
public abstract class ProductDetails extends ProductBase {

    /**
     * Product id in the store; null for free content.
     */
    protected String productId;

    protected ProductDetails() {
        super();
    }

    protected ProductDetails(ContentValues cv) {
        super(cv);
        productId = cv.getAsString("product_id");
    }

    @Override
    public void fillContentValues(ContentValues cv) {
        super.fillContentValues(cv);
        cv.put("product_id", productId);
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    @Override
    public boolean equals(Object o) {
        if (!super.equals(o)) return false;
        ProductDetails that = (ProductDetails) o;
        return productId != null ? productId.equals(that.productId) : that.productId == null;
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + (productId != null ? productId.hashCode() : 0);
    }
}
