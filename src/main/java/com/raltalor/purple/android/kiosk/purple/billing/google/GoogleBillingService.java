/*
 * Adapts Google Play in-app billing, through IabHelper, to BillingServiceStrategy: price lookups,
 * purchases, subscriptions and restores become BillingTask objects posted one after another to the
 * main thread. init must be called first; it marks a task as running, so requests made before
 * setup completes wait in a priority queue until the setup callback releases them. A finished task
 * calls onTaskFinished, which clears the running flag and posts the next queued task; purchase
 * flows end in onIabPurchaseFinished instead. Receipts are written to preferences as IabHelper
 * validates them, and restored records are cached there for offline restores.
 */
package com.raltalor.purple.android.kiosk.purple.billing.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.github.jberkel.pay.me.IabHelper;
import com.github.jberkel.pay.me.IabResult;
import com.github.jberkel.pay.me.listener.OnIabPurchaseFinishedListener;
import com.github.jberkel.pay.me.listener.QueryInventoryFinishedListener;
import com.github.jberkel.pay.me.model.Inventory;
import com.github.jberkel.pay.me.model.ItemType;
import com.github.jberkel.pay.me.model.Purchase;
import com.github.jberkel.pay.me.model.SkuDetails;
import com.github.jberkel.pay.me.model.TestSkus;
import com.github.jberkel.pay.me.validator.SignatureValidator;
import com.google.gson.Gson;
import com.raltalor.purple.android.commons.ConnectivityMonitor;
import com.raltalor.purple.android.commons.connectivity.ConnectivityChecker;
import com.raltalor.purple.android.commons.preferences.PlainPreferences;
import com.raltalor.purple.android.commons.preferences.Preferences;
import com.raltalor.purple.android.kiosk.purple.billing.BillingServiceStrategy;
import com.raltalor.purple.android.kiosk.purple.billing.BillingServiceStrategy.BillingListener.FailureReason;
import com.raltalor.purple.android.kiosk.purple.billing.PurchaseKind;
import com.raltalor.purple.android.kiosk.purple.billing.PurchaseRecord;
import com.raltalor.purple.android.kiosk.purple.billing.PurchaseRecordTypes;
import com.raltalor.purple.android.kiosk.purple.billing.PurchaseSuccessEvent;
import com.raltalor.purple.android.kiosk.purple.billing.PurchaseType;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.schedulers.Schedulers;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GoogleBillingService implements OnIabPurchaseFinishedListener, BillingServiceStrategy {

	private static final Logger logger = LoggerFactory.getLogger(GoogleBillingService.class);

	private static final Charset charset = Charset.forName("UTF-8");

	/**
	 * Result of IabHelper setup; only meaningful once initialized is true, which is why every
	 * availability check tests both.
	 */
	private boolean setupSucceeded;

	/**
	 * Set inside the setup callback, not when init is called, so true means setup has finished,
	 * successfully or not.
	 */
	private final AtomicBoolean initialized = new AtomicBoolean();

	/**
	 * Marks a task as in flight; enqueue and runNextTask consult it so queued tasks are posted one
	 * after another.
	 */
	private final AtomicBoolean taskRunning = new AtomicBoolean();

	/**
	 * Waiting tasks, ordered by BillingTask.compareTo: request type first, then creation time.
	 */
	private final PriorityBlockingQueue<BillingTask> pendingTasks = new PriorityBlockingQueue<>();

	/**
	 * Product of the purchase flow in progress, needed on failure because IabHelper may hand back
	 * no Purchase then; reset to empty after each result.
	 */
	private String pendingProductId = "";

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private Context context;

	private IabHelper billingHelper;

	private BillingListener billingListener;

	private ConnectivityMonitor connectivityChecker;

	private Preferences preferenceStore;

	private final Gson gson = new Gson();

	/**
	 * Plugged into IabHelper as its signature validator so each validated receipt is also saved
	 * under its product id for getReceiptData.
	 */
	private static class ReceiptStore implements SignatureValidator {

		private final Preferences store;

		ReceiptStore(Preferences store) {
			this.store = store;
		}

		@Override
		public boolean validate(String receipt, String signature) {
			try {
				String productId = new JSONObject(receipt).optString("productId");
				persistPurchase(productId, receipt, signature);
			} catch (JSONException e) {
				// if anything goes wrong, don't crash!
				logger.error("Could not persist purchase. Ignoring...", e);
			}
			// the purchase is always accepted, even if it could not be persisted
			return true;
		}

		private void persistPurchase(String productId, String receipt, String signature) {
			// Stored as URL-safe Base64 of the receipt, then "###", then the signature, which
			// arrives in standard Base64 and is decoded and re-encoded URL-safe; getReceiptData
			// splits on the same separator, and neither encoded part can contain '#'.
			String encodedData = Base64.encodeToString(receipt.getBytes(charset), Base64.URL_SAFE);
			String encodedSignature = Base64.encodeToString(Base64.decode(signature, Base64.DEFAULT), Base64.URL_SAFE);
			store.putString(productId, encodedData + "###" + encodedSignature);
		}
	}

	/**
	 * Declaration order is the queue priority: a lower ordinal runs first, so single price lookups
	 * go before purchases, restores and multi-product price lookups.
	 */
	enum RequestType {
		PRICE_SINGLE,
		PURCHASE,
		RESTORE,
		PRICE_MULTIPLE
	}

	/**
	 * One queued billing request; execute must end with the callback, or with
	 * onIabPurchaseFinished for purchase flows, so that the next task can start.
	 */
	abstract static class BillingTask implements Comparable, Runnable {

		private final GoogleBillingService owner;

		private final RequestType requestType;

		/**
		 * Tie-breaker so tasks of the same type run in creation order; also part of equals and
		 * hashCode.
		 */
		private final long createdAt;

		BillingTask(GoogleBillingService owner, RequestType requestType) {
			this.owner = owner;
			this.requestType = requestType;
			this.createdAt = System.nanoTime();
		}

		interface TaskCallback {
			void onComplete();
		}

		/**
		 * Posted to the main Handler; hands onTaskFinished to execute as the completion callback.
		 */
		@Override
		public final void run() {
			execute(owner::onTaskFinished);
		}

		protected abstract void execute(TaskCallback callback);

		@Override
		public boolean equals(Object o) {
			if (this == o) {
				return true;
			}
			if ((o == null) || (getClass() != o.getClass())) {
				return false;
			}

			BillingTask that = (BillingTask) o;
			return (createdAt == that.createdAt) && ((owner != null) ? owner.equals(that.owner) : (that.owner == null)) && (requestType == that.requestType);
		}

		@Override
		public int hashCode() {
			int result = (owner != null) ? owner.hashCode() : 0;
			result = 31 * result + ((requestType != null) ? requestType.hashCode() : 0);
			result = 31 * result + (int) (createdAt ^ (createdAt >>> 32));
			return result;
		}

		public int compareByPriority(BillingTask otherTask) {
			// Negative means this task is polled first. Example: a PRICE_SINGLE task (ordinal 0)
			// against a RESTORE task (ordinal 2) gives signum(0 - 2) = -1, so the price lookup
			// runs first; two PURCHASE tasks compare by createdAt, earlier first.
			return (otherTask.requestType == requestType) ? (int) Math.signum(createdAt - otherTask.createdAt) : (int) Math.signum(requestType.ordinal() - otherTask.requestType.ordinal());
		}

		@Override
		public int compareTo(Object o) {
			return compareByPriority((BillingTask) o);
		}
	}

	@Override
	public void init(Context context, BillingListener billingListener) {
		logger.debug("init[context={}, billingListener={}]", context, billingListener);

		// Guarded by initialized, which becomes true only in the setup callback below.
		if (!initialized.get()) {
			// Claims the running slot before setup starts, so tasks enqueued meanwhile are queued
			// rather than posted; the setup callback releases it through onTaskFinished.
			taskRunning.set(true);
			this.context = context;
			this.billingListener = billingListener;
			connectivityChecker = new ConnectivityChecker(context, (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
			preferenceStore = new PlainPreferences(context.getResources(), PreferenceManager.getDefaultSharedPreferences(context));
			SignatureValidator receiptStore = new ReceiptStore(preferenceStore);
			billingHelper = createBillingHelper(receiptStore);
			// setupSucceeded is recorded before initialized is set, so a check that sees
			// initialized true also sees the final setup result.
			billingHelper.startSetup((IabResult result) -> {
				setupSucceeded = result.isSuccess();
				initialized.set(true);
				billingListener.onInitialized(setupSucceeded);
				// Starts the first request queued while setup was pending, if any.
				onTaskFinished();
			});
		} else {
			if (logger.isWarnEnabled()) {
				logger.warn("Trying to init GoogleBillingService multiple times");
			}
		}
	}

	@Override
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (logger.isDebugEnabled()) {
			logger.debug("handleActivityResult[requestCode={}, resultCode={}, data={}]", requestCode, resultCode, data);
		}
		// Throws IllegalStateException if init has not been called, since billingHelper is then
		// still null.
		checkInitialized();
		if (billingHelper != null) {
			billingHelper.handleActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onIabPurchaseFinished(IabResult result, Purchase info) {
		// Called by IabHelper when a flow launched by a purchase or subscribe task ends; a null
		// Purchase counts as failure even with a success result.
		if (result.isSuccess() && (info != null)) {
			// the purchase was successfully completed.
			PurchaseKind purchaseKind = PurchaseMappings.toPurchaseKind(info.getItemType());
			PurchaseSuccessEvent event = new PurchaseSuccessEvent(info.getSku(), purchaseKind);
			billingListener.onPurchaseSuccess(event);
		} else {
			// something went wrong.
			FailureReason failureReason = toFailureReason(result);
			// The failure carries the product id remembered in launchPurchaseFlow, not one taken
			// from the result.
			billingListener.onPurchaseFailed(pendingProductId, failureReason);
		}
		pendingProductId = "";
		// Purchase tasks never call their callback from execute, so the task ends here.
		onTaskFinished();
	}

	@Override
	public String getName() {
		return "google";
	}

	/**
	 * Maps the result of a purchase to a {@link FailureReason}.
	 */
	private static FailureReason toFailureReason(IabResult result) {
		FailureReason failureReason;
		// Only user cancellation and billing unavailability are told apart; every other response
		// code becomes UNKNOWN.
		switch (result.getResponse()) {
			case USER_CANCELED:
				failureReason = FailureReason.CANCELLED;
				break;
			case BILLING_UNAVAILABLE:
				failureReason = FailureReason.BILLING_UNAVAILABLE;
				break;
			default:
				failureReason = FailureReason.UNKNOWN;
				break;
		}
		return failureReason;
	}

	/**
	 * Creates a {@link IabHelper} in the context that the application is running.
	 * <p>The supplied {@link SignatureValidator} will be responsible for storing the purchases
	 * receipts.
	 *
	 * @param receiptStore The receipt store to store the purchases receipts.
	 *
	 * @return A {@link IabHelper} instance used to perform in-app billing operations.
	 */
	private IabHelper createBillingHelper(SignatureValidator receiptStore) {
		return new IabHelper(context, receiptStore);
	}

	@Override
	public void getPrice(final String productId, PurchaseKind purchaseKind, PriceListener listener) {
		logger.debug("getPrice[productId={}, kind={}, listener={}]", productId, purchaseKind, listener);

		// Before setup finishes the request is queued and runs afterwards; only once setup is
		// known to have failed is the listener answered at once, with an empty map.
		if (initialized.get() && !setupSucceeded) {
			if (logger.isWarnEnabled()) {
				logger.warn("Billing is not available");
			}
			// abort directly and return an empty map as response
			listener.onResult(Collections.emptyMap());
		} else {
			final List<String> productIds = Collections.singletonList(productId);
			queryProducts(productIds, listener, RequestType.PRICE_SINGLE);
		}
	}

	@Override
	public void getPrices(final List<String> productIds, PurchaseKind purchaseKind, PriceListener listener) {
		logger.debug("getPrices[productIds={}, kind={}, listener={}]", productIds.size(), purchaseKind, listener);
		if (initialized.get() && !setupSucceeded) {
			if (logger.isWarnEnabled()) {
				logger.warn("Billing is not available");
			}
			// abort directly and return an empty map as response
			listener.onResult(Collections.emptyMap());
		} else {
			// Same behaviour as getPrice but queued as PRICE_MULTIPLE, the lowest priority.
			queryProducts(productIds, listener, RequestType.PRICE_MULTIPLE);
		}
	}

	@Override
	public Observable<PurchaseRecord> restorePurchases() {

		// Offline, the records cached by the last online restore are returned, or none if nothing
		// was cached.
		if (!connectivityChecker.isConnected()) {
			// there is no internet, let's return the locally persisted data.
			return loadReceipts();
		}
		if (initialized.get() && !setupSucceeded) {
			if (logger.isWarnEnabled()) {
				logger.warn("Billing is not available");
			}
			// abort directly and return no records
			return Observable.empty();
		} else {
			// The body runs on an io scheduler thread when subscribed, so blocking on the latch
			// does not block the main thread where the task itself executes.
			return Observable.create((ObservableEmitter<PurchaseRecord> emitter) -> {
				final CountDownLatch latch = new CountDownLatch(1);
				final List<PurchaseRecord> records = new ArrayList<>();

				// The inventory callback fills records and counts the latch down; if the query
				// fails records stays empty but the latch is still released.
				enqueue(new BillingTask(this, RequestType.RESTORE) {
					@Override
					protected void execute(TaskCallback callback) {
						logger.debug("executing restore");
						if (billingHelper != null) {
							billingHelper.queryInventoryAsync((IabResult result, Inventory inventory) -> {
								if (result.isSuccess() && (inventory != null)) {
									// the query has gone through successfully.
									final List<Purchase> purchases = inventory.getAllPurchases();
									for (Purchase purchase : purchases) {
										PurchaseType type = PurchaseMappings.toPurchaseType(purchase.getItemType());
										PurchaseRecord purchaseRecord = new PurchaseRecord(purchase.getSku(), type);
										records.add(purchaseRecord);
									}
								}
								latch.countDown();
								callback.onComplete();
							});
						} else {
							latch.countDown();
							callback.onComplete();
						}
					}
				});

				try {
					// Waits until the queued task has run, which may be after other queued tasks
					// of higher priority.
					latch.await();

					// Overwrites the offline cache read by loadReceipts with whatever this query
					// returned.
					saveReceipts(records);

					for (PurchaseRecord record : records) {
						emitter.onNext(record);
					}
					emitter.onComplete();
				} catch (InterruptedException e) {
					// Interruption ends the stream with an error and nothing is cached.
					emitter.onError(e);
				}
			}).subscribeOn(Schedulers.io());
		}
	}

	@Override
	public void purchase(Activity activity, String productId) {
		if (initialized.get() && !setupSucceeded) {
			if (logger.isWarnEnabled()) {
				logger.warn("Billing is not available");
			}
			billingListener.onPurchaseFailed(productId, FailureReason.BILLING_UNAVAILABLE);
		} else {
			enqueue(new BillingTask(this, RequestType.PURCHASE) {
				@Override
				protected void execute(TaskCallback callback) {
					launchPurchaseFlow(activity, productId, ItemType.INAPP);
				}
			});
		}
	}

	@Override
	public void subscribe(Activity activity, String productId) {
		if (initialized.get() && !setupSucceeded) {
			if (logger.isWarnEnabled()) {
				logger.warn("Billing is not available");
			}
			billingListener.onPurchaseFailed(productId, FailureReason.BILLING_UNAVAILABLE);
		} else {
			enqueue(new BillingTask(this, RequestType.PURCHASE) {
				@Override
				protected void execute(TaskCallback callback) {
					// The test SKU is reported as a subscription success without IabHelper, and
					// the task ends here through the callback because no purchase result will
					// arrive.
					if (productId.equals(TestSkus.PURCHASED.getSku())) {
						// reported as a successful subscription without launching the purchase flow
						billingListener.onPurchaseSuccess(new PurchaseSuccessEvent(productId, PurchaseKind.SUBSCRIPTION));
						callback.onComplete();
					} else {
						launchPurchaseFlow(activity, productId, ItemType.SUBS);
					}
				}
			});
		}
	}

	@Override
	public Map<String, String> getReceiptData(String productId) {
		// A value that does not split into exactly two parts, including a product never stored,
		// yields an empty map rather than null.
		String receiptFromStore = preferenceStore.getString(productId, "");

		String[] parts = receiptFromStore.split("###");

		Map<String, String> receipt = new HashMap<>();

		if (parts.length == 2) {
			// Both values stay in the URL-safe Base64 form they were stored in.
			receipt.put("receipt", parts[0]);
			receipt.put("signature", parts[1]);
			receipt.put("productId", productId);
		}
		return receipt;
	}

	private void queryProducts(final List<String> productIds, final PriceListener listener, RequestType requestType) {
		enqueue(new BillingTask(this, requestType) {
			@Override
			protected void execute(TaskCallback callback) {
				final QueryInventoryFinishedListener productDetailsListener = new ProductDetailsListener(listener, callback);
				if (billingHelper != null) {
					billingHelper.queryInventoryAsync(true, productIds, productIds, productDetailsListener);
				} else {
					listener.onResult(Collections.emptyMap());
					callback.onComplete();
				}
			}
		});
	}

	private void enqueue(BillingTask task) {
		// Posts directly only after setup and when no task is running; compareAndSet claims the
		// running slot atomically so two callers cannot both post.
		if (initialized.get() && taskRunning.compareAndSet(false, true)) {
			mainHandler.post(task);
		} else {
			pendingTasks.add(task);
			// Covers a slot freed after the compareAndSet failed, or init never having been
			// called; runNextTask posts the queue head, not necessarily this task.
			if (!taskRunning.get()) {
				runNextTask();
			}
		}
	}

	private void launchPurchaseFlow(Activity activity, String productId, ItemType itemType) {
		checkInitialized();

		// Remembered for onIabPurchaseFinished, which needs it when the flow fails.
		pendingProductId = productId;
		if (billingHelper != null) {
			// This service is the finish listener, so onIabPurchaseFinished ends the task.
			billingHelper.launchPurchaseFlow(activity, productId, itemType, 0, this, null);
		} else {
			if (logger.isWarnEnabled()) {
				logger.warn("No IabHelper available");
			}
			runNextTask();
		}
	}

	private void runNextTask() {
		if (!taskRunning.get()) {
			// Polls the highest-priority task: lowest RequestType ordinal, then oldest.
			Runnable task = pendingTasks.poll();
			final boolean start = (task != null);
			// An empty queue leaves the running flag false, so the next enqueue posts directly.
			taskRunning.set(start);

			if (start) {
				mainHandler.post(task);
			}
		}
	}

	private static class ProductDetailsListener implements QueryInventoryFinishedListener {

		private final PriceListener listener;

		private final BillingTask.TaskCallback callback;

		ProductDetailsListener(PriceListener listener, BillingTask.TaskCallback callback) {
			this.listener = listener;
			this.callback = callback;
		}

		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			// A null inventory answers with an empty map; the callback runs in both branches so
			// the queue moves on.
			if (inventory == null) {
				listener.onResult(new HashMap<>());
				callback.onComplete();
			} else {
				Collection<SkuDetails> productDetails = inventory.getSkuDetails();
				// Keyed by SKU; SKUs asked for but not returned by the store are simply absent.
				final Map<String, ProductInfo> map = new HashMap<>(productDetails.size());
				for (SkuDetails details : productDetails) {
					map.put(details.getSku(), new SkuDetailsWrapper(details));
				}
				listener.onResult(map);
				callback.onComplete();
			}
		}
	}

	private void saveReceipts(List<PurchaseRecord> records) {
		// Serialized with Gson as a JSON array of PurchaseRecord, the shape loadReceipts reads
		// back.
		String data = gson.toJson(records);
		preferenceStore.putString("GOOGLE_BILLING_PURCHASE_RECEIPTS", data);
	}

	private Observable<PurchaseRecord> loadReceipts() {
		return Observable.defer(() -> {
			// Deferred so the preference is read at subscription time; the default yields an empty
			// list when nothing was saved.
			String data = preferenceStore.getString("GOOGLE_BILLING_PURCHASE_RECEIPTS", "[]");
			return Observable.fromIterable((List<PurchaseRecord>) gson.fromJson(data, PurchaseRecordTypes.listType()));
		});
	}

	/**
	 * Verifies that this service has been initialized, throwing an exception if it hasn't been.
	 */
	private final void checkInitialized() throws IllegalStateException {
		// billingHelper is set only in init, so null means init was never called.
		if (billingHelper == null) {
			throw new IllegalStateException("IAB is not initialized. You must call init() before.");
		}
	}

	/**
	 * Shared completion path for every task, and for setup through the init callback.
	 */
	void onTaskFinished() {
		taskRunning.set(false);
		runNextTask();
	}
}
