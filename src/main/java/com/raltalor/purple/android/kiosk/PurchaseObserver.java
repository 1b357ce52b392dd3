package com.raltalor.purple.android.kiosk;

import com.raltalor.purple.android.kiosk.purple.billing.BillingServiceStrategy.BillingListener.FailureReason;
import com.raltalor.purple.android.kiosk.purple.model.network.PurchaseResult;

/**
 * Told of the outcome of each purchase or subscription, on the main thread.
 */
public abstract class PurchaseObserver {

    public abstract void onPurchased(String productId, PurchaseResult purchaseResult);

    public abstract void onFailed(String productId, FailureReason failureReason);
}
