/*
 * Serves the storefront page's JavaScript calls: catalog queries (subscriptions, publications,
 * issues, issue states), download start and pause, issue deletion and catalog sync, and it pushes
 * issue-state changes back to the page. Each query runs an RxJava pipeline on the io scheduler
 * over the kiosk catalog, collects a JSON array and evaluates a window.purple.storefront callback
 * on the main thread, with the page's callbackId quoted as a JSON string. In those four queries
 * any error falls back to an empty array, so the page still gets its callback. Download and state
 * events arrive through the listener interfaces and are forwarded only while the page has enabled
 * listening. The bridge methods use the injected managers without null checks, so the three
 * setters must run first.
 */
package com.raltalor.purple.android.commons.view.webview;

import android.support.v4.util.Pair;
import android.webkit.JavascriptInterface;

import com.raltalor.purple.android.content.ContentManagerListener;
import com.raltalor.purple.android.content.ContentPackage;
import com.raltalor.purple.android.content.ContentPackageState;
import com.raltalor.purple.android.kiosk.DownloadManager;
import com.raltalor.purple.android.kiosk.IssueState;
import com.raltalor.purple.android.kiosk.IssueStateListener;
import com.raltalor.purple.android.kiosk.KioskManager;
import com.raltalor.purple.android.kiosk.KioskPersister;
import com.raltalor.purple.android.kiosk.purple.model.JsonHelper;
import com.raltalor.purple.android.kiosk.purple.model.SlashKeys;
import com.raltalor.purple.android.kiosk.purple.model.entities.Catalog;
import com.raltalor.purple.android.kiosk.purple.model.entities.Issue;
import com.raltalor.purple.android.kiosk.purple.model.entities.IssueInfo;
import com.raltalor.purple.android.kiosk.purple.model.entities.KioskCategory;
import com.raltalor.purple.android.kiosk.purple.model.entities.KioskSettings;
import com.raltalor.purple.android.kiosk.purple.model.entities.ProductDetails;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A {@link JavascriptInterface} which is exposed to JavaScript code.
 * <br>
 * The interface is available in the global JavaScript scope under "_storefront".
 * <br>
 * Results are passed back to the page by evaluating the callbacks of {@code window.purple.storefront}.
 *
 * @see StoreJsBridge
 */
public class StorefrontJavaScriptInterface implements ContentManagerListener, IssueStateListener {

    private static final Logger log = LoggerFactory.getLogger(StorefrontJavaScriptInterface.class);

    private final PurpleWebView webView;

    /**
     * True while this object is registered with the download manager for both listener types; it
     * gates notifyIssueStateChanged.
     */
    private boolean listening;

    // injected

    private DownloadManager downloadManager;

    /**
     * Answers the unlock and purchase questions used by issueToJson and the subscription state.
     */
    private KioskPersister entitlements;

    private KioskManager kioskManager;

