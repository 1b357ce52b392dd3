/*
 * Adds the store product id to a product entity, storing it in the product_id column and adding it
 * to the JSON. It also keeps the store's price as three transient fields that setStorePrice sets
 * together. The price fields are not written to ContentValues, not put in JSON and not compared in
 * equals, so they are lost whenever the entity is rebuilt from a row.
 */
package com.raltalor.purple.android.kiosk.purple.model.entities;

import android.content.ContentValues;

import com.raltalor.purple.android.kiosk.purple.model.JsonHelper;

import org.json.JSONObject;

/**
 * A product that can be sold: the base fields plus the store's product id.
 */
public abstract class ProductDetails extends ProductBase {

    /**
     * Product id in the store; null for free content.
     */
    protected String productId;

    /**
     * The store's price, once looked up; not stored.
     */
    private transient String formattedPrice;

    private transient String price;

    private transient String currency;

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
    public JSONObject toJson() {
        final JSONObject json = super.toJson();
        // Goes through getProductId so that a subclass override, such as a subscription's id, ends
        // up in the JSON.
        JsonHelper.put(json, "productId", getProductId());
        return json;
    }

    public String getFormattedPrice() {
        return formattedPrice;
    }

    public String getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }

    public void setStorePrice(String formattedPrice, String price, String currency) {
        this.formattedPrice = formattedPrice;
        this.price = price;
        this.currency = currency;
    }

    @Override
    public boolean equals(Object o) {
        if (!super.equals(o)) return false;
        // Compares the productId field itself, not getProductId(). hashCode mixes in the same
        // field, so equal objects hash equally.
        ProductDetails that = (ProductDetails) o;
        return productId != null ? productId.equals(that.productId) : that.productId == null;
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + (productId != null ? productId.hashCode() : 0);
    }
}
