/*
 * Keeps the current kiosk catalog in a BehaviorSubject and manages it: loading it from the local
 * repository, syncing it from the remote API, persisting it, and telling registered listeners when
 * a sync starts, finishes or fails, when the catalog changes and when a category must be chosen.
 * The constructor registers the instance with the download manager, the menu controller and the
 * action URL manager, so download state changes become issue events on the kiosk event bus, the
 * open-subscriptions menu item is filtered, and entitlement login and logout URLs are handled
 * here. An atomic flag keeps a second sync from starting while one is running, and sync side
 * effects run on the main thread, where the catalog is published. Issue lookups check the
 * published catalog first and fall back to a filtered remote request, which also persists and
 * republishes the stored catalog. The category selection kept in preferences gates loading and
 * supplies the tags parameter added to kiosk requests.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.common.base.Optional;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.base.Supplier;
import com.raltalor.purple.android.app.ActionUrl;
import com.raltalor.purple.android.app.ActionUrlHandler;
import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.ActionUrlRouter;
import com.raltalor.purple.android.app.AppQueue;
import com.raltalor.purple.android.app.RoleManager;
import com.raltalor.purple.android.app.menu.AppMenuItem;
import com.raltalor.purple.android.app.menu.MenuController;
import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.app.storage.DownloadCache;
import com.raltalor.purple.android.commons.ConnectivityMonitor;
import com.raltalor.purple.android.commons.LoggingObserver;
import com.raltalor.purple.android.commons.errors.DataUnavailableException;
import com.raltalor.purple.android.commons.preferences.Preferences;
import com.raltalor.purple.android.content.ContentManagerListener;
import com.raltalor.purple.android.content.ContentPackage;
import com.raltalor.purple.android.content.ContentPackageState;
import com.raltalor.purple.android.kiosk.DownloadManager;
import com.raltalor.purple.android.kiosk.KioskContext;
import com.raltalor.purple.android.kiosk.KioskEventBus;
import com.raltalor.purple.android.kiosk.KioskManager;
import com.raltalor.purple.android.kiosk.KioskPersister;
import com.raltalor.purple.android.kiosk.categoryRepo.CacheSource;
import com.raltalor.purple.android.kiosk.entitlement.EntitlementManager;
import com.raltalor.purple.android.kiosk.entitlement.LoginMode;
import com.raltalor.purple.android.kiosk.purple.categories.CategoryItem;
import com.raltalor.purple.android.kiosk.purple.categories.CategoryList;
import com.raltalor.purple.android.kiosk.purple.categories.CategoryProvider;
import com.raltalor.purple.android.kiosk.purple.categories.CategoryState;
import com.raltalor.purple.android.kiosk.purple.events.download.kioskevents.IssueCancelledEvent;
import com.raltalor.purple.android.kiosk.purple.events.download.kioskevents.IssueCompleteEvent;
import com.raltalor.purple.android.kiosk.purple.events.download.kioskevents.IssueFailedEvent;
import com.raltalor.purple.android.kiosk.purple.events.download.kioskevents.IssueGroupCompleteEvent;
import com.raltalor.purple.android.kiosk.purple.events.download.kioskevents.IssueProgressEvent;
import com.raltalor.purple.android.kiosk.purple.model.KioskAPI;
import com.raltalor.purple.android.kiosk.purple.model.KioskDtoMapper;
import com.raltalor.purple.android.kiosk.purple.model.SlashKeys;
import com.raltalor.purple.android.kiosk.purple.model.entities.Catalog;
import com.raltalor.purple.android.kiosk.purple.model.entities.Issue;
import com.raltalor.purple.android.kiosk.purple.model.entities.IssueInfo;
import com.raltalor.purple.android.kiosk.purple.model.entities.KioskCategory;
import com.raltalor.purple.android.kiosk.purple.model.entities.KioskIssueGroup;
import com.raltalor.purple.android.kiosk.purple.model.network.KioskDto;

import io.reactivex.Completable;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.CompletableSource;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.io.File;
import java.io.FileFilter;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Response;

/**
 * One instance is the content-package listener, the menu item filter and the action URL handler at
 * the same time. The constructor makes all three registrations, so creating an instance is enough
 * to start receiving those callbacks.
 */
public class KioskManagerImpl implements ActionUrlHandler, MenuController.ItemFilter, ContentManagerListener, KioskManager {

    private static final Logger LOG;
    private final DownloadManager kioskContentStore;
    private final AppQueue appQueue;
    private final KioskPersister kioskPersister;
    private final DownloadCache downloadCache;
    private final KioskCacheStore kioskCache;
    private final Preferences preferences;
    private final KioskAPI kioskApi;
    private final EntitlementManager entitlementManager;
    private final KioskContext appSession;
    /**
     * Holds the most recently published catalog. It starts with no value, so getValue() returns
     * null until publishKiosk runs. removeStaleIssues and downloadAutoIssues skip their work on
     * null, and notifyListenerState reports invalidation. Subscribers get the latest catalog as
     * soon as they subscribe.
     */
    private final BehaviorSubject<Catalog> kioskSubject = BehaviorSubject.create();
    private final ActionUrlManager actionUrlManager;
    private final Context application;
    private final KioskEventBus eventBus;
    /**
     * A copy-on-write set, so listeners can be added or removed while a notification loop runs.
     * The notify methods still iterate over a HashSet snapshot.
     */
    private final Set<KioskManager.KioskListener> listeners;
    private final ConnectivityMonitor connectivity;
    private final MenuController menuRegistry;
    private final LoginIntentFactory loginIntentFactory;
    private final CategoryProvider categoryProvider;
    private final CacheSource kioskRepository;

    private final KioskConfig appConfig;
    /**
     * syncKiosk sets this to true through compareAndSet when a real sync starts. The main-thread
     * handler clears it when the FINISHED or ERROR event arrives. While it is true, further
     * syncKiosk subscriptions emit nothing.
     */
    private final AtomicBoolean syncInProgress = new AtomicBoolean();
    /**
     * Wall-clock milliseconds of the latest content state change, catalog publish or logout,
     * written only through updateLastChangeTime.
     */
    private long lastChangeTime;
    /**
     * Null until loadKiosk's category check or saveSelectedCategory sets it. It is read when a
     * sync finishes, to prompt for a category again, and when a listener is added.
     */
    private CategorySelectionStatus categorySelectionStatus;

