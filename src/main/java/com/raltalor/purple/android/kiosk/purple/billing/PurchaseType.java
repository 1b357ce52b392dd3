package com.raltalor.purple.android.kiosk.purple.billing;

/**
 * The type of a purchase of the store account.
 */
public enum PurchaseType {
    SINGLE_PURCHASE,
    SUBSCRIPTION,
    UNKNOWN
}
