/*
 * Tracks what the user owns and sends purchases through the billing strategy, which it registers
 * itself with as the listener. Owned ids come from two newline-joined preference strings, bought
 * product ids and account entitlements; isPurchased matches these against an issue's path, id and
 * product id and against its category's subscription ids. Store callbacks record a successful
 * purchase before notifying the registered observers, and restored purchases are recorded as they
 * stream. The catalogue handed to persist is kept only in memory and serves product look-ups by
 * id.
 */
package com.raltalor.purple.android.kiosk.purple.billing;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.raltalor.purple.android.commons.preferences.Preferences;
import com.raltalor.purple.android.kiosk.KioskPersister;
import com.raltalor.purple.android.kiosk.PurchaseObserver;
import com.raltalor.purple.android.kiosk.SubscriptionCode;
import com.raltalor.purple.android.kiosk.SubscriptionCodesResult;
import com.raltalor.purple.android.kiosk.purple.model.entities.Catalog;
import com.raltalor.purple.android.kiosk.purple.model.entities.Issue;
import com.raltalor.purple.android.kiosk.purple.model.entities.IssueInfo;
import com.raltalor.purple.android.kiosk.purple.model.entities.KioskCategory;
import com.raltalor.purple.android.kiosk.purple.model.entities.KioskSettings;
import com.raltalor.purple.android.kiosk.purple.model.entities.ProductDetails;
import com.raltalor.purple.android.kiosk.purple.model.network.PurchaseResult;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The kiosk's purchases, made through the app's {@link BillingServiceStrategy}, and the
 * entitlements of the signed-in account. Both are kept in the preferences, so they hold while
 * offline and after a restart.
 */
public class PurchaseManager implements KioskPersister, BillingServiceStrategy.BillingListener {

    private static final Logger LOG = LoggerFactory.getLogger(PurchaseManager.class);

    /**
     * Product ids bought through the store, joined with newlines; addPurchased only adds to this
     * set.
     */
    static final String PREF_PURCHASED_PRODUCTS = "KIOSK_PURCHASED_PRODUCTS";

    /**
     * Entitlement ids joined with newlines; updateEntitlements replaces the whole value instead of
     * merging.
     */
    static final String PREF_ENTITLEMENTS = "KIOSK_ENTITLEMENTS";

    /**
     * Subscription codes joined with newlines; changeSubscriptionCodes rewrites the whole set on
     * each change.
     */
    static final String PREF_SUBSCRIPTION_CODES = "KIOSK_SUBSCRIPTION_CODES";

    private final BillingServiceStrategy billing;

    private final Preferences preferences;

    /**
     * Copy-on-write, so store callbacks can iterate while screens add or remove observers, without
     * a ConcurrentModificationException.
     */
    private final Set<PurchaseObserver> observers = new CopyOnWriteArraySet<>();

    /** The catalogue the store's products are looked up in. */
    private volatile Catalog catalog;

    public PurchaseManager(final Application application, final BillingServiceStrategy billing, final Preferences preferences) {
        this.billing = billing;
        this.preferences = preferences;
        // The fields are assigned before init registers this object as listener, so a callback
        // during init already finds billing and preferences set.
        billing.init(application, this);
    }

    @Override
    public Completable persist(final Catalog catalog) {
        // Only the in-memory reference changes, and only once the Completable is subscribed;
        // nothing is stored, so getProducts finds nothing after a restart until persist runs
        // again.
        return Completable.fromAction(() -> this.catalog = catalog);
    }

    @Override
    public void clear() {
        // Clearing removes only the entitlements; bought products and subscription codes stay.
        updateEntitlements(null);
    }

    @Override
    public void updateEntitlements(final List<String> entitlements) {
        // A null or empty list removes the key instead of storing an empty string; read() returns
        // an empty set either way.
        if (entitlements == null || entitlements.isEmpty()) {
            preferences.remove(PREF_ENTITLEMENTS);
        } else {
            preferences.putString(PREF_ENTITLEMENTS, TextUtils.join("\n", entitlements));
        }
    }

    private Set<String> read(final String key) {
        final String value = preferences.getString(key, null);
        // Splits on newline, so a stored value of a, newline, b gives {a, b}; ids must not contain
        // a newline. A missing or empty value gives an empty mutable set, which callers add to.
        return TextUtils.isEmpty(value) ? new HashSet<>() : new HashSet<>(Arrays.asList(value.split("\n")));
    }