    static {
        // Runs once when the class loads, before any Uri can be routed through
        // handleActionUrl(Uri). The logger is created right after it.
        ActionUrlRouter.init();
        LOG = LoggerFactory.getLogger(KioskManagerImpl.class);
    }

    public KioskManagerImpl(final Application application, final KioskContext appSession, final MenuController menuRegistry, final DownloadManager kioskContentStore, final ConnectivityMonitor connectivity,
                            final AppQueue appQueue, final KioskAPI kioskApi, final KioskCacheStore kioskCache,
                            final KioskPersister kioskPersister, final Preferences preferences, final KioskConfig appConfig,
                            final EntitlementManager entitlementManager,
                            final ActionUrlManager actionUrlManager, final DownloadCache downloadCache, final LoginIntentFactory loginIntentFactory, final CacheSource kioskRepository, final CategoryProvider categoryProvider) {
        this.application = application;
        this.appSession = appSession;
        this.menuRegistry = menuRegistry;
        this.kioskContentStore = kioskContentStore;
        this.kioskApi = kioskApi;
        this.actionUrlManager = actionUrlManager;
        this.connectivity = connectivity;
        this.entitlementManager = entitlementManager;
        this.appQueue = appQueue;
        this.kioskCache = kioskCache;
        this.kioskPersister = kioskPersister;
        this.preferences = preferences;
        this.appConfig = appConfig;
        this.downloadCache = downloadCache;
        this.loginIntentFactory = loginIntentFactory;
        this.kioskRepository = kioskRepository;
        this.categoryProvider = categoryProvider;
        // Created before the registrations below, so a callback that arrives early finds an empty
        // set instead of null.
        this.listeners = new CopyOnWriteArraySet<>();

        // From here on, content package state changes reach onContentPackageStateChanged.
        this.kioskContentStore.addContentManagerListener(this);

        menuRegistry.addFilter(this);

        actionUrlManager.addActionUrlHandler(this);

        // The event bus is taken from the session only after the registrations above, and every
        // post in the callbacks checks it for null first.
        this.eventBus = this.appSession.getEventBus();
    }

    @Override
    public void onContentPackageStateChanged(final ContentPackage contentPackage, final ContentPackageState oldState, final ContentPackageState newState, final Object extra) {
        // Only the part of the package id after the slash is used to find the issue or issue group
        // in the current catalog.
        String contentIdentifier = SlashKeys.getSuffixAfterSlash(contentPackage.getId());
        final IssueInfo issueInfo = KioskIssueLookup.findByIdentifier(kioskSubject.getValue(), contentIdentifier);
        // A package not found in the current catalog posts no event, but its state change still
        // updates the change time below.
        if (issueInfo != null) {
            switch (newState) {
                case DOWNLOAD_CANCELLED:
                    if (eventBus != null) {
                        eventBus.post(new IssueCancelledEvent(issueInfo));
                    }
                    break;
                case DOWNLOAD_COMPLETE:
                    // A finished group download is reported as completion of the issue the group
                    // contains, not of the group itself.
                    if (issueInfo instanceof KioskIssueGroup) {
                        final KioskIssueGroup issueGroup = (KioskIssueGroup) issueInfo;
                        final Issue subIssue = issueGroup.getIssue();
                        if (eventBus != null) {
                            eventBus.post(new IssueGroupCompleteEvent(subIssue));
                        }
                    } else if (issueInfo instanceof Issue) {
                        final Issue issue = (Issue) issueInfo;
                        if (eventBus != null) {
                            eventBus.post(new IssueCompleteEvent(issue));
                        }
                        // When a single issue finishes, the content of the group it belongs to is
                        // deleted, along with its queue and cache entries. The Completable is
                        // subscribed with no scheduler or error consumer here.
                        final KioskIssueGroup issueGroup = issue.getIssueGroup();
                        if (issueGroup != null) {
                            deleteIssueContent(issueGroup).subscribe();
                        }
                    }

                    break;
                case DOWNLOAD_FAILED:
                    if (eventBus != null) {
                        eventBus.post(new IssueFailedEvent(issueInfo));
                    }
                    break;
                case DOWNLOAD_IN_PROGRESS:
                    if (eventBus != null) {
                        eventBus.post(new IssueProgressEvent(issueInfo));
                    }
                    break;
            }
        }
        // Runs for every state change, including states missing from the switch and packages that
        // are not in the catalog.
        updateLastChangeTime();
    }

    /**
     * Progress is not tracked here. Listeners learn of downloads only through the
     * DOWNLOAD_IN_PROGRESS state event.
     */
    @Override
    public void onPostProcessingProgress(final ContentPackage contentPackage, final int progress, final long downloadedBytes, final long downloadedTime) {

    }

    @Override
    public void onDownloadProgress(final ContentPackage contentPackage, final int progress, final long totalSize, final long progressedSize) {
    }

    @Override
    public boolean accepts(final AppMenuItem item) {
        // Any item whose action URL does not match the open-subscriptions pattern is rejected.
        boolean accepts = false;
        if (ActionUrlHandler.PATTERN_OPEN_SUBSCRIPTIONS.matcher(item.getActionUrl()).matches()) {
            // Every flag is read from appConfig except hasSubscriptions, which needs the
            // repository's live subscription list.
            final boolean isSingleIssue = appConfig.getAppType() == AppType.SINGLE_ISSUE;
            final boolean isKiosk = appConfig.hasSubscriptionOffers() || appConfig.hasSubscriptionCodes();
            final boolean isKioskWithoutLogin = appConfig.isEntitlementEnabled() && !appConfig.isExternalEntitlement();
            // Blocks the calling thread until the repository has emitted all its subscriptions.
            // Only subscriptions that have not expired count.
            final boolean hasSubscriptions = !kioskRepository.getSubscriptions().filter(subscription -> !subscription.isExpired()).toList().blockingGet().isEmpty();
            // Accepted when the app is single-issue, or when it has no offers and no codes, no
            // active subscription and no internal entitlement. For example, a non-single-issue app
            // with subscription offers gets false.
            accepts = isSingleIssue
                    || (!isKiosk && !hasSubscriptions && !isKioskWithoutLogin);
        }
        return accepts;
    }

