package com.raltalor.purple.android.commons.view.webview;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.webkit.JavascriptInterface;

import com.google.common.base.Optional;
import com.raltalor.purple.android.kiosk.KioskPersister;
import com.raltalor.purple.android.kiosk.PurchaseObserver;
import com.raltalor.purple.android.kiosk.SubscriptionCode;
import com.raltalor.purple.android.kiosk.purple.billing.BillingServiceStrategy;
import com.raltalor.purple.android.kiosk.purple.model.JsonHelper;
import com.raltalor.purple.android.kiosk.purple.model.network.PurchaseResult;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Store communication bridge. Any store-related functionality goes here.
 */
public class StoreJsBridge {
    private static final Logger logger = LoggerFactory.getLogger(StoreJsBridge.class);

    @NonNull
    private final PurpleWebView webView;

    /**
     * Must be set through setPurchaseManager before the page calls any store method; every bridge
     * method reads it without a null check.
     */
    private KioskPersister purchaseManager;

    public StoreJsBridge(@NonNull final PurpleWebView webView) {
        super();
        this.webView = webView;
    }

    /**
     * Starts a purchase of the product with the given ID.
     * <p>
     * Reports whether the purchase was successful, or gives a reason for failure otherwise.
     *
     * @param callbackId ID of the Javascript callback
     * @param productId  ID of the product to purchase
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void purchase(@NonNull final String callbackId, @NonNull final String productId) {
        logger.debug("purchase[callbackId={}, productId={}]", callbackId, productId);
        Observable.<Optional<PurchaseResult>>create(emitter -> {
            final PurchaseObserver observer = new PurchaseCallback(emitter, productId);
            // The observer is removed again when the emitter ends, so purchase observers do not
            // pile up across calls.
            emitter.setCancellable(() -> purchaseManager.removePurchaseObserver(observer));
            // Registered before the purchase starts, so a result reported during the purchase call
            // itself is not missed.
            purchaseManager.addPurchaseObserver(observer);
            purchaseManager.purchase((Activity) webView.getContext(), productId);
        }).subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        result -> sendResult("_onPurchaseFinished", callbackId, true, null),
                        e -> {
                            logger.warn("Error: {}", e.getMessage(), e);
                            // Only PurchaseException carries a failure reason; any other error is
                            // reported to the page as "UNKNOWN".
                            if (e instanceof PurchaseException) {
                                sendResult("_onPurchaseFinished", callbackId, false, ((PurchaseException) e).getFailureReason().toString());
                            } else {
                                sendResult("_onPurchaseFinished", callbackId, false, "UNKNOWN");
                            }
                        }
                );
    }

    /**
     * Starts a subscription for the product ID provided.
     *
     * @param callbackId ID of the Javascript callback
     * @param productId  ID of the product to subscribe
     */
    @JavascriptInterface
    public void subscribe(@NonNull final String callbackId, @NonNull final String productId) {
        logger.debug("subscribe[callbackId={}, productId={}]", callbackId, productId);
        // Same flow as purchase, but reports through _onSubscribeFinished.
        Observable.<Optional<PurchaseResult>>create(emitter -> {
            final PurchaseObserver observer = new PurchaseCallback(emitter, productId);
            emitter.setCancellable(() -> purchaseManager.removePurchaseObserver(observer));
            purchaseManager.addPurchaseObserver(observer);
            purchaseManager.subscribe((Activity) webView.getContext(), productId);
        }).subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        result -> sendResult("_onSubscribeFinished", callbackId, true, null),
                        e -> {
                            logger.warn("Error: {}", e.getMessage(), e);
                            if (e instanceof PurchaseException) {
                                sendResult("_onSubscribeFinished", callbackId, false, ((PurchaseException) e).getFailureReason().toString());
                            } else {
                                sendResult("_onSubscribeFinished", callbackId, false, "UNKNOWN");
                            }
                        }
                );
    }

    /**
     * Retrieves the subscription codes list.
     * <p>
     * This sends an array of strings to the page containing the list of codes, or an empty array if loading failed.
     *
     * @param callbackId ID of the Javascript callback
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void getSubscriptionCodes(@NonNull final String callbackId) {
        logger.debug("getSubscriptionCodes[callbackId={}]", callbackId);
        // Any failure while loading codes still answers the page, with an empty array, so its
        // callback always fires.
        Single
                .defer(() -> Observable.fromIterable(purchaseManager.getSubscriptionCodes())
                        .map(SubscriptionCode::getCode) // get result value
                        .toList()
                        .map(JSONArray::new) // parse to JSON array
                        .map(value -> String.format("window.purple.store._onSubscriptionCodesLoaded(%s, %s);", JSONObject.quote(callbackId), value)))
                .onErrorResumeNext(e -> {
                    // The page receives an empty array here, which it cannot tell apart from
                    // having no codes.
                    logger.warn("Error getting subscription codes: {}", e);
                    return Single.just(String.format("window.purple.store._onSubscriptionCodesLoaded(%s, %s);", JSONObject.quote(callbackId), new JSONArray()));
                }) // map unsuccessful events to an empty array
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(webView::evaluateScript, e -> {
                    // errors are already mapped to an empty array above
                    throw new AssertionError("Cannot happen");
                });
    }

    /**
     * Adds subscription codes to the current user list.
     * <p>
     * Reports success if the codes were added successfully, failure otherwise.
     *
     * @param callbackId ID of the Javascript callback
     * @param codes      array of codes to be added
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void addSubscriptionCodes(@NonNull final String callbackId, @NonNull String[] codes) {
        logger.debug("addSubscriptionCodes[callbackId={}, codes={}]", callbackId, codes);
        // Duplicate codes are dropped before they are wrapped, so each code reaches the purchase
        // manager once.
        Observable.fromArray(codes)
                .distinct()
                .map(SubscriptionCode::new)
                .toList()
                .map(HashSet::new)
                .flatMapObservable(codesList -> purchaseManager.addSubscriptionCodes(codesList))
                .flatMap(result -> result.isSuccessful() ? Observable.just(result) : Observable.error(result.getError()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        result -> sendResult("_onSubscriptionCodesAdded", callbackId, true, null),
                        e -> sendResult("_onSubscriptionCodesAdded", callbackId, false, null)
                );
    }

    /**
     * Removes the given subscription codes from the current list.
     *
     * @param callbackId ID of the Javascript callback
     * @param codes      array of codes to be removed
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void removeSubscriptionCodes(@NonNull final String callbackId, @NonNull String[] codes) {
        logger.debug("removeSubscriptionCodes[callbackId={}, codes={}]", callbackId, codes);
        // Unlike addSubscriptionCodes, the result is not checked; only a thrown error reports
        // failure.
        Observable.fromArray(codes)
                .distinct()
                .map(SubscriptionCode::new)
                .toList()
                .map(HashSet::new)
                .flatMapObservable(subscriptionCodeList -> purchaseManager.removeSubscriptionCodes(subscriptionCodeList))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        result -> sendResult("_onSubscriptionCodesRemoved", callbackId, true, null),
                        e -> sendResult("_onSubscriptionCodesRemoved", callbackId, false, null)
                );
    }

    /**
     * Requests the list of prices for each given product ID.
     * <p>
     * Sends an array containing the prices to the page, or an empty array if loading failed.
     *
     * @param callbackId ID of the Javascript callback
     * @param productIds array of product IDs to get details of
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void getPrices(@NonNull final String callbackId, @NonNull final String[] productIds) {
        logger.debug("getPrices[callbackId={}, productIds={}]", callbackId, productIds);

        // Null ids are skipped; an id with no products adds nothing to the result.
        Observable.fromArray(productIds)
                .filter(productId -> productId != null)
                .map(productId -> purchaseManager.getProducts(productId))
                .flatMap(products -> Observable.fromIterable(products))
                .toList()
                .flatMapObservable(products -> purchaseManager.getProductDetails(products).toObservable())
                .map(pair -> {
                    // Each entry looks like
                    // {"productId":...,"formattedPrice":...,"price":...,"currency":...}, built
                    // from the first element of each pair.
                    final JSONObject price = new JSONObject();
                    JsonHelper.put(price, "productId", pair.first.getProductId());
                    JsonHelper.put(price, "formattedPrice", pair.first.getFormattedPrice());
                    JsonHelper.put(price, "price", pair.first.getPrice());
                    JsonHelper.put(price, "currency", pair.first.getCurrency());
                    return price;
                })
                .toList()
                .map(JSONArray::new) // parse to JSON array
                .map(value -> String.format("window.purple.store._onPricesLoaded(%s, %s);", JSONObject.quote(callbackId), value))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(webView::evaluateScript, e -> {
                    // On any error the page still gets its callback, with an empty array.
                    webView.evaluateScript(String.format("window.purple.store._onPricesLoaded(%s, %s);", JSONObject.quote(callbackId), new JSONArray()));
                });
    }

    /**
     * Forwards the purchase manager instance.
     */
    public void setPurchaseManager(KioskPersister store) {
        // May be replaced at any time; calls already in flight keep using the instance they read.
        purchaseManager = store;
    }

    /**
     * Encodes a result as JSON and passes it to the given store callback on the WebView.
     *
     * @param function  name of the Javascript function to call
     * @param callback  callback parameter to be received
     * @param success   result flag
     * @param errorCode optional error flag
     */
    private void sendResult(@NonNull final String function,
                            @NonNull final String callback,
                            final boolean success,
                            @Nullable final String errorCode) {
        // For example, function "_onPurchaseFinished", callback "abc", success false, code
        // "UNKNOWN" gives window.purple.store._onPurchaseFinished("abc",
        // {"success":false,"error_code":"UNKNOWN"});
        try {
            final JSONObject result = new JSONObject();
            result.put("success", success);
            if (errorCode != null) {
                result.put("error_code", errorCode);
            }
            // The callback id is quoted as a string literal, but the function name is inserted as
            // is, so it must be a plain identifier.
            webView.evaluateScript(String.format("window.purple.store.%s(%s, %s);", function, JSONObject.quote(callback), result));
        } catch (JSONException e) {
            // Unchecked, so a JSON failure ends the call instead of silently sending no result.
            throw new IllegalStateException("Error during json result", e);
        }
    }

    /**
     * Interprets the result from a PurchaseService and applies it to rx callbacks
     */
    static class PurchaseCallback extends PurchaseObserver {
        /**
         * Relays purchase events for one product id into the stream; events for any other id are
         * ignored.
         */
        @NonNull
        private final ObservableEmitter<Optional<PurchaseResult>> emitter;

        @NonNull
        private final String productId;

        PurchaseCallback(@NonNull final ObservableEmitter<Optional<PurchaseResult>> emitter,
                         @NonNull final String productId) {

            this.emitter = emitter;
            this.productId = productId;
        }

        @Override
        public void onPurchased(@NonNull final String productId, @Nullable final PurchaseResult purchaseResult) {
            if (productId.equals(this.productId)) {
                // A success sends the result and then ends the stream, so later events for the
                // same id have no effect. The result may be null, which the stream cannot carry as
                // is.
                emitter.onNext(Optional.fromNullable(purchaseResult));
                emitter.onComplete();
            }
        }

        @Override
        public void onFailed(@NonNull final String productId, @NonNull final BillingServiceStrategy.BillingListener.FailureReason failureReason) {
            if (productId.equals(this.productId)) {
                // A failure ends the stream with a PurchaseException that carries the reason the
                // page receives.
                emitter.onError(new PurchaseException("purchase failed", failureReason));
            }
        }
    }
}
