/*
 * Exercises the kiosk's purchase manager against the billing helper's test hooks, where
 * IabHelper.addTestPurchase and addTestProduct decide what can be bought or priced. setUp declares
 * paid issues in two publications, each with a monthly subscription in publication.properties,
 * then syncs. It also builds an activity to launch purchases from and registers a PurchaseObserver
 * whose callbacks fill outcomes and results. Purchases finish asynchronously, so the tests wait on
 * those lists, or on TestObservers, through KioskFixture.await.
 */
package com.raltalor.purple.android.kiosk.purple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.github.jberkel.pay.me.IabHelper;
import com.github.jberkel.pay.me.model.ItemType;
import com.raltalor.purple.android.kiosk.KioskPersister;
import com.raltalor.purple.android.kiosk.PurchaseObserver;
import com.raltalor.purple.android.kiosk.purple.billing.BillingServiceStrategy;
import com.raltalor.purple.android.kiosk.purple.billing.BillingServiceStrategy.BillingListener.FailureReason;
import com.raltalor.purple.android.kiosk.purple.billing.PurchaseKind;
import com.raltalor.purple.android.kiosk.purple.billing.PurchaseRecord;
import com.raltalor.purple.android.kiosk.purple.model.entities.Issue;
import com.raltalor.purple.android.kiosk.purple.model.network.PurchaseResult;

import io.reactivex.observers.TestObserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Purchases through the store the billing_service setting names (Google Play, on the billing
 * helper's stand-in, which sells nothing unless a test says so).
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private KioskFixture fixture;
    private KioskPersister purchases;
    private Activity activity;
    /**
     * One entry per observer callback, either "productId purchased" or "productId REASON", in
     * arrival order.
     */
    private final List<String> outcomes = new ArrayList<>();
    /**
     * Only successful purchases add an entry here, so its indexes match outcomes only while every
     * purchase succeeds.
     */
    private final List<PurchaseResult> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        fixture = new KioskFixture(folder.getRoot());
        fixture.issue("news", "i2", "paid=true\nproductId=com.example.i2\n");
        fixture.issue("news", "i3", "paid=true\nproductId=com.example.i3\n");
        fixture.write("kiosk/news/publication.properties", "subscription.news.monthly=P1M\n");
        fixture.issue("sport", "s1", "paid=true\nproductId=com.example.s1\n");
        // The test later subscribes to sport.monthly, the key without its subscription prefix, and
        // that subscription unlocks s1.
        fixture.write("kiosk/sport/publication.properties", "subscription.sport.monthly=P1M\n");
        fixture.start();
        fixture.awaitSync();
        purchases = fixture.kiosk.getPurchaseManager();
        // A set-up activity is needed because purchase and subscribe take an Activity.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The observer is registered before any test buys, so no callback is missed.
        purchases.addPurchaseObserver(new PurchaseObserver() {
            @Override
            public void onPurchased(final String productId, final PurchaseResult purchaseResult) {
                outcomes.add(productId + " purchased");
                results.add(purchaseResult);
            }

            @Override
            public void onFailed(final String productId, final FailureReason failureReason) {
                outcomes.add(productId + " " + failureReason);
            }
        });
    }

    @After
    public void tearDown() {
        fixture.stop();
    }

    private Issue issue(final String id) {
        return (Issue) KioskIssueLookup.findByIdentifier(fixture.catalog(), id);
    }

    private static <T> T await(final TestObserver<T> observer) throws InterruptedException {
        KioskFixture.await(observer::isTerminated);
        // Returns null when the observer ended with no value, such as on an error, and otherwise
        // the first value.
        return observer.values().isEmpty() ? null : observer.values().get(0);
    }

    @Test
    public void purchaseIsRefusedUnpaid() throws Exception {
        purchases.purchase(activity, "com.example.i2");
        KioskFixture.await(() -> !outcomes.isEmpty());

        // With no test purchase registered, the purchase fails with BILLING_UNAVAILABLE.
        assertEquals(Collections.singletonList("com.example.i2 BILLING_UNAVAILABLE"), outcomes);
        assertFalse(purchases.isPurchased(issue("i2")));
        // A failed purchase leaves no receipt behind.
        assertTrue(purchases.getReceiptData("com.example.i2").isEmpty());
    }

    @Test
    public void issueIsBoughtSubscribedRestoredAndPriced() throws Exception {
        // Registering the purchase as in-app first is what lets the purchase below succeed.
        IabHelper.addTestPurchase("com.example.i2", ItemType.INAPP);
        purchases.purchase(activity, "com.example.i2");
        KioskFixture.await(() -> !outcomes.isEmpty());
        assertEquals("com.example.i2 purchased", outcomes.get(0));
        assertTrue(purchases.isPurchased(issue("i2")));
        // the receipt the store signed, kept for a server to check
        final Map<String, String> receipt = results.get(0).getReceipt();
        assertEquals("com.example.i2", receipt.get("productId"));
        assertFalse(receipt.get("signature").isEmpty());
        // The manager keeps the same receipt map that the observer received.
        assertEquals(receipt, purchases.getReceiptData("com.example.i2"));

        IabHelper.addTestPurchase("sport.monthly", ItemType.SUBS);
        purchases.subscribe(activity, "sport.monthly");
        KioskFixture.await(() -> outcomes.size() == 2);
        assertEquals(PurchaseKind.SUBSCRIPTION, results.get(1).getPurchaseKind());
        // s1 was never bought on its own; the sport subscription alone unlocks it.
        assertTrue(purchases.isPurchased(issue("s1")));

        // bought elsewhere: restored
        assertFalse(purchases.isPurchased(issue("i3")));
        // i3 is registered with the store only now, as if it had been bought on another device.
        IabHelper.addTestPurchase("com.example.i3", ItemType.INAPP);
        final TestObserver<PurchaseRecord> restore = purchases.restorePurchases().test();
        KioskFixture.await(restore::isTerminated);
        // Restore reports all three purchases the store holds: i2, sport.monthly and i3.
        assertEquals(3, restore.valueCount());
        assertTrue(purchases.isPurchased(issue("i3")));

        IabHelper.addTestProduct("com.example.i2", ItemType.INAPP, "1,99 €", "Issue 2");
        final Map<String, BillingServiceStrategy.ProductInfo> prices =
                await(purchases.getPrices(java.util.Arrays.asList("com.example.i2", "unknown"), PurchaseKind.INAPP).test());
        // The unknown product id gets no entry, so only the registered product is priced.
        assertEquals(Collections.singleton("com.example.i2"), prices.keySet());
        assertEquals("1,99 €", prices.get("com.example.i2").getPrice());
    }
}
