/*
 * Stand-in for the in-app billing helper com.github.jberkel.pay.me (served by no registry; it talks
 * to the Google Play billing service, which does not exist here). Written from the calls
 * GoogleBillingService makes. It answers unpaid: setup succeeds, the inventory is empty and a
 * purchase fails with BILLING_UNAVAILABLE, unless a test has called IabHelper.addTestPurchase or
 * IabHelper.addTestProduct.
 */
package com.github.jberkel.pay.me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.github.jberkel.pay.me.listener.OnIabPurchaseFinishedListener;
import com.github.jberkel.pay.me.listener.OnIabSetupFinishedListener;
import com.github.jberkel.pay.me.listener.QueryInventoryFinishedListener;
import com.github.jberkel.pay.me.model.Inventory;
import com.github.jberkel.pay.me.model.ItemType;
import com.github.jberkel.pay.me.model.Purchase;
import com.github.jberkel.pay.me.model.SkuDetails;
import com.github.jberkel.pay.me.validator.SignatureValidator;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class IabHelper {

    /** The purchases of the store account, set only by tests. */
    private static final Map<String, ItemType> TEST_PURCHASES = new ConcurrentHashMap<>();

    /** The products the store sells, set only by tests. */
    private static final Map<String, SkuDetails> TEST_PRODUCTS = new ConcurrentHashMap<>();

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final SignatureValidator validator;

    public IabHelper(final Context context, final SignatureValidator validator) {
        this.validator = validator;
    }

    /**
     * For tests: the store account owns the product, so its purchase goes through and a restore
     * lists it.
     */
    public static void addTestPurchase(final String sku, final ItemType itemType) {
        TEST_PURCHASES.put(sku, itemType);
    }

    /**
     * For tests: the store sells the product.
     */
    public static void addTestProduct(final String sku, final ItemType itemType, final String price, final String title) {
        TEST_PRODUCTS.put(sku, new SkuDetails(itemType, sku, price, title));
    }

    /**
     * For tests: the store knows no purchases or products again.
     */
    public static void resetTestStore() {
        TEST_PURCHASES.clear();
        TEST_PRODUCTS.clear();
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        handler.post(() -> listener.onIabSetupFinished(new IabResult(Response.OK, "Setup successful")));
    }

    /**
     * @return false: no purchase screen of a store is ever started.
     */
    public boolean handleActivityResult(final int requestCode, final int resultCode, final Intent data) {
        return false;
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        queryInventoryAsync(false, null, null, listener);
    }

    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus,
                                    final List<String> moreSubsSkus, final QueryInventoryFinishedListener listener) {
        final List<Purchase> purchases = new ArrayList<>();
        for (final Map.Entry<String, ItemType> purchase : TEST_PURCHASES.entrySet()) {
            purchases.add(new Purchase(purchase.getValue(), purchase.getKey()));
        }
        final List<SkuDetails> details = new ArrayList<>();
        if (querySkuDetails) {
            for (final String sku : concat(moreItemSkus, moreSubsSkus)) {
                if (TEST_PRODUCTS.containsKey(sku) && !details.contains(TEST_PRODUCTS.get(sku))) {
                    details.add(TEST_PRODUCTS.get(sku));
                }
            }
        }
        handler.post(() -> listener.onQueryInventoryFinished(new IabResult(Response.OK, "Inventory refresh successful"),
                new Inventory(details, purchases)));
    }

    private static List<String> concat(final List<String> first, final List<String> second) {
        final List<String> all = new ArrayList<>();
        if (first != null) {
            all.addAll(first);
        }
        if (second != null) {
            all.addAll(second);
        }
        return all;
    }

    public void launchPurchaseFlow(final Activity activity, final String sku, final ItemType itemType, final int requestCode,
                                   final OnIabPurchaseFinishedListener listener, final String extraData) {
        handler.post(() -> {
            if (!TEST_PURCHASES.containsKey(sku)) {
                listener.onIabPurchaseFinished(new IabResult(Response.BILLING_UNAVAILABLE, "No store to pay with"), null);
                return;
            }
            final String signedData = "{\"productId\":\"" + sku + "\",\"orderId\":\"" + UUID.randomUUID() + "\"}";
            final String signature = Base64.encodeToString(("signed " + sku).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
            if (validator.validate(signedData, signature)) {
                listener.onIabPurchaseFinished(new IabResult(Response.OK, "Success"), new Purchase(itemType, sku));
            } else {
                listener.onIabPurchaseFinished(new IabResult(Response.SIGNATURE_VERIFICATION_FAILED, "Signature verification failed"), null);
            }
        });
    }
}
