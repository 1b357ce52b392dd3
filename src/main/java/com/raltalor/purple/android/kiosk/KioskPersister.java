package com.raltalor.purple.android.kiosk;

import android.app.Activity;
import android.content.Intent;

import com.raltalor.purple.android.app.EntitlementStore;
import com.raltalor.purple.android.kiosk.purple.billing.BillingServiceStrategy.ProductInfo;
import com.raltalor.purple.android.kiosk.purple.billing.PurchaseKind;
import com.raltalor.purple.android.kiosk.purple.billing.PurchaseRecord;
import com.raltalor.purple.android.kiosk.purple.model.entities.Catalog;
import com.raltalor.purple.android.kiosk.purple.model.entities.Issue;
import com.raltalor.purple.android.kiosk.purple.model.entities.IssueInfo;

import android.support.v4.util.Pair;

import com.raltalor.purple.android.kiosk.purple.model.entities.KioskSettings;
import com.raltalor.purple.android.kiosk.purple.model.entities.ProductDetails;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The kiosk's purchases: what the user bought in the store, and the entitlements of the signed-in
 * account ({@link EntitlementStore}). A paid issue may be opened only when one of them covers it.
 */
public interface KioskPersister extends EntitlementStore {

    /**
     * Takes the catalogue the purchases are looked up in.
     */
    Completable persist(Catalog catalog);

    /**
     * Forgets the signed-in account's entitlements.
     */
    void clear();

    /**
     * @return Whether the issue is free, bought or covered by an entitlement.
     */
    boolean isPurchased(IssueInfo issue);

    /**
     * @return Whether the user may still keep the issue's content.
     */
    boolean isAvailable(Issue issue);

    /**
     * @return Whether the issue can be opened at all; the purchase is checked when it opens.
     */
    boolean canOpen(IssueInfo issue);

    void purchase(Activity activity, String productId);

    void subscribe(Activity activity, String productId);

    /**
     * @return The purchases of the store account, which count as bought from then on.
     */
    Observable<PurchaseRecord> restorePurchases();

    Single<Map<String, ProductInfo>> getPrices(List<String> productIds, PurchaseKind kind);

    /**
     * @return The receipt of a purchase: "receipt", "signature" and "productId"; empty if none.
     */
    Map<String, String> getReceiptData(String productId);

    void addPurchaseObserver(PurchaseObserver observer);

    void removePurchaseObserver(PurchaseObserver observer);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * @return Whether the issue is open to the user: bought or entitled, or not locked by its publisher.
     */
    boolean isIssueUnlocked(IssueInfo issue);

    /**
     * @return Whether the product (an issue's or a subscription's) was bought or is entitled.
     */
    boolean isProductPurchased(String productId);

    /**
     * @return The store account's purchases of the subscriptions, which count as bought from then on.
     */
    Observable<PurchaseRecord> loadEntitlements(List<KioskSettings> subscriptions);

    /**
     * @return The products of the catalogue sold under the product id.
     */
    List<ProductDetails> getProducts(String productId);

    /**
     * @return Each product the store has a price for, with the price set, and the store's product.
     */
    Flowable<Pair<ProductDetails, ProductInfo>> getProductDetails(List<ProductDetails> products);

    /**
     * @return The subscription codes the user entered.
     */
    Iterable<SubscriptionCode> getSubscriptionCodes();

    Observable<SubscriptionCodesResult> addSubscriptionCodes(Set<SubscriptionCode> codes);

    Observable<SubscriptionCodesResult> removeSubscriptionCodes(Set<SubscriptionCode> codes);

    /**
     * Drops the work of the screen that is closed.
     */
    void close();
}
