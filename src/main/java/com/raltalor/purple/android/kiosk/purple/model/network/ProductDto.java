package com.raltalor.purple.android.kiosk.purple.model.network;

import org.simpleframework.xml.Attribute;

/**
 * A product element of the kiosk feed: the base fields plus the store's product id.
 */
public abstract class ProductDto extends ProductBaseDto {

    @Attribute(required = false)
    private String productId;

    public String getProductId() {
        return productId;
    }
}
