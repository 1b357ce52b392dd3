package com.raltalor.purple.android.kiosk.purple.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

/**
 * A store the app sells its products through. The class is named by the billing_service setting.
 */
public interface BillingServiceStrategy {

    /**
     * Told of the store's setup and of the outcome of each purchase, on the main thread.
     */
    interface BillingListener {

        enum FailureReason {
            CANCELLED,
            BILLING_UNAVAILABLE,
            UNKNOWN
        }

        void onInitialized(boolean billingAvailable);

        void onPurchaseSuccess(PurchaseSuccessEvent event);

        void onPurchaseFailed(String productId, FailureReason failureReason);
    }

    /**
     * Answers the products the store knows, by product id.
     */
    interface PriceListener {

        void onResult(Map<String, ? extends ProductInfo> products);
    }

    /**
     * A product as the store sells it.
     */
    interface ProductInfo {

        String getProductId();

        /** The price as the store shows it, currency included. */
        String getPrice();

        String getTitle();
    }

    void init(Context context, BillingListener billingListener);

    /**
     * The activity that started a purchase passes its result on.
     */
    void handleActivityResult(int requestCode, int resultCode, Intent data);

    String getName();

    void getPrice(String productId, PurchaseKind purchaseKind, PriceListener listener);

    void getPrices(List<String> productIds, PurchaseKind purchaseKind, PriceListener listener);

    /**
     * @return The purchases of the store account.
     */
    Observable<PurchaseRecord> restorePurchases();

    void purchase(Activity activity, String productId);

    void subscribe(Activity activity, String productId);

    /**
     * @return "receipt", "signature" and "productId" of the stored receipt; empty if none.
     */
    Map<String, String> getReceiptData(String productId);
}