    @Override
    public boolean handleActionUrl(final ActionUrl actionUrl) {
        // True only for the login and logout patterns. The work they start runs asynchronously, so
        // true means the URL was claimed, not that the work succeeded.
        boolean handled = true;
        // the query may carry a login token, so it is left out of the log
        LOG.warn("handleActionUrl[actionUrl={}]", actionUrl.getUri().buildUpon().clearQuery().build());
        final Uri uri = actionUrl.getUri();
        final String uriString = uri.toString();
        if (PATTERN_KIOSK_ENTITLEMENT_LOGIN.matcher(uriString).matches()) {
            // Any of these query parameters can be null when it is missing from the URI.
            final String loginName = uri.getQueryParameter("login_name");
            final String token = uri.getQueryParameter("token");
            final String roles = uri.getQueryParameter("roles");
            final String successActionUrl = uri.getQueryParameter("success_url");
            // An empty or missing login name is not saved, but restoreLogin still gets the token
            // and that name.
            if (!TextUtils.isEmpty(loginName)) {
                entitlementManager.saveLoginName(loginName);
            }
            entitlementManager.restoreLogin(token, loginName);
            final RoleManager roleManager = appSession.getRoleManager();
            if (roleManager != null) {
                // Roles are split on commas and empty pieces are dropped. For example,
                // "editor,,admin" gives editor and admin, and a missing roles parameter gives an
                // empty set.
                roleManager.setRoles(Splitter.on(",")
                        .omitEmptyStrings()
                        .split(Strings.nullToEmpty(roles)));
            }
            // The kiosk is synced with the restored login. If a sync is already running, syncKiosk
            // emits nothing, so the success URL is never followed.
            syncKiosk()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new LoggingObserver() {
                        @Override
                        public void onNext(final Object event) {
                            onSyncEvent((KioskSyncEvent) event);
                        }

                        // Runs for every sync event, including STARTED and FINISHED. Only a
                        // KIOSK_AVAILABLE event while still logged in follows the success URL, and
                        // every other event takes the warning branch.
                        public void onSyncEvent(final KioskSyncEvent syncEvent) {
                            final boolean isLoggedIn = entitlementManager.isLoggedIn();
                            if (syncEvent.getState() == KioskSyncEvent.SyncState.KIOSK_AVAILABLE && isLoggedIn) {
                                actionUrlManager.handleActionUrl(successActionUrl);
                            } else {
                                LOG.warn("Not logged in anymore after kiosk sync - login information was not correct");
                            }
                        }
                    });
        } else if (PATTERN_KIOSK_ENTITLEMENT_LOGOUT.matcher(uriString).matches()) {
            final String successActionUrl = uri.getQueryParameter("success_url");

            // Logout cleanup runs in a fixed order on an io thread: end the session, mark the
            // change time, clear the persisted kiosk, then remove issues the persister no longer
            // reports as available.
            Completable.fromAction(() -> {
                // Logout errors are replaced by an empty stream, so a failed remote logout does
                // not stop the local cleanup.
                entitlementManager.logout().onErrorResumeNext(throwable -> {
                    return Observable.empty();
                }).blockingSubscribe();
                updateLastChangeTime();
                kioskPersister.clear();
                // The cast picks the Function overload of onErrorResumeNext. Any failure while
                // removing stale issues counts as completion.
                removeStaleIssues().onErrorResumeNext((Function<Throwable, CompletableSource>) throwable -> Completable.complete()).toObservable().blockingSubscribe();
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(() -> navigateAfterLogout(successActionUrl),
                            throwable -> {
                                LOG.warn("Error during logout: {}", throwable);
                                navigateAfterLogout(successActionUrl);
                            });
        } else {
            handled = false;
        }
        return handled;
    }

    /**
     * Checks the category selection first, then either asks the listeners for a category or
     * publishes the cached kiosk, syncing it if it is missing or outdated.
     */
    public void loadKiosk() {
        checkCategorySelection().flatMapCompletable(categoryStatus -> {
            LOG.debug("categorySelectionStatus={}", categoryStatus);
            // The status is stored before branching, so a later sync finish and any listener added
            // afterwards see it.
            categorySelectionStatus = categoryStatus;
            switch (categoryStatus) {
                case NEEDED:
                    // When a category must be chosen, listeners are asked on the main thread, and
                    // no catalog is loaded or synced.
                    return Completable.complete()
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnComplete(this::notifyListenersCategoryNeeded);
                default:
                    // A stored last-sync time is taken to mean that an earlier sync completed, so
                    // the repository is read. With no stored time, a full sync runs straight away.
                    boolean lastUpdateAvailable = preferences.getLong("PURPLE_KIOSK_LAST_SYNC", -1l) != -1;
                    if (lastUpdateAvailable) {
                        // The repository read, persistence and download-list update run on io.
                        // Publishing and the staleness check then run on the main thread, in that
                        // order.
                        return kioskRepository.getKiosk()
                                .subscribeOn(Schedulers.io())
                                .doOnSuccess(kiosk -> {
                                    LOG.debug("doOnSuccess with kiosk -> {}", kiosk);
                                    // Waits for persistence to finish before the download manager
                                    // gets the issue list.
                                    kioskPersister.persist(kiosk).toObservable().blockingSubscribe();
                                    kioskContentStore.updateIssueList(kiosk);


                                })
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnSuccess(kiosk -> {
                                    publishKiosk(kiosk);
                                    // The cached catalog is shown first, and a sync starts only if
                                    // the last one is older than the configured maximum age.
                                    if (isSyncDue()) {
                                        triggerKioskSync();
                                    }
                                })
                                .ignoreElement();
                    } else {
                        return Completable.complete().doOnComplete(this::triggerKioskSync);
                    }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(() -> LOG.debug("Kiosk loaded"),
                error -> notifyListenersError(ErrorType.OTHER, new Exception(error)));
    }

    @Override
    public void triggerKioskSync() {
        // Fire-and-forget. All effects happen in syncKiosk's doOnNext handler, and failures inside
        // the sync arrive as ERROR events, not stream errors.
        syncKiosk()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe();
    }

    public Observable<KioskSyncEvent> syncKiosk() {
        return Observable
                .defer(() -> {
                    // Here a missing key defaults to 0, so the first completed sync counts as the
                    // first load. That turns on old-content migration and the offline error below.
                    final boolean isFirstKioskLoad = preferences.getLong("PURPLE_KIOSK_LAST_SYNC", 0) == 0;
                    Observable<KioskSyncEvent> syncEvent;
                    // There are three outcomes: online with no sync running starts a real sync;
                    // online while one is running emits nothing; offline emits a single ERROR or
                    // FINISHED event.
                    if (connectivity.isConnected()) {
                        if (syncInProgress.compareAndSet(false, true)) {
                            syncEvent = Observable
                                    .<KioskSyncEvent>create((e) -> {
                                        try {
                                            LOG.debug("Kiosk update started");
                                            // The app type comes from a string resource.
                                            // prepareForSync runs for every type except
                                            // single-issue apps.
                                            String appType = application.getResources().getString(R.string.app_type);
                                            if (!AppType.SINGLE_ISSUE.equals(AppType.fromString(appType))) {
                                                kioskContentStore.prepareForSync();
                                            }
                                            // STARTED is emitted only while a subscriber is still
                                            // attached.
                                            if (!e.isDisposed()) {
                                                e.onNext(KioskSyncEvent.started());
                                            }
                                            final Map<String, String> params = buildKioskParams();

                                            // execute() is a blocking HTTP call on the subscribing
                                            // thread, which is io for both callers in this class.
                                            final Response<KioskDto> kioskDtoResponse = kioskApi.getKiosk(params).execute();
                                            if (kioskDtoResponse.isSuccessful()) {
                                                // The response is mapped, indexed for the lookup
                                                // helpers, handed to the download manager and
                                                // persisted (blocking). On first load, old content
                                                // is migrated. Only then is KIOSK_AVAILABLE emitted,
                                                // so publishing follows persistence.
                                                final Catalog kiosk = KioskDtoMapper.toKiosk(kioskDtoResponse.body());
                                                KioskIssueLookup.index(kiosk);
                                                kioskContentStore.updateIssueList(kiosk);
                                                kioskPersister.persist(kiosk).toObservable()
                                                        .blockingSubscribe();
                                                if (isFirstKioskLoad) {
                                                    migrateOldIssues(kiosk).blockingAwait();
                                                }

                                                e.onNext(KioskSyncEvent.kioskAvailable(kiosk));
                                                // Content of issues that the cache reports as
                                                // removed in this catalog is deleted one by one.
                                                // FINISHED waits for all of it, so the in-progress
                                                // flag stays set until then.
                                                kioskCache.findRemovedIssues(kiosk).flatMap(issues -> Observable.fromIterable(issues.getIssues()))
                                                        .flatMapCompletable(this::deleteIssueContent).blockingAwait();
                                                e.onNext(KioskSyncEvent.finished());
                                                e.onComplete();
                                                LOG.debug("Kiosk update finished: success");
                                            } else {
                                                // A non-success response becomes an ERROR event that
                                                // carries the HTTP status. For example, 503 gives
                                                // "Could not load remoteKiosk: 503". No FINISHED is
                                                // sent, so the last-sync time is not updated.
                                                final Exception exception = new Exception(
                                                        String.format("Could not load remoteKiosk: %s",
                                                                kioskDtoResponse.code()));
                                                e.onNext(KioskSyncEvent.error(ErrorType.OTHER, exception));
                                                e.onComplete();
                                                LOG.debug("Kiosk update finished: failed: {}", exception.getMessage());
                                            }
                                        } catch (final Exception exception) {
                                            LOG.debug("Kiosk update finished: error: {}", exception.getMessage());
                                            e.onNext(KioskSyncEvent.error(ErrorType.OTHER, exception));
                                            e.onComplete();
                                        }
                                    })
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .doOnNext(event -> {
                                        switch (event.getState()) {
                                            case KIOSK_AVAILABLE:
                                                publishKiosk(event.getKiosk());
                                                break;
                                            case ERROR:
                                                // Clearing the flag on error lets the next trigger
                                                // start a new sync.
                                                syncInProgress.set(false);
                                                notifyListenersError(event.getErrorType(), event.getException());
                                                break;
                                            case STARTED:
                                                notifyListenersStarted();
                                                break;
                                            case FINISHED:
                                                // The only place a successful remote sync is
                                                // recorded. isSyncDue and loadKiosk both read this
                                                // key.
                                                preferences.putLong("PURPLE_KIOSK_LAST_SYNC",
                                                        System.currentTimeMillis());
                                                syncInProgress.set(false);
                                                notifyListenersFinished();
                                                // A category prompt that was pending when the sync
                                                // started is shown again after the sync finishes.
                                                if (categorySelectionStatus != null
                                                        && categorySelectionStatus == CategorySelectionStatus.NEEDED) {
                                                    notifyListenersCategoryNeeded();
                                                }
                                                break;
                                        }
                                    });
                        } else {
                            // prevent simultaneous sync
                            syncEvent = Observable.empty();
                        }
                    } else {
                        // offline
                        if (isFirstKioskLoad) {
                            // Offline with no earlier sync gives a NO_CONNECTION error. The
                            // in-progress flag is untouched because it was never set.
                            final Exception exception = new Exception("No kiosk available and not online");
                            syncEvent = Observable
                                    .just(KioskSyncEvent.error(ErrorType.NO_CONNECTION, exception))
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .doOnNext(event -> notifyListenersError(event.getErrorType(), event.getException()));
                        } else {
                            // Offline after an earlier sync reports finished without storing a new
                            // time, so the sync stays due next time.
                            syncEvent = Observable
                                    .just(KioskSyncEvent.finished())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .doOnNext(syncState -> {
                                        notifyListenersFinished();
                                        menuRegistry.hideMenu();
                                    });
                        }
                    }
                    return syncEvent;
                });
    }

    public boolean isSyncDue() {
        // Example: with a 30-minute maximum age, syncs older than 1,800,000 ms are due. A missing
        // key reads as 0, which is always due.
        final long lastKioskSync = preferences.getLong("PURPLE_KIOSK_LAST_SYNC", 0);
        final long now = System.currentTimeMillis();
        final int syncMaxAge = application.getResources().getInteger(R.integer.kiosk_sync_max_age_minutes);
        return lastKioskSync < now - TimeUnit.MINUTES.toMillis(syncMaxAge);
    }

    @Override
    public Observable<Catalog> getKiosk() {
        // Emits the current catalog at once if one was published. Otherwise it waits for the first
        // publish, then completes.
        return kioskSubject.hide().take(1);
    }

    public Observable<Catalog> getKioskUpdates() {
        // Keeps emitting every later publish. hide() stops callers from casting back to the
        // subject and pushing values.
        return kioskSubject.hide();
    }

    /**
     * Looks only in the published catalog and never fetches. A match that is not an Issue, such as
     * a group, is dropped, and the stream completes empty.
     */
    @Override
    public Observable<Issue> getIssue(final String issueId) {
        return getKiosk()
                .subscribeOn(Schedulers.io())
                .map(kiosk -> Optional.fromNullable(KioskIssueLookup.findByIdentifier(kiosk, issueId)))
                .filter(Optional::isPresent)
                .map(Optional::get)
                .filter(issueInfo -> issueInfo instanceof Issue)
                .map(issueInfo -> (Issue) issueInfo)
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<IssueInfo> getIssueInfo(final String issueId) {
        // Same as getIssue, but issue groups are returned too.
        return getKiosk()
                .subscribeOn(Schedulers.io())
                .map(kiosk -> Optional.fromNullable(KioskIssueLookup.findByIdentifier(kiosk, issueId)))
                .filter(Optional::isPresent)
                .map(Optional::get)
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public void addKioskListener(final KioskListener listener) {
        // The new listener at once gets a callback for the current state, so it does not wait for
        // the next event.
        listeners.add(listener);
        notifyListenerState(listener);
    }

    @Override
    public void removeKioskListener(final KioskListener listener) {
        listeners.remove(listener);
    }

    public Completable deleteIssue(final Issue issue) {
        // Deletes the issue's content, then its group's content. The group argument is evaluated
        // when the chain is built and may be null; deleteIssueContent skips queue and cache
        // cleanup for null.
        return deleteIssueContent(issue).andThen(deleteIssueContent(issue.getIssueGroup()));
    }

    /**
     * Saves the chosen key set and tags, where buildKioskParams reads the tags for the next
     * request. It then marks selection DONE, invalidates listeners and clears auto-download
     * issues, which ends with a new sync.
     */
    public void saveSelectedCategory(final String keySet, final String tags) {
        preferences.putString(R.string.pref_kiosk_selected_category_identifier, keySet);
        preferences.putString(R.string.pref_kiosk_selected_category_tags, tags);
        categorySelectionStatus = CategorySelectionStatus.DONE;
        notifyListenersStale();
        downloadAutoIssues();
    }

    public CategorySelectionStatus getCategorySelectionStatus() {
        return categorySelectionStatus;
    }

    public Completable removeStaleIssues() {
        // Deferred, so the catalog is read at subscription time. With no published catalog it
        // completes at once.
        return Completable.defer((Callable<CompletableSource>) () -> Completable.create((CompletableOnSubscribe) e -> {
            final Catalog kiosk = kioskSubject.getValue();
            if (kiosk != null) {
                final List<KioskCategory> categories = kiosk.getCategories();
                for (final KioskCategory category : categories) {
                    final List<Issue> issues = category.getIssues();
                    for (final Issue issue : issues) {
                        // Each issue the persister no longer reports as available loses its
                        // content (blocking), its download cache entry and its queue entry. If
                        // that issue is the active queue entry, the active download is cancelled.
                        if (!kioskPersister.isAvailable(issue)) {
                            kioskContentStore.deleteIssueContent(issue).blockingAwait();
                            final String id = issue.getId();
                            if (downloadCache != null) {
                                downloadCache.evict(id);
                            }
                            if(appQueue != null) {
                                appQueue.remove(id);
                                final Optional<String> activeIssueId = appQueue.getActiveIssueId().blockingGet();
                                // A null id never matches the active issue.
                                if (activeIssueId.isPresent() && id != null && activeIssueId.get().equals(id)) {
                                    appQueue.cancelActive().subscribe();
                                }
                            }
                        }
                    }
                }
            }
            e.onComplete();
        }));
    }

    public Maybe<IssueInfo> findIssueInfo(final String entityId) {

        // If no catalog has been published yet, getKiosk waits for the first one, so this cached
        // lookup does not complete until then.
        Maybe<IssueInfo> cachedIssueInfo = getKiosk()
                .map(kiosk -> Optional.fromNullable(KioskIssueLookup.findByIdentifier(kiosk, entityId)))
                .filter(Optional::isPresent)
                .map(Optional::get)
                .firstElement();

        final Maybe<IssueInfo> fetchedIssueInfo = fetchIssue(entityId);

        // concat subscribes to the remote fetch only when the cached lookup completes empty.
        // firstElement then takes the first match.
        return Maybe.concat(cachedIssueInfo, fetchedIssueInfo).firstElement();
    }

    public Maybe<IssueInfo> findIssueInfoByAlternateId(final String alternateId) {
        // Same as findIssueInfo, but matches on the alternate id in the cache, with a request
        // filtered by that id.
        final Maybe<IssueInfo> cachedIssueInfo = getKiosk()
                .map(kiosk -> Optional.fromNullable(KioskIssueLookup.findByAlternateId(kiosk, alternateId)))
                .filter(Optional::isPresent)
                .map(Optional::get)
                .firstElement();

        final Maybe<IssueInfo> fetchedIssueInfo = fetchIssueAlternate(alternateId);

        return Maybe.concat(cachedIssueInfo, fetchedIssueInfo).firstElement();
    }

    public Maybe<IssueInfo> findIssueInfoBySlashKey(final String entitySlashKey) {
        // Same pattern, matching on the slash key in the cache, with a request filtered by that
        // key.
        final Maybe<IssueInfo> cachedIssueInfo = getKiosk()
                .map(kiosk -> Optional.fromNullable(KioskIssueLookup.findBySlashKey(kiosk, entitySlashKey)))
                .filter(Optional::isPresent)
                .map(Optional::get)
                .firstElement();

        final Maybe<IssueInfo> fetchedIssueInfo = fetchIssueByName(entitySlashKey);

        return Maybe.concat(cachedIssueInfo, fetchedIssueInfo).firstElement();
    }

    private Maybe<IssueInfo> fetchIssue(final String entityId) {
        return fetchKiosk(() -> {
            final Map<String, String> params = buildKioskParams();
            // Each fetch variant sends its key as entityId along with any category tags. The
            // finder then locates the issue in the response.
            params.put("entityId", entityId);
            return params;
        }, kiosk -> KioskIssueLookup.findByIdentifier(kiosk, entityId));
    }

    private Maybe<IssueInfo> fetchIssueAlternate(final String alternateId) {
        return fetchKiosk(() -> {
            final Map<String, String> params = buildKioskParams();
            params.put("entityId", alternateId);
            return params;
        }, kiosk -> KioskIssueLookup.findByAlternateId(kiosk, alternateId));
    }

    private Maybe<IssueInfo> fetchIssueByName(final String entityName) {
        return fetchKiosk(() -> {
            final Map<String, String> params = buildKioskParams();
            params.put("entityId", entityName);
            return params;
        }, kiosk -> KioskIssueLookup.findBySlashKey(kiosk, entityName));
    }

    /**
     * Requires connectivity and otherwise fails with DataUnavailableException. A failed response,
     * a null body or no matching issue completes empty. No scheduler is applied, so the blocking
     * request and publishKiosk run on whatever thread subscribes.
     */
    private Maybe<IssueInfo> fetchKiosk(final Supplier<Map<String, String>> params, final Function<Catalog, IssueInfo> finder) {
        return Maybe.create(e -> {
            if (connectivity.isConnected()) {
                final Response<KioskDto> kioskDtoResponse = kioskApi.getKiosk(params.get()).execute();
                if (kioskDtoResponse.isSuccessful()) {
                    final KioskDto kioskDto = kioskDtoResponse.body();
                    if (kioskDto != null) {
                        final Catalog kiosk = KioskDtoMapper.toKiosk(kioskDto);
                        if (kiosk != null) {
                            KioskIssueLookup.index(kiosk);

                            final IssueInfo issueInfo = finder.apply(kiosk);
                            if (issueInfo != null) {
                                LOG.debug("Kiosk request succeeded with issue {}", issueInfo);
                                // The filtered response goes into the cache. The catalog then read
                                // back from the repository, not the partial response, is the one
                                // persisted, given to the download manager and published.
                                kioskCache.cache(kiosk);
                                final Catalog storedKiosk = kioskRepository.getKiosk().blockingGet();
                                kioskPersister.persist(storedKiosk).toObservable().blockingSubscribe();
                                kioskContentStore.updateIssueList(storedKiosk);

                                publishKiosk(storedKiosk);
                                e.onSuccess(issueInfo);

                            } else {
                                LOG.warn("Kiosk request succeeded but contained no issues");
                                e.onComplete();
                            }
                        } else {
                            // A null result from the mapper is treated as impossible. Thrown
                            // inside Maybe.create, it reaches the subscriber as an error.
                            throw new AssertionError();
                        }
                    } else {
                        LOG.warn("Kiosk request succeeded but contained no kiosk");
                        e.onComplete();
                    }
                } else {
                    LOG.warn("Kiosk request failed with code {}", kioskDtoResponse.code());
                    e.onComplete();
                }
            } else {
                e.onError(new DataUnavailableException());
            }
        });
    }

    private void publishKiosk(final Catalog kiosk) {
        // The subject is updated first, so notifyListenersKioskChanged reads the new catalog from
        // it.
        kioskSubject.onNext(kiosk);
        updateLastChangeTime();
        notifyListenersKioskChanged();
        menuRegistry.hideMenu();
    }

    private void navigateAfterLogout(final String actionUrl) {
        final boolean requiresLogin = appConfig.isLoginRequired();
        // The start-up login screen wins when both flags are set. Otherwise the success URL is
        // followed if one was given. Listeners are told of the change either way.
        if (appConfig.isAppStartLoginEnabled() && requiresLogin) {
            appSession.navigateTo(loginIntentFactory.createLoginIntent(LoginMode.APP_START_LOGIN));
        } else if (!TextUtils.isEmpty(actionUrl)) {
            actionUrlManager.handleActionUrl(actionUrl);
        }
        notifyListenersKioskChanged();
    }

    private Map<String, String> buildKioskParams() {
        // A new mutable map on each call, so the fetch methods can add entityId. It stays empty
        // when tags are unsupported or none are stored.
        final Map<String, String> params = new HashMap<>();

        if (appConfig.isTagsSupported()) {
            final String tags = preferences.getString(R.string.pref_kiosk_selected_category_tags, null);
            if (tags != null) {
                params.put("tags", tags);
            }
        }
        return params;
    }

    private void notifyListenerState(final KioskListener listener) {
        // The checks run in order of priority: category prompt, then no catalog, then sync
        // running. For example, a running sync with a catalog gives onKioskChanged followed by
        // onKioskSyncStarted.
        if (categorySelectionStatus == CategorySelectionStatus.NEEDED) {
            listener.onCategorySelectionNeeded();
        } else if (kioskSubject.getValue() == null) {
            listener.onKioskInvalidated();
        } else if (syncInProgress.get()) {
            listener.onKioskChanged(kioskSubject.getValue());
            listener.onKioskSyncStarted();
        } else {
            listener.onKioskChanged(kioskSubject.getValue());
        }
    }

    private Completable deleteIssueContent(final IssueInfo issueInfo) {
        return kioskContentStore
                .deleteIssueContent(issueInfo)
                .doOnComplete(() -> {
                    if (issueInfo != null) {
                        final String issueId = issueInfo.getId();
                        if(appQueue != null) {
                            appQueue.remove(issueId);
                            // Blocks until the queue reports its active issue.
                            final Optional<String> activeIssueId = appQueue.getActiveIssueId().blockingGet();
                            if (activeIssueId.isPresent() && issueId != null && activeIssueId.get().equals(issueId)) {
                                appQueue.cancelActive().subscribe();
                            }
                        }
                        if (downloadCache != null) {
                            downloadCache.evict(issueId);
                        }
                    }
                });
    }

    private Single<CategorySelectionStatus> checkCategorySelection() {
        return Single.defer(() -> {
            // Only kiosk apps with tag support ever need a category. Every other app drops any
            // stored selection.
            final boolean tagsSupported = appConfig.isTagsSupported();
            final boolean isKiosk = appConfig.getAppType() == AppType.KIOSK;
            Single<CategorySelectionStatus> result;
            if (tagsSupported && isKiosk) {
                // Blocks on the category provider. A list that is null or empty counts as no
                // categories.
                final CategoryState categoryState = categoryProvider.getCategoryState().blockingGet();
                final CategoryList list = categoryState.getCategoryList();
                final boolean hasCategories = list != null && !list.getCategories().isEmpty();
                if (hasCategories) {
                    final String selectedKeySet = preferences
                            .getString(R.string.pref_kiosk_selected_category_identifier, null);
                    final boolean isCategorySelected = selectedKeySet != null;
                    if (isCategorySelected) {
                        // The stored key set is checked against the current list, so a category
                        // that has been removed asks the user again.
                        final CategoryItem category = list.getCategory(selectedKeySet);
                        if (category == null) {
                            // selected category is no longer in the list, remove from prefs and ask again
                            preferences.remove(R.string.pref_kiosk_selected_category_identifier);
                            preferences.remove(R.string.pref_kiosk_selected_category_tags);
                            result = Single.just(CategorySelectionStatus.NEEDED);
                        } else {
                            // Stored tags are refreshed from the current list, so requests carry
                            // the latest tags for the selected category.
                            preferences.putString(R.string.pref_kiosk_selected_category_tags, category.getTags());
                            result = Single.just(CategorySelectionStatus.NOT_NEEDED);
                        }
                    } else {
                        // user has not yet selected any category
                        result = Single.just(CategorySelectionStatus.NEEDED);
                    }
                } else {
                    if (categoryState.getError() == null) {
                        // no categories and no error: reset the stored selection
                        preferences.remove(R.string.pref_kiosk_selected_category_identifier);
                        preferences.remove(R.string.pref_kiosk_selected_category_tags);
                    }
                    // When the provider reported an error, the stored selection is kept. Either
                    // way loading goes ahead without asking.
                    result = Single.just(CategorySelectionStatus.NOT_NEEDED);
                }
            } else {
                // remove preferences, unless tags are supported and the app is a kiosk
                preferences.remove(R.string.pref_kiosk_selected_category_identifier);
                preferences.remove(R.string.pref_kiosk_selected_category_tags);
                result = Single.just(CategorySelectionStatus.NOT_NEEDED);
            }
            return result;
        });
    }

    private void notifyListenersStarted() {
        // Iterates over a snapshot, skips null entries and logs listener exceptions so the
        // remaining listeners are still called. The other notifiers follow the same pattern.
        final Collection<KioskListener> kioskListeners = new HashSet<>(listeners);
        for (final KioskListener listener : kioskListeners) {
            if (listener != null) {
                try {
                    listener.onKioskSyncStarted();
                } catch (final Exception e) {
                    LOG.warn("Error notifying listener: {}", e.getMessage(), e);
                }
            }
        }
    }

    private void notifyListenersFinished() {
        LOG.debug("notifyKioskSyncFinished");
        final Collection<KioskListener> kioskListeners = new HashSet<>(listeners);
        for (final KioskListener listener : kioskListeners) {
            if (listener != null) {
                try {
                    listener.onKioskSyncFinished();
                } catch (final Exception e) {
                    LOG.warn("Error notifying listener: {}", e.getMessage(), e);
                }
            }
        }
    }

    private void notifyListenersError(final ErrorType error, final Exception exception) {
        // Passes the last published catalog with the error, or null if there is none.
        final Catalog kiosk = kioskSubject.getValue();
        final Collection<KioskListener> kioskListeners = new HashSet<>(listeners);
        for (final KioskListener listener : kioskListeners) {
            if (listener != null) {
                listener.onKioskSyncError(error, exception, kiosk);
            }
        }
    }

    private void notifyListenersStale() {
        final Collection<KioskListener> kioskListeners = new HashSet<>(listeners);
        for (final KioskListener listener : kioskListeners) {
            if (listener != null) {
                try {
                    listener.onKioskInvalidated();
                } catch (final Exception e) {
                    LOG.warn("Error notifying listener: {}", e.getMessage(), e);
                }
            }
        }
    }

    private void notifyListenersKioskChanged() {
        final Catalog kiosk = kioskSubject.getValue();
        final Collection<KioskListener> kioskListeners = new HashSet<>(listeners);
        for (final KioskListener listener : kioskListeners) {
            if (listener != null) {
                try {
                    listener.onKioskChanged(kiosk);
                } catch (final Exception e) {
                    LOG.warn("Error notifying listener: {}", e.getMessage(), e);
                }
            }
        }
    }

    private void notifyListenersCategoryNeeded() {
        LOG.debug("notifyCategorySelectionNeeded");
        final Collection<KioskListener> kioskListeners = new HashSet<>(listeners);
        for (final KioskListener listener : kioskListeners) {
            if (listener != null) {
                try {
                    listener.onCategorySelectionNeeded();
                } catch (final Exception e) {
                    LOG.warn("Error notifying listener: {}", e.getMessage(), e);
                }
            }
        }
    }

    private Completable migrateOldIssues(final Catalog catalog) {
        // On first load only, scans the app's external files directory for subdirectories other
        // than content and bookmarks. It treats their subdirectories as issue folders named by
        // identifier.
        return Completable.create(e -> {
            try {
                final SharedPreferences defaultSharedPreferences = PreferenceManager
                        .getDefaultSharedPreferences(application
                                .getApplicationContext());
                final FileFilter contentAndBookmarksFilter = FileFilterUtils
                        .and(
                                FileFilterUtils.directoryFileFilter(), FileFilterUtils.and(
                                        FileFilterUtils.notFileFilter(
                                                FileFilterUtils
                                                        .nameFileFilter("content")),
                                        FileFilterUtils.notFileFilter(FileFilterUtils
                                                .nameFileFilter("bookmarks"))));
                // getExternalFilesDir can return null. The resulting exception is caught below and
                // sent as an error, which the sync turns into an ERROR event.
                final File[] outdatedDirectories = application
                        .getExternalFilesDir(null)
                        .listFiles(contentAndBookmarksFilter);
                if (outdatedDirectories != null) {
                    for (final File oldDir : outdatedDirectories) {
                        final File[] outdatedIssues = oldDir
                                .listFiles((FileFilter) FileFilterUtils.directoryFileFilter());
                        if (outdatedIssues != null) {
                            for (final File outdatedIssue : outdatedIssues) {
                                final String issueIdentifier = outdatedIssue.getName();
                                final IssueInfo issueInfo = KioskIssueLookup.findByIdentifier(catalog, issueIdentifier);
                                final boolean inKiosk = issueInfo != null;
                                // The version saved for the folder's identifier in the default
                                // shared preferences, or -1 when none is saved.
                                final int storedVersion = defaultSharedPreferences
                                        .getInt(getVersionKey(issueIdentifier), -1);
                                boolean sameVersion = false;
                                if (inKiosk) {
                                    sameVersion = storedVersion == issueInfo.getVersion();
                                }
                                boolean contentFiles = false;
                                if (outdatedIssue.list().length > 0) {
                                    contentFiles = true;
                                }
                                // Content is handed over only when the issue is still in the
                                // catalog, its stored version equals the catalog version and the
                                // folder is not empty. For example, stored 3 and catalog 4 means
                                // the folder is only deleted.
                                if (sameVersion && contentFiles) {
                                    LOG.debug("Migrate old issue content");
                                    kioskContentStore.addLocalContent(issueInfo, outdatedIssue);
                                }
                                LOG.debug("Delete old issue directory: {}", outdatedIssue);
                                // Every issue folder is deleted, whether migrated or not. A failed
                                // delete is logged, not raised.
                                if (!FileUtils.deleteQuietly(outdatedIssue)) {
                                    LOG.warn("Could not delete directory: {}", outdatedIssue);
                                }
                            }
                            // The parent folder is removed only after its issue folders were
                            // listed.
                            if (!FileUtils.deleteQuietly(oldDir)) {
                                LOG.warn("Could not delete directory: {}", oldDir);
                            }
                        }
                    }
                }
                e.onComplete();
            } catch (final Exception exception) {
                e.onError(exception);
            }
        });
    }

    private String getVersionKey(final String id) {
        // Example: identifier abc gives the key abc_version.
        return id.concat("_version");
    }

    private void downloadAutoIssues() {
        final Catalog catalog = kioskSubject.getValue();
        final Observable<KioskCategory> issues;
        if (catalog != null) {
            // With no catalog the stream is empty, and the sync is still triggered on completion.
            issues = Observable.fromIterable(catalog.getCategories());
        } else {
            issues = Observable.empty();
        }
        issues
                .flatMap(category -> Observable.fromIterable(category.getIssues()))
                .filter(IssueInfo::isAutoDownload)
                .flatMap(issue -> deleteIssue(issue).andThen(Observable.just(issue)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LoggingObserver() {
                    public void onIssue(final Issue issue) {
                    }

                    @Override
                    public void onComplete() {
                        // The sync starts only after all deletions complete. An error is just
                        // logged, with no sync.
                        KioskManagerImpl.this.triggerKioskSync();
                    }

                    @Override
                    public void onError(final Throwable e) {
                        LOG.error("onError[e={}]", e);
                    }

                    @Override
                    public void onNext(final Object event) {
                        onIssue((Issue) event);
                    }
                });
    }

    public boolean isSyncing() {
        // Reflects the flag set by syncKiosk, so it is true from sync start until the FINISHED or
        // ERROR event is handled on the main thread.
        return syncInProgress.get();
    }

    public void storeContentPackage(final ContentPackage contentPackage) {
        // Delegates directly to the download manager. No catalog state or listener is touched
        // here.
        kioskContentStore.storeContentPackage(contentPackage);
    }

    @Override
    public void reportIssueStatus(final String issueIdentifier, final int reasonCode) {
        kioskContentStore.reportIssueStatus(issueIdentifier, reasonCode);
    }

    public void updateLastChangeTime() {
        // Wall-clock milliseconds, so a device clock change moves it.
        this.lastChangeTime = System.currentTimeMillis();
    }

    @Override
    public boolean handleActionUrl(final Uri actionUrl) {
        // Routes the Uri through the router initialised in the static block, passing this instance
        // as the handler.
        return ActionUrlRouter.route(this, actionUrl);
    }
}
