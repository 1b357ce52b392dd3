package com.raltalor.purple.android.kiosk.purple.billing;

/**
 * What is bought: a product once, or a subscription.
 */
public enum PurchaseKind {
    INAPP,
    SUBSCRIPTION
}