    public StorefrontJavaScriptInterface(final PurpleWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onDownloadProgress(ContentPackage contentPackage, int progress, long downloaded, long fileSize) {
        // Every event path reduces the id with SlashKeys.getSuffixAfterSlash before it reaches the
        // page; progress is passed through as given.
        notifyIssueStateChanged(SlashKeys.getSuffixAfterSlash(contentPackage.getId()), "DOWNLOADING", progress);
    }

    @Override
    public void onPostProcessingProgress(ContentPackage contentPackage, int postProcessingProgress, long current, long total) {
        notifyIssueStateChanged(SlashKeys.getSuffixAfterSlash(contentPackage.getId()), "INSTALLING", postProcessingProgress);
    }

    /**
     * Package state changes are not forwarded; the page learns of state changes through
     * onIssueStateChanged.
     */
    @Override
    public void onContentPackageStateChanged(ContentPackage contentPackage, ContentPackageState oldState, ContentPackageState newState, Object object) {

    }

    @Override
    public void onIssueStateChanged(String issueId, IssueState state) {
        // A pure state change carries no progress, so 0 is sent.
        notifyIssueStateChanged(SlashKeys.getSuffixAfterSlash(issueId), issueStateName(state), 0);
    }

    /**
     * can be called via javascript
     * - initiate fetching all subscriptions and send the result back to js via
     * {@code window.purple.storefront._onSubscriptionsLoaded}
     *
     * @param callbackId passed by js, included in response
     */
    @JavascriptInterface
    public void getSubscriptions(final String callbackId) {
        log.debug("getSubscriptions[callbackId={}]", callbackId);

        // cache lets the per-subscription lookup further down replay the categories instead of
        // subscribing to getKiosk again for each subscription.
        final Observable<KioskCategory> categories = kioskManager.getKiosk()
            .flatMap(catalog -> Observable.fromIterable(catalog.getCategories()))
            .cache();
        // Subscriptions are flattened from all categories and deduplicated by product id, so a
        // product listed in two categories appears once. The list is then handed to
        // loadEntitlements, whose results are discarded, and re-emitted after loading finishes, so
        // the purchase check below runs only after that load.
        categories
            .flatMap(category -> Observable.fromIterable(category.getSubscriptions()))
            .cache()
            .distinct(ProductDetails::getProductId)

            // load the entitlements for these subscriptions,
            // then emit the subscriptions again
            .toList()
            .flatMapObservable(it ->
                entitlements
                    .loadEntitlements(it)
                    .toList()
                    .flatMapObservable(entitlementList ->
                        Observable.fromIterable(it)))
            .map(settings -> Pair.create(settings, settings.toJson()))
            .doOnNext(pair -> {
                try {
                    // The empty array must exist before the category step below, which appends to
                    // it.
                    pair.second.put("publicationIds", new JSONArray());
                } catch (JSONException e) {
                    throw new IllegalStateException("Could not add publication ids array", e);
                }
            })

            .doOnNext(pair -> {
                // The state is PURCHASED when the persister reports the product bought, otherwise
                // NONE.
                boolean purchased = entitlements.isProductPurchased(pair.first.getProductId());
                JsonHelper.put(pair.second, "state", purchased ? "PURCHASED" : "NONE");
            })
            .flatMap(pair ->
                categories
                    .filter(it -> {
                        // A category is kept when any of its subscriptions has the same product
                        // id. For example, if categories A and B both list product P, P's
                        // publicationIds becomes the ids of A and B.
                        for (final KioskSettings inner : it.getSubscriptions()) {
                            if (inner.getProductId().equals(pair.first.getProductId())) {
                                return true;
                            }
                        }
                        return false;
                    })
                    .doOnNext(it -> {
                        // The inner toList waits for every matching category before the pair is
                        // emitted once, so the array is complete when the outer toList gathers it.
                        final JSONArray publications = pair.second.optJSONArray("publicationIds");
                        if (publications != null) {
                            publications.put(it.getId());
                        }
                    })
                    .toList()
                    .flatMapObservable(it -> Observable.just(pair)))
            .map(pair -> pair.second)
            .toList()
            .map(JSONArray::new)
            .map(array ->
                String.format("window.purple.storefront._onSubscriptionsLoaded(%s, %s);", JSONObject.quote(callbackId), array)
            )
            .onErrorResumeNext(error -> {
                // Any failure in the chain still calls _onSubscriptionsLoaded, with an empty
                // array, so the page's callback is always answered.
                log.warn("Error getting subscriptions: {}", error.getMessage(), error);
                return Single.just(
                    String.format("window.purple.storefront._onSubscriptionsLoaded(%s, %s);", JSONObject.quote(callbackId), new JSONArray())
                );
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(SubscriptionsScriptEvaluator.create(webView), error -> {
                // cannot happen
                throw new IllegalStateException("Cannot happen", error);
            });
    }

    /**
     * can be called via javascript
     * - initiate fetching all publications and send the result back to js via
     * {@code window.purple.storefront._onPublicationsLoaded}
     *
     * @param callbackId passed by js, included in response
     */
    @JavascriptInterface
    public void getPublications(final String callbackId) {
        // Each catalog category is serialised with KioskCategory.toJson into one array.
        log.debug("getPublications[callbackId={}]", callbackId);

        kioskManager.getKiosk()
            .flatMap(catalog -> Observable.fromIterable(catalog.getCategories()))
            .map(KioskCategory::toJson)
            .toList()
            .map(JSONArray::new)
            .map(array ->
                String.format("window.purple.storefront._onPublicationsLoaded(%s, %s);", JSONObject.quote(callbackId), array)
            )
            .onErrorResumeNext(error -> {
                // On error the page receives an empty array instead of no callback.
                log.warn("Error getting publications: {}", error.getMessage(), error);
                return Single.just(
                    String.format("window.purple.storefront._onPublicationsLoaded(%s, %s);", JSONObject.quote(callbackId), new JSONArray())
                );
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(PublicationsScriptEvaluator.create(webView), error -> {
                // cannot happen
                throw new IllegalStateException("Cannot happen", error);
            });

    }

    /**
     * can be called via javascript
     * - initiate fetching infos from all issues for given publication id <br>
     * and send the result back to js via {@code window.purple.storefront._onIssuesLoaded}
     *
     * @param publicationId targeted publication id
     * @param callbackId    passed by js, included in response
     */
    @JavascriptInterface
    public void getIssues(final String publicationId, final String callbackId) {
        log.debug("getIssues[publicationId={}, callbackId={}]", publicationId, callbackId);

        // Only categories whose id equals publicationId contribute issues; an unknown id gives an
        // empty array. A null publicationId throws inside the filter and ends in the same
        // empty-array fallback.
        kioskManager.getKiosk()
            .flatMap(catalog ->
                Observable.fromIterable(catalog.getCategories()))
            .filter(category -> publicationId.equals(category.getId()))
            .flatMap(category -> Observable.fromIterable(category.getIssues()))
            .map(Issue::toJson)
            .toList()
            .map(JSONArray::new)
            .map(array ->
                String.format("window.purple.storefront._onIssuesLoaded(%s, %s);", JSONObject.quote(callbackId), array)
            )
            .onErrorResumeNext(error -> {
                log.warn("Error getting issues: {}", error.getMessage(), error);
                return Single.just(
                    String.format("window.purple.storefront._onIssuesLoaded(%s, %s);", JSONObject.quote(callbackId), new JSONArray())
                );
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(IssuesScriptEvaluator.create(webView), error -> {
                // cannot happen
                throw new IllegalStateException("Cannot happen", error);
            });

    }

    @JavascriptInterface
    public void getIssueStates(final String[] issueIds, final String callbackId) {
        log.debug("getIssueStates[callbackId={}]", callbackId);

        // Each requested id is looked up with getIssueInfo and turned into an issueId/state object
        // by issueToJson; an empty id array gives "[]".
        Observable.fromArray(issueIds)
            .flatMap(issueId -> kioskManager.getIssueInfo(issueId))
            .map(this::issueToJson)
            .toList()
            .map(JSONArray::new)
            .map(array ->
                String.format("window.purple.storefront._onIssueStatesLoaded(%s, %s);", JSONObject.quote(callbackId), array)
            )
            .onErrorResumeNext(error -> {
                log.warn("Error getting issue states: {}", error.getMessage(), error);
                return Single.just(
                    String.format("window.purple.storefront._onIssueStatesLoaded(%s, %s);", JSONObject.quote(callbackId), new JSONArray())
                );
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(IssueStatesScriptEvaluator.create(webView), error -> {
                // cannot happen
                throw new IllegalStateException("Cannot happen", error);
            });
    }

    @JavascriptInterface
    public void startDownload(final String issueId) {
        log.debug("startDownload[issueId={}]", issueId);
        // The issue is resolved off the main thread and the download is started on it.
        kioskManager.getIssue(issueId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(downloadManager::downloadIssue, error -> {
                // cannot happen
                throw new IllegalStateException("Cannot happen", error);
            });
    }

    @JavascriptInterface
    public void pauseDownload(final String issueId) {
        log.debug("pauseDownload[issueId={}]", issueId);
        // Pausing cancels the download; issueStateName later reports DOWNLOAD_CANCELLED to the
        // page as DOWNLOAD_PAUSED.
        kioskManager.getIssue(issueId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(downloadManager::cancelDownload, error -> {
                // cannot happen
                throw new IllegalStateException("Cannot happen", error);
            });
    }

    @JavascriptInterface
    public void deleteIssue(final String issueId, final String callbackId) {
        log.debug("deleteIssue[issueId={}, callbackId={}]", issueId, callbackId);

        kioskManager.getIssue(issueId)
            .map(issue -> {
                // blockingAwait runs on the io scheduler, so the deletion has finished before
                // issueToJson reads the issue's state for the callback.
                downloadManager.deleteIssueContent(issue)
                    .blockingAwait();

                return issueToJson(issue);
            })
            .map(json -> String.format("window.purple.storefront._onIssueDeleted(%s, %s);", JSONObject.quote(callbackId), json))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(webView::evaluateScript, error -> {
                // cannot happen
                throw new IllegalStateException("Cannot happen", error);
            });
    }

    @JavascriptInterface
    public void updateStorefront(final String callbackId) {
        log.debug("updateStorefront[callbackId={}]", callbackId);

        // Wraps one kiosk sync in an Observable; singleOrError turns the first emitted result into
        // the single value sent to _onStorefrontUpdated.
        Observable.<String>create(emitter -> {

            final KioskManager.KioskListener kioskListener = new KioskManager.KioskListener() {

                @Override
                public void onKioskSyncStarted() {
                    // no-op
                }

                @Override
                public void onKioskSyncFinished() {
                    // The result is a JSON literal inserted unquoted into the callback as its
                    // second argument.
                    emitter.onNext("{ \"success\": true }");
                    emitter.onComplete();
                }

                @Override
                public void onKioskChanged(final Catalog catalog) {
                    // no-op
                }

                @Override
                public void onKioskInvalidated() {
                    // no-op
                }

                @Override
                public void onKioskSyncError(final KioskManager.ErrorType type, final Exception reason, final Catalog catalog) {
                    // NO_CONNECTION is reported as OFFLINE; every other error type becomes
                    // UNKNOWN.
                    String code = type == KioskManager.ErrorType.NO_CONNECTION ? "OFFLINE" : "UNKNOWN";
                    emitter.onNext(String.format("{ \"success\": false, \"error_code\": \"%s\" }", code));
                    emitter.onComplete();
                }

                @Override
                public void onCategorySelectionNeeded() {
                    // no-op
                }
            };

            // The cancellable is registered first, so the listener is removed when the emitter
            // completes or the subscription is disposed.
            emitter.setCancellable(() -> kioskManager.removeKioskListener(kioskListener));

            // The listener is added before the sync is triggered, so a finish or error reported
            // during triggerKioskSync still reaches it.
            kioskManager.addKioskListener(kioskListener);
            kioskManager.triggerKioskSync();
        })
            .singleOrError()
            .map(script ->
                String.format("window.purple.storefront._onStorefrontUpdated(%s, %s);", JSONObject.quote(callbackId), script)
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(webView::evaluateScript, error -> {
                // cannot happen
                throw new IllegalStateException("Cannot happen", error);
            });
    }

    @JavascriptInterface
    public void hasIssueStateListeners(final boolean enabled) {
        log.debug("StorefrontJavaScriptInterface.hasIssueStateListeners: {} -> {}", listening, enabled);
        // As with connection listeners, only a change of value adds or removes; both listener
        // types are always handled together. No current state is pushed here.
        if (!listening && enabled) {
            downloadManager.addContentManagerListener(this);
            downloadManager.addIssueStateListener(this);
        } else if (listening && !enabled) {
            downloadManager.removeContentManagerListener(this);
            downloadManager.removeIssueStateListener(this);
        }
        listening = enabled;

    }

    public void setKioskManager(KioskManager kioskManager) {
        this.kioskManager = kioskManager;
    }

    public void setEntitlements(KioskPersister entitlements) {
        this.entitlements = entitlements;
    }

    public void setDownloadManager(DownloadManager downloadManager) {
        this.downloadManager = downloadManager;
    }

    /**
     * Removes both listeners regardless of listening, and does nothing when no download manager
     * was injected.
     */
    public void unregisterListeners() {
        if (downloadManager != null) {
            downloadManager.removeContentManagerListener(this);
            downloadManager.removeIssueStateListener(this);
        }
    }

    /**
     * The checks run in order: not unlocked gives LOCKED, coming soon gives COMING_SOON, not
     * purchased gives PURCHASABLE, and only then the download state applies. For example, an
     * unlocked, purchased issue whose state is CURRENT becomes INSTALLED.
     */
    private JSONObject issueToJson(final IssueInfo issue) {
        final IssueState issueState = downloadManager.getIssueState(issue);
        String state;
        if (!entitlements.isIssueUnlocked(issue)) {
            state = "LOCKED";
        } else if (issue.isComingSoon()) {
            state = "COMING_SOON";
        } else if (!entitlements.isPurchased(issue)) {
            state = "PURCHASABLE";
        } else {
            state = issueStateName(issueState);
        }
        JSONObject json = new JSONObject();
        try {
            json.put("issueId", issue.getId());
            json.put("state", state);
        } catch (JSONException e) {
            throw new RuntimeException("Error converting issue state to json", e);
        }
        return json;
    }

    private String issueStateName(IssueState issueState) {
        // LOCKED is the fallback for any state not listed below, including null.
        String state = "LOCKED";
        // A failed download is offered again as AVAILABLE, the same as an issue never downloaded.
        if (issueState == IssueState.UNAVAILABLE || issueState == IssueState.DOWNLOAD_FAILED) {
            state = "AVAILABLE";
        } else if (issueState == IssueState.DOWNLOAD_CANCELLED) {
            state = "DOWNLOAD_PAUSED";
        } else if (issueState == IssueState.DOWNLOADING || issueState == IssueState.DOWNLOAD_QUEUED) {
            state = "DOWNLOADING";
        } else if (issueState == IssueState.POST_PROCESSING) {
            state = "INSTALLING";
        } else if (issueState == IssueState.CURRENT) {
            state = "INSTALLED";
        } else if (issueState == IssueState.OUTDATED) {
            state = "UPDATE";
        }
        return state;
    }

    private void notifyIssueStateChanged(String issueId, String state, int progress) {
        // Events are dropped unless the page has enabled listening; the script is posted so it
        // runs on the UI thread.
        if (listening) {
            try {
                final JSONObject jsonObject = new JSONObject();
                jsonObject.put("issueId", issueId);
                jsonObject.put("state", state);
                jsonObject.put("progress", progress);
                webView.post(() ->
                    webView.evaluateScript(String.format("window.purple.storefront._notifyIssueStateChanged(%s);", jsonObject))
                );
            } catch (final JSONException e) {
                log.warn("Error sending issue state id:{} state:{} progress:{}, error:{}", issueId, state, progress, e.getMessage());
            }
        }
    }

}