    /**
     * @return The ids of the products bought and of the entitlements.
     */
    private Set<String> owned() {
        // read() returns a new set, so adding the entitlements leaves the stored products
        // untouched.
        final Set<String> owned = read(PREF_PURCHASED_PRODUCTS);
        owned.addAll(read(PREF_ENTITLEMENTS));
        return owned;
    }

    /**
     * Synchronized, as changeSubscriptionCodes is, so two purchases cannot both read the old set
     * and one overwrite the other's addition.
     */
    private synchronized void addPurchased(final String productId) {
        final Set<String> purchased = read(PREF_PURCHASED_PRODUCTS);
        // Writes only when the id is new; restoring a purchase a second time leaves the
        // preferences unchanged.
        if (purchased.add(productId)) {
            preferences.putString(PREF_PURCHASED_PRODUCTS, TextUtils.join("\n", purchased));
        }
    }

    @Override
    public boolean isPurchased(final IssueInfo issue) {
        // Free issues count as purchased without any look-up.
        if (!issue.isPaid()) {
            return true;
        }
        final Set<String> owned = owned();
        // Any of three ids matches: an entitlement equal to the issue's path, for example, unlocks
        // it even when it has no product id.
        if (owned.contains(issue.getPath()) || owned.contains(issue.getId())
                || (issue.getProductId() != null && owned.contains(issue.getProductId()))) {
            return true;
        }
        // Otherwise any owned subscription id of the issue's category unlocks it. Only Issue
        // instances that have a category get this check.
        if (issue instanceof Issue && ((Issue) issue).getCategory() != null) {
            for (final KioskSettings subscription : ((Issue) issue).getCategory().getSubscriptions()) {
                if (owned.contains(subscription.getSubscriptionId())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean isAvailable(final Issue issue) {
        return isPurchased(issue);
    }

    @Override
    public boolean canOpen(final IssueInfo issue) {
        // Ownership is not checked here: any issue not marked coming soon can be opened, and null
        // gives false.
        return issue != null && !issue.isComingSoon();
    }

    @Override
    public void purchase(final Activity activity, final String productId) {
        billing.purchase(activity, productId);
    }

    @Override
    public void subscribe(final Activity activity, final String productId) {
        billing.subscribe(activity, productId);
    }

    @Override
    public Observable<PurchaseRecord> restorePurchases() {
        // Each record is saved as purchased as it passes, and only once a caller subscribes.
        return billing.restorePurchases().doOnNext(record -> addPurchased(record.getProductId()));
    }

    @Override
    public Single<Map<String, BillingServiceStrategy.ProductInfo>> getPrices(final List<String> productIds, final PurchaseKind kind) {
        // Turns the store's callback into a Single, copying the result into a HashMap to widen its
        // value type. If the strategy never calls back, the Single never completes.
        return Single.create(emitter -> billing.getPrices(productIds, kind,
                products -> emitter.onSuccess(new HashMap<String, BillingServiceStrategy.ProductInfo>(products))));
    }

    @Override
    public Map<String, String> getReceiptData(final String productId) {
        return billing.getReceiptData(productId);
    }

    @Override
    public boolean isIssueUnlocked(final IssueInfo issue) {
        // Unlocked means owned or not locked content; anything that is not an Issue counts as not
        // locked, and so is always unlocked.
        return isPurchased(issue) || !(issue instanceof Issue && ((Issue) issue).isLockedContent());
    }

    @Override
    public boolean isProductPurchased(final String productId) {
        // The raw id is matched against bought products and entitlements alike.
        return owned().contains(productId);
    }

    @Override
    public Observable<PurchaseRecord> loadEntitlements(final List<KioskSettings> subscriptions) {
        final Set<String> productIds = new HashSet<>();
        for (final KioskSettings subscription : subscriptions) {
            productIds.add(subscription.getProductId());
        }
        // The filter only narrows what the caller sees: restorePurchases still saves every
        // restored record, including those for other products.
        return restorePurchases().filter(record -> productIds.contains(record.getProductId()));
    }

    @Override
    public List<ProductDetails> getProducts(final String productId) {
        final List<ProductDetails> products = new ArrayList<>();
        // With no catalogue persisted yet the list is empty; productId must not be null, since
        // equals is called on it.
        if (catalog != null) {
            for (final KioskCategory category : catalog.getCategories()) {
                // Both the issues and the subscriptions of each category are searched, and every
                // product with the id is returned, even when several share it.
                final List<ProductDetails> candidates = new ArrayList<>(category.getIssues());
                candidates.addAll(category.getSubscriptions());
                for (final ProductDetails product : candidates) {
                    if (productId.equals(product.getProductId())) {
                        products.add(product);
                    }
                }
            }
        }
        return products;
    }

    @Override
    public Flowable<Pair<ProductDetails, BillingServiceStrategy.ProductInfo>> getProductDetails(final List<ProductDetails> products) {
        // concatMapMaybe asks the store about one product at a time and keeps the input order;
        // KioskSettings products are priced as SUBSCRIPTION and all others as INAPP.
        return Flowable.fromIterable(products).concatMapMaybe(product -> getPrices(Collections.singletonList(product.getProductId()),
                product instanceof KioskSettings ? PurchaseKind.SUBSCRIPTION : PurchaseKind.INAPP)
                .flatMapMaybe(prices -> {
                    final BillingServiceStrategy.ProductInfo info = prices.get(product.getProductId());
                    if (info == null) {
                        // A product the store does not return is dropped from the stream instead
                        // of failing it.
                        return Maybe.empty();
                    }
                    // Changes the ProductDetails passed in, setting only the display price and
                    // leaving the other two values null.
                    product.setStorePrice(info.getPrice(), null, null);
                    return Maybe.just(Pair.create(product, info));
                }));
    }

    @Override
    public Iterable<SubscriptionCode> getSubscriptionCodes() {
        final List<SubscriptionCode> codes = new ArrayList<>();
        for (final String code : read(PREF_SUBSCRIPTION_CODES)) {
            codes.add(new SubscriptionCode(code));
        }
        return codes;
    }

    @Override
    public Observable<SubscriptionCodesResult> addSubscriptionCodes(final Set<SubscriptionCode> codes) {
        return changeSubscriptionCodes(codes, true);
    }

    @Override
    public Observable<SubscriptionCodesResult> removeSubscriptionCodes(final Set<SubscriptionCode> codes) {
        return changeSubscriptionCodes(codes, false);
    }

    private Observable<SubscriptionCodesResult> changeSubscriptionCodes(final Set<SubscriptionCode> codes, final boolean add) {
        return Observable.fromCallable(() -> {
            // Runs only when the Observable is subscribed; the lock on this keeps the read, change
            // and write of the stored set from interleaving with other writers.
            synchronized (this) {
                final Set<String> stored = read(PREF_SUBSCRIPTION_CODES);
                for (final SubscriptionCode code : codes) {
                    if (add) {
                        stored.add(code.getCode());
                    } else {
                        stored.remove(code.getCode());
                    }
                }
                // The whole set is written back even when nothing changed; a code added twice is
                // stored once, because the set holds no duplicates.
                preferences.putString(PREF_SUBSCRIPTION_CODES, TextUtils.join("\n", stored));
            }
            return new SubscriptionCodesResult(null);
        });
    }

    @Override
    public void addPurchaseObserver(final PurchaseObserver observer) {
        observers.add(observer);
    }

    @Override
    public void removePurchaseObserver(final PurchaseObserver observer) {
        observers.remove(observer);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        billing.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * The observers of the closed screen go with it.
     */
    @Override
    public void close() {
        // Observers registered later still hear of purchases; onPurchaseSuccess records the
        // product whether or not anyone listens.
        observers.clear();
    }

    @Override
    public void onInitialized(final boolean billingAvailable) {
        LOG.info("{} billing available: {}", billing.getName(), billingAvailable);
    }

    @Override
    public void onPurchaseSuccess(final PurchaseSuccessEvent event) {
        final String productId = event.getProductId();
        // Stored before the observers run, so an observer that calls isPurchased already sees the
        // product as owned.
        addPurchased(productId);
        // The receipt data is read only after the purchase is recorded, so the result carries what
        // the strategy holds for the product at that point.
        final PurchaseResult result = new PurchaseResult(productId, event.getPurchaseKind(), getReceiptData(productId));
        for (final PurchaseObserver observer : observers) {
            observer.onPurchased(productId, result);
        }
    }

    @Override
    public void onPurchaseFailed(final String productId, final FailureReason failureReason) {
        LOG.warn("Purchase of {} failed: {}", productId, failureReason);
        // Failures are not stored; only the current observers learn of them.
        for (final PurchaseObserver observer : observers) {
            observer.onFailed(productId, failureReason);
        }
    }

}
