package com.raltalor.purple.android.kiosk.purple;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.google.common.collect.Lists;
import com.raltalor.purple.android.app.ActionBarController;
import com.raltalor.purple.android.app.ActionUrl;
import com.raltalor.purple.android.app.ActionUrlHandler;
import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.ActionUrlRouter;
import com.raltalor.purple.android.app.AppFileManager;
import com.raltalor.purple.android.app.ContentAccessChecker;
import com.raltalor.purple.android.app.ContentAccessHandler;
import com.raltalor.purple.android.app.menu.AppMenuItem;
import com.raltalor.purple.android.app.menu.MenuController;
import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.app.purple.access.AccessOptions;
import com.raltalor.purple.android.commons.ActionBarConfigProvider;
import com.raltalor.purple.android.commons.preferences.Preferences;
import com.raltalor.purple.android.commons.preferences.SecurePreferences;
import com.raltalor.purple.android.app.purple.InAppBrowserActivity;
import com.raltalor.purple.android.commons.utils.ActivityUtils;
import com.raltalor.purple.android.commons.util.DelayedLoadingIndicator;
import com.raltalor.purple.android.commons.utils.Navigator;
import com.raltalor.purple.android.commons.view.LoadingDialogFragment;
import com.raltalor.purple.android.kiosk.KioskBaseFragment;
import com.raltalor.purple.android.kiosk.DownloadManager;
import com.raltalor.purple.android.kiosk.IssueState;
import com.raltalor.purple.android.kiosk.KioskContext;
import com.raltalor.purple.android.kiosk.KioskEventBus;
import com.raltalor.purple.android.kiosk.KioskManager;
import com.raltalor.purple.android.kiosk.KioskPersister;
import com.raltalor.purple.android.kiosk.categoryRepo.CacheSource;
import com.raltalor.purple.android.kiosk.entitlement.EntitlementManager;
import com.raltalor.purple.android.kiosk.entitlement.LoginMode;
import com.raltalor.purple.android.kiosk.purple.category.CategoryScreen;
import com.raltalor.purple.android.kiosk.purple.channel.ChannelFeedScreen;
import com.raltalor.purple.android.kiosk.purple.detail.IssueDetailRequest;
import com.raltalor.purple.android.kiosk.purple.model.SlashKeys;
import com.raltalor.purple.android.kiosk.purple.model.entities.Catalog;
import com.raltalor.purple.android.kiosk.purple.model.entities.Issue;
import com.raltalor.purple.android.kiosk.purple.model.entities.IssueInfo;
import com.raltalor.purple.android.kiosk.purple.model.entities.KioskCategory;
import com.raltalor.purple.android.kiosk.purple.model.entities.KioskIssueGroup;
import com.raltalor.purple.android.kiosk.purple.purchase.IssuePurchaseScreen;
import com.raltalor.purple.android.kiosk.purple.tracking.events.kioskevents.GroupedIssueOpenedEvent;
import com.raltalor.purple.android.kiosk.purple.tracking.events.kioskevents.IssueNotFoundEvent;
import com.raltalor.purple.android.kiosk.purple.tracking.events.kioskevents.IssueOpenedEvent;
import com.raltalor.purple.android.presenter.MainScreen;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;

import javax.inject.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PurpleKioskContext extends KioskContext implements ActionUrlHandler, ContentAccessHandler, MenuController.ItemFilter, ActionBarConfigProvider, KioskManager.KioskListener, KioskComponentHolder {

    private static final Logger logger;


    KioskManagerImpl kioskManager;

    EntitlementManager entitlementManager;

    SecurePreferences sessionManager;

    KioskPersister purchaseManager;

    KioskConfig kioskConfig;

    LoginIntentFactory loginIntentFactory;

    CacheSource updateChecker;

    DownloadManager issueManager;

    Provider<Preferences> preferencesProvider;

    protected KioskComponent kioskComponent;

    private Collection<de.psdev.licensesdialog.model.Notice> licenses;

    /**
     * Keyed by the request id that is also given to the loading dialog. Entries are added after
     * each subscribe and removed by the chain or by a dialog cancel.
     */
    private final Map<String, io.reactivex.disposables.Disposable> pendingRequests = new HashMap<String, io.reactivex.disposables.Disposable>();

    static {
        // Runs once at class load, before any instance exists, so the router is ready before the
        // Uri overload of handleActionUrl delegates to it.
        ActionUrlRouter.init();
        logger = LoggerFactory.getLogger(PurpleKioskContext.class);
    }

    public PurpleKioskContext(Application application) {
        super(application);
    }

    @Override
    public void onCreate() {
        // Must come first, because injection fills the fields the registrations and later calls
        // rely on.
        initComponent();

        // register URL handler
        final ActionUrlManager manager = actionUrlManagerProvider.get();
        if (manager != null) {
            manager.addActionUrlHandler(this);
        }

        // register item filter
        final MenuController menuController = menuControllerProvider.get();
        if (menuController != null) {
            menuController.addFilter(this);
        }

        // register with the content access checker
        final ContentAccessChecker accessChecker = contentAccessCheckerProvider.get();
        if (accessChecker != null) {
            accessChecker.setDelegate(this);
        }

    }

    protected void initComponent() {
        kioskComponent = KioskComponentImpl.builder()
                .application(application)
                .kioskContext(this)
                .build();
        // Fills the package-private fields above; until this runs they are null.
        kioskComponent.inject(this);
    }

    @Override
    public void loadKiosk(final KioskCallback callback) {
        // The requested callback gets onSuccess only when both the base kiosk load and the setup
        // block below have finished, in either order; whichever finishes second fires it. The
        // flags are AtomicBoolean because lambdas can only capture effectively final locals. Each
        // path reports its own failure, so onError can come once per failing path.
        final AtomicBoolean initialized = new AtomicBoolean();
        final AtomicBoolean kioskLoaded = new AtomicBoolean();
        super.loadKiosk(new KioskCallback() {
            @Override
            public void onSuccess() {
                // Success here alone is not enough; onSuccess is deferred until the setup block
                // has also set initialized.
                kioskLoaded.set(true);
                if (initialized.get()) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(Exception e) {
                callback.onError(e);
            }
        });

        io.reactivex.Completable.fromAction(() -> {
            sessionManager.init(settingsProvider.get().getValue("secure_preferences_password"));

            // initial load kiosk manager
            kioskManager.loadKiosk();

            // register kiosk listener for single issue apps
            if (getAppType() == AppType.SINGLE_ISSUE) {
                // Only single-issue apps listen for kiosk events; every listener callback here is
                // empty.
                kioskManager.addKioskListener(this);
            }

            // register login state listener
            entitlementManager.getLoginState()
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(change -> {
                        logger.debug("Entitlement Status changed: {}", change);
                        // A NONE reason marks the first emission of the current state, so app
                        // start never triggers a login screen from here.
                        if (change.getReason() == EntitlementManager.LoginStateChangeReason.NONE) {
                            logger.debug("Ignore initial login state change");
                            return;
                        }

                        final EntitlementManager.LoginState loginStatus = change.getState();
                        final EntitlementManager.LoginStateChangeReason loginReason = change.getReason();

                        final boolean isLoggedOut = loginStatus == EntitlementManager.LoginState.LOGGED_OUT;
                        // Forced login at start needs both flags; login on start alone is not
                        // enough to redirect.
                        final boolean canAutoLogin = kioskConfig.isLoginOnStartEnabled() && kioskConfig.isLoginOnStartForced();
                        final boolean isAutomaticLogin = loginReason == EntitlementManager.LoginStateChangeReason.AUTOMATIC;

                        // A forced start login wins over a relogin. A logout for any other reason,
                        // without forced login, navigates nowhere.
                        if (isLoggedOut && canAutoLogin) {
                            navigateTo(loginIntentFactory.createLoginIntent(LoginMode.APP_START_LOGIN));
                        } else if (isLoggedOut && isAutomaticLogin) {
                            navigateTo(loginIntentFactory.createLoginIntent(LoginMode.RELOGIN));
                        }
                    });
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    // Set before checking kioskLoaded so that, if the base load already finished,
                    // this completion is the one that calls onSuccess.
                    initialized.set(true);
                    if (kioskLoaded.get()) {
                        callback.onSuccess();
                    }
                }, error -> {
                    logger.warn("Error during onCreate: {}", error.getMessage());
                    callback.onError(new Exception(error));
                });
    }

    @Override
    public String getName() {
        return "PurpleKiosk";
    }

    @Override
    public Map<String, String> getVersionInfo() {
        final HashMap<String, String> map = new HashMap<String, String>();
        // For example, a version of "X" and an SCM version of "Y" give "X (Y)" under the key
        // "Kiosk".
        map.put("Kiosk", String.format("%s (%s)", application.getString(R.string.purple_kiosk_version), application.getString(R.string.purple_kiosk_scm_version)));
        return map;
    }

    @Override
    public Collection<de.psdev.licensesdialog.model.Notice> getLicenses() {
        // Built once on first call and cached. Callers get a read-only view, so they cannot change
        // the cached collection.
        if (licenses == null) {
            final Resources resources = application.getResources();
            licenses = Lists.newArrayList(com.google.common.collect.Iterables.concat(
                    loadNotices(resources, R.raw.licenses_kiosk_base),
                    loadNotices(resources, R.raw.licenses_kiosk_purple_api),
                    loadNotices(resources, R.raw.licenses_app_purple)));
        }
        return Collections.unmodifiableCollection(licenses);
    }

    @Override
    public Class<? extends KioskBaseFragment> getKioskFragmentClass() {
        // AppType.fromString can throw IllegalArgumentException for an unknown type, which is
        // rethrown as IllegalStateException. Every known type other than SINGLE_ISSUE uses the
        // multi-issue fragment.
        try {
            final AppType type = getAppType();
            final Class fragmentClass;
            switch (type) {
                case SINGLE_ISSUE:
                    fragmentClass = PurpleSingleIssueKioskFragment.class;
                    break;
                default:
                    fragmentClass = PurpleKioskFragment.class;
            }
            return fragmentClass;
        } catch (IllegalArgumentException e) {
            throw new IllegalStateException("Unknown app type", e);
        }

    }

    @Override
    public boolean handleActionUrl(ActionUrl actionUrl) {
        final Uri uri = actionUrl.getUri();
        final String url = uri.toString();

        // All matchers are built up front, but each only runs its match when its branch is
        // reached.
        final Matcher matcherOpenIssue = PATTERN_OPEN_ISSUE.matcher(url);
        final Matcher matcherOpenIssueAndPage = PATTERN_OPEN_ISSUE_AND_PAGE.matcher(url);
        final Matcher matcherOpenIssueByExternalId = PATTERN_OPEN_ISSUE_BY_EXTERNAL_ID.matcher(url);
        final Matcher matcherOpenIssueDetail = PATTERN_OPEN_ISSUE_DETAIL.matcher(url);
        final Matcher matcherOpenIssuePurchase = PATTERN_OPEN_ISSUE_PURCHASE.matcher(url);
        final Matcher matcherPurchase = PATTERN_PURCHASE.matcher(url);
        final Matcher matcherOpenHome = PATTERN_OPEN_HOME.matcher(url);
        final Matcher matcherOpenPublication = PATTERN_OPEN_PUBLICATION.matcher(url);

        final boolean showChannels = kioskConfig.isChannelFeedEnabled();
        final boolean showCatalog = kioskConfig.isCatalogEnabled();
        final boolean showLogin = kioskConfig.isLoginEnabled();
        final boolean showMultipleIssues = getAppType() != AppType.SINGLE_ISSUE;

        final Activity activity = getCurrentActivity();

        // open subscription page
        if (showMultipleIssues) {
            if (PATTERN_OPEN_SUBSCRIPTIONS.matcher(url).matches()) {
                navigateTo(loginIntentFactory.createSubscriptionsIntent());
                return true;
            }

            // open channel feed page
            if (showChannels && PATTERN_OPEN_CHANNEL_FEED.matcher(url).matches()) {
                navigateTo(ChannelFeedScreen.create());
                return true;
            }

            // change kiosk category
            if (PATTERN_CHANGE_KIOSK_CATEGORY.matcher(url).matches()) {
                navigateTo(CategoryScreen.create());
                return true;
            }

            // open kiosk
            if (showCatalog && PATTERN_ACTION_OPEN_KIOSK.matcher(url).matches()) {
                navigateTo(CatalogScreen.create());
                return true;
            }

            // home action url
            if (matcherOpenHome.matches()) {
                final String homeNavigatorUrl = kioskConfig.getHomeUrl();

                // prevent infinite loop
                if (!url.equalsIgnoreCase(homeNavigatorUrl)) {
                    // Returns the other handler's result rather than true, so an unhandled home
                    // URL reports false.
                    return actionUrlManagerProvider.get().handleActionUrl(homeNavigatorUrl);
                }
            }

            // open issues of publication
            if (matcherOpenPublication.matches()) {
                openPublicationById(matcherOpenPublication.group(1));
                return true;
            }

            // open issue detail
            if (showCatalog && matcherOpenIssueDetail.matches()) {
                final String detailId = matcherOpenIssueDetail.group(1);
                // A detail id in alias form is URL-decoded before lookup; a plain id is passed on
                // as matched.
                final Matcher aliasMatcher = PATTERN_BY_ALIAS.matcher(detailId);
                if (aliasMatcher.matches()) {
                    openIssueDetailByAlias(Uri.decode(aliasMatcher.group(1)));
                } else {
                    openIssueDetailById(detailId);
                }
                return true;
            }

            // open issue purchase
            if (showCatalog && matcherOpenIssuePurchase.matches()) {
                openIssuePurchaseById(matcherOpenIssuePurchase.group(1));
                return true;
            }

            // purchase issue
            if (matcherPurchase.matches()) {
                final String externalId = matcherPurchase.group(1);
                // The purchase URL counts as handled even when no activity is available; it is
                // only logged.
                if (activity != null) {
                    purchaseManager.purchase(activity, externalId);
                } else {
                    logger.warn("No activity available for purchase: {}", externalId);
                }
                return true;
            }

            // open login via kiosk entitlement
            if (showLogin && PATTERN_KIOSK_ENTITLEMENT_OPEN.matcher(url).matches()) {
                navigateTo(loginIntentFactory.createLoginIntent(LoginMode.MANUAL_LOGIN));
                return true;
            }
        }


        // open specific issue by external id
        if (matcherOpenIssueByExternalId.matches()) {
            openIssueByExternalId(Uri.decode(matcherOpenIssueByExternalId.group(1)), uri);
            return true;
        }

        // open specific issue
        if (matcherOpenIssue.matches()) {
            final String issueIdentifier;
            final String section;

            // The page pattern is only tried after the plain open-issue pattern matched. With a
            // page, the whole URL is the section. Without one, the URL is the section only if it
            // has a fragment, otherwise null.
            if (matcherOpenIssueAndPage.matches()) {
                issueIdentifier = matcherOpenIssueAndPage.group(1);
                section = url;
            } else {
                issueIdentifier = matcherOpenIssue.group(1);
                section = TextUtils.isEmpty(uri.getFragment()) ? null : url;
            }

            final Matcher aliasMatcher = PATTERN_BY_ALIAS.matcher(issueIdentifier);
            if (aliasMatcher.matches()) {
                openIssueByAlias(Uri.decode(aliasMatcher.group(1)), section);
                return true;
            }

            // the "current" placeholder is not opened by id
            if (!("current".equals(issueIdentifier))) {
                openIssueById(issueIdentifier, section);
                return true;
            }
        }

        return false;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        super.onActivityResumed(activity);

        if (getAppType() == AppType.SINGLE_ISSUE) {
            if (activity instanceof MainScreen) {
                final Preferences preferences = preferencesProvider.get();
                // The default of 0 means the first resume on a fresh install always checks.
                final long lastCheck = preferences.getLong(R.string.pref_last_single_issue_kiosk_check, 0);

                // For example, a last check 25 hours ago gives 90,000,000 ms, above the 86,400,000
                // ms threshold, so a check runs. A clock set back gives a negative value and skips
                // the check.
                final long millisSinceLastCheck = System.currentTimeMillis() - lastCheck;
                logger.debug("Millis since last check: {}, in minutes {}", millisSinceLastCheck, TimeUnit.MILLISECONDS.toMinutes(millisSinceLastCheck));

                // 1 day
                final long updateCheckThreshold = TimeUnit.HOURS.toMillis(24);
                // The timestamp is stored before the sync runs, so a failing check still
                // waits a full day before retrying. Exactly 24 hours is not enough, since the
                // comparison is strict.
                if (millisSinceLastCheck > updateCheckThreshold) {
                    preferences.putLong(R.string.pref_last_single_issue_kiosk_check, System.currentTimeMillis());
                    kioskManager.triggerKioskSync();
                } else {
                    logger.debug("Skipping update check, only {} millis elapsed since last check", millisSinceLastCheck);
                }
            }
        }
    }

    @Override
    public void onKioskSyncStarted() {
        // do nothing
    }

    @Override
    public void onKioskSyncError(KioskManager.ErrorType type, Exception e, Catalog kiosk) {
        // do nothing
    }

    @Override
    public void onKioskSyncFinished() {
        if (getAppType() == AppType.SINGLE_ISSUE) {
            if (getCurrentActivity() instanceof MainScreen) {
                // Only the first result and its first issue are used. An empty issue list emits
                // nothing, so no dialog appears.
                updateChecker.load()
                        .take(1)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .flatMap(result -> io.reactivex.Observable.fromIterable(result.getIssues()).take(1))
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(issue -> {
                            showSingleIssueUpdateDialog(issue);
                        }, error -> {
                            logger.warn("Error in check for single issue update: {}", error.getMessage(), error);
                        });
            }
        }
    }

    @Override
    public void onKioskInvalidated() {
        // do nothing
    }

    @Override
    public void onKioskChanged(Catalog catalog) {
        // do nothing
    }

    @Override
    public void onCategorySelectionNeeded() {
        // do nothing
    }

    @Override
    public boolean accepts(AppMenuItem menuItem) {
        boolean accepted = false;
        final String actionUrl = menuItem.getActionUrl();

        if (PATTERN_OPEN_CHANNEL_FEED.matcher(actionUrl).matches()) {
            // True exactly when the channel feed is disabled or the app is single-issue. URLs that
            // match none of the three patterns return false.
            accepted = !kioskConfig.isChannelFeedEnabled() || getAppType() == AppType.SINGLE_ISSUE;
        } else if (PATTERN_ACTION_OPEN_KIOSK.matcher(actionUrl).matches()) {
            accepted = !kioskConfig.isCatalogEnabled() || getAppType() == AppType.SINGLE_ISSUE;
        } else if (PATTERN_CHANGE_KIOSK_CATEGORY.matcher(actionUrl).matches()) {
            // accept change kiosk category if categories are disabled or no categories.xml exists
            final boolean categoriesNotHidden = kioskConfig.isCategoriesEnabled();

            boolean manyCategoriesAvailable = false;
            final AppFileManager fileManager = fileManagerProvider.get();
            if (fileManager != null) {
                final File file = fileManager.getFile("categories.xml");
                // A missing file manager or a null file counts the same as no categories.xml.
                manyCategoriesAvailable = (file != null && file.exists());
            }

            // True when categories are disabled or no categories.xml exists.
            accepted = !categoriesNotHidden || !manyCategoriesAvailable;
        }

        return accepted;
    }

    @Override
    public io.reactivex.Observable<Boolean> isIssueAccessible(final String externalId) {
        return kioskManager.getKiosk()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .flatMap(catalog -> {
                    // determine purchased status of issue
                    final IssueInfo issue = KioskIssueLookup.findIssue(catalog, SlashKeys.getSuffixAfterSlash(externalId));
                    return io.reactivex.Observable.just(issue != null && purchaseManager.isPurchased(issue));
                });
    }

    @Override
    public void showAccessDenied(final String externalId) {
        kioskManager.getKiosk()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(catalog -> {
                    // show the access denied screen for the issue with the given external id
                    final IssueInfo issue = KioskIssueLookup.findIssue(catalog, SlashKeys.getSuffixAfterSlash(externalId));
                    // Only a plain Issue gets the access-denied screen. Groups or an issue that is
                    // not found show nothing.
                    if (issue instanceof Issue) {
                        final Issue deniedIssue = (Issue) issue;
                        navigateTo(AccessDeniedScreen.create(deniedIssue,
                                false,
                                AccessOptions.create(deniedIssue, kioskConfig)));
                    }
                }, error -> {
                    logger.warn("Could not show access denied dialog for {}", externalId, error);
                });
    }

    @Override
    public void onDialogResult(DialogFragment fragment, int resultCode) {
        logger.debug("onDialogFragmentDismiss[fragment={}, resultCode={}]", fragment, resultCode);
        // Only a cancelled loading dialog disposes work; an unknown or already removed request id
        // does nothing.
        if (fragment instanceof LoadingDialogFragment && resultCode == Activity.RESULT_CANCELED) {
            final String requestId = ((LoadingDialogFragment) fragment).getRequestId();
            final io.reactivex.disposables.Disposable subscription = pendingRequests.remove(requestId);
            if (subscription != null) {
                subscription.dispose();
            }
        }
    }

    @Override
    public KioskComponent getKioskComponent() {
        return kioskComponent;
    }

    public KioskConfig getKioskConfig() {
        return kioskConfig;
    }

    @Override
    public DownloadManager getIssueManager() {
        return issueManager;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // handle result from purchase
        purchaseManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public KioskPersister getPurchaseManager() {
        return purchaseManager;
    }

    @Override
    public KioskManager getKioskManager() {
        return kioskManager;
    }

    public LoginIntentFactory getLoginIntentFactory() {
        return loginIntentFactory;
    }

    protected AppType getAppType() {
        // Read from a string resource on every call, so all checks see the same configured type.
        return AppType.fromString(application.getString(R.string.app_type));
    }

    private void openPublicationById(final String publicationId) {
        kioskManager.getKiosk()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(catalog -> {
                    final KioskCategory category = KioskIssueLookup.findPublication(catalog, publicationId);
                    if (category == null) {
                        logger.warn("Publication with id {} could not be found.", publicationId);
                    } else {
                        // Channel publications open the channel feed and others open the catalog,
                        // each only when its feature is enabled. A disabled feature silently does
                        // nothing.
                        final boolean singleIssueModel = KioskIssueLookup.isChannel(category);
                        if (singleIssueModel) {
                            if (kioskConfig.isChannelFeedEnabled()) {
                                navigateTo(ChannelFeedScreen.create(publicationId));
                            }
                        } else {
                            if (kioskConfig.isCatalogEnabled()) {
                                navigateTo(CatalogScreen.create(publicationId));
                            }
                        }
                    }
                }, error -> {
                    logger.warn("Could not open publication by id {}", publicationId, error);
                });
    }

    private void openIssueById(final String issueIdentifier, final String section) {
        // A fresh id per request ties the loading dialog to this subscription, so cancelling the
        // dialog in onDialogResult can find and dispose it.
        final String requestId = UUID.randomUUID().toString();
        final DelayedLoadingIndicator loadingIndicator = createLoadingHandler(requestId);
        loadingIndicator.setVisible(true);
        final io.reactivex.disposables.Disposable subscription = kioskManager.findIssueInfo(issueIdentifier)
                .filter(new io.reactivex.functions.Predicate<IssueInfo>() {
                    @Override
                    public boolean test(IssueInfo issueInfo) {
                        return purchaseManager.canOpen(issueInfo);
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doFinally(() -> {
                    pendingRequests.remove(requestId);
                })
                .subscribe(issueInfo -> {
                    loadingIndicator.setVisible(false);
                    openIssue(issueInfo, section);
                }, error -> {
                    logger.warn("Could not open issue by id {}", issueIdentifier, error);
                    loadingIndicator.setVisible(false);
                }, () -> {
                    logger.warn("Issue with id {} could not be found for opening.", issueIdentifier);
                    loadingIndicator.setVisible(false);
                    // The not-found branch for plain ids also posts IssueNotFoundEvent; the alias
                    // lookup only shows the dialog.
                    postIssueNotFound(issueIdentifier);
                    showIssueNotFoundDialog();
                });

        pendingRequests.put(requestId, subscription);
    }

    private void openIssueByAlias(String issueAlias, final String section) {
        final String requestId = UUID.randomUUID().toString();
        final DelayedLoadingIndicator loadingIndicator = createLoadingHandler(requestId);
        loadingIndicator.setVisible(true);
        final io.reactivex.disposables.Disposable subscription = kioskManager.findIssueInfoByAlternateId(issueAlias)
                .filter(new io.reactivex.functions.Predicate<IssueInfo>() {
                    @Override
                    public boolean test(IssueInfo issueInfo) {
                        return purchaseManager.canOpen(issueInfo);
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doFinally(() -> {
                    pendingRequests.remove(requestId);
                })
                .subscribe(issueInfo -> {
                    loadingIndicator.setVisible(false);
                    openIssue(issueInfo, section);
                }, error -> {
                    logger.warn("Could not open issue by alias {}", issueAlias, error);
                    loadingIndicator.setVisible(false);
                }, () -> {
                    logger.warn("Issue with alias {} could not be found for opening.", issueAlias);
                    loadingIndicator.setVisible(false);
                    showIssueNotFoundDialog();
                });

        pendingRequests.put(requestId, subscription);
    }

    private void openIssueByExternalId(final String externalId, final Uri uri) {
        final String requestId = UUID.randomUUID().toString();
        final DelayedLoadingIndicator loadingIndicator = createLoadingHandler(requestId);
        loadingIndicator.setVisible(true);
        final io.reactivex.disposables.Disposable subscription = kioskManager.findIssueInfoBySlashKey(externalId)
                .filter(new io.reactivex.functions.Predicate<IssueInfo>() {
                    @Override
                    public boolean test(IssueInfo issueInfo) {
                        return purchaseManager.canOpen(issueInfo);
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doFinally(() -> {
                    pendingRequests.remove(requestId);
                })
                .subscribe(issueInfo -> {
                    loadingIndicator.setVisible(false);
                    openIssue(issueInfo, uri.toString());
                }, error -> {
                    logger.warn("Could not open issue by external id {}", externalId, error);
                    loadingIndicator.setVisible(false);
                }, () -> {
                    logger.warn("Issue with external id {} could not be found for opening.", externalId);
                    loadingIndicator.setVisible(false);

                    // When the issue is not found, a non-empty fallback_url replaces the not-found
                    // dialog. With target "_blank" it opens in the in-app browser, which needs a
                    // current activity. Otherwise it loads in the current activity only if that
                    // activity is an ActionBarController, and nothing happens if it is not.
                    final String fallback = uri.getQueryParameter("fallback_url");
                    if (!TextUtils.isEmpty(fallback)) {
                        final Activity activity = getCurrentActivity();
                        final String target = uri.getQueryParameter("target");
                        if ("_blank".equals(target)) {
                            if (activity != null) {
                                ActivityUtils.startActivityWithFade(activity,
                                        InAppBrowserActivity.createIntent(activity, fallback, null, true, true, false));
                            } else {
                                logger.warn("No activity available for open external url: {}", fallback);
                            }
                        } else {
                            if (activity instanceof ActionBarController) {
                                ((ActionBarController) activity).loadUrl(fallback);
                            }
                        }
                    } else {
                        showIssueNotFoundDialog();
                    }
                });

        pendingRequests.put(requestId, subscription);
    }

    private DelayedLoadingIndicator createLoadingHandler(final String requestId) {
        final Activity activity = getCurrentActivity();
        final FragmentManager fragmentManager = activity instanceof FragmentActivity ? ((FragmentActivity) activity).getSupportFragmentManager() : null;
        // The fragment manager is taken from the activity current at creation time. If that
        // activity was not a FragmentActivity, show and dismiss do nothing. The callback must
        // return kotlin.Unit.
        return new DelayedLoadingIndicator(400, 0, loading -> {
            if (fragmentManager != null) {
                if (loading) {
                    Navigator.showDialog(fragmentManager, LoadingDialogFragment.TAG, () -> LoadingDialogFragment.newInstance(
                            requestId,
                            R.string.dialog_loading_content_title,
                            R.string.dialog_loading_content_message_android));
                } else {
                    final Fragment loadingFragment = fragmentManager.findFragmentByTag(LoadingDialogFragment.TAG);
                    // Only a fragment under the tag that really is a LoadingDialogFragment is
                    // dismissed.
                    if (loadingFragment instanceof LoadingDialogFragment) {
                        ((LoadingDialogFragment) loadingFragment).dismiss();
                    }
                }
            }
            return kotlin.Unit.INSTANCE;
        });
    }

    private void openIssue(final IssueInfo issueInfo, final String section) {
        // Downloaded issues go through openIssueContent and its paid check. Issues that are not
        // downloaded never reach that check: a group is unwrapped to its issue, a channel issue
        // opens the reader with purchased passed as true, and anything else goes to the purchase
        // screen.
        if (issueManager.isIssueDownloaded(issueInfo)) {
            openIssueContent(issueInfo, section);
        } else {
            Issue issue = null;
            if (issueInfo instanceof KioskIssueGroup) {
                issue = ((KioskIssueGroup) issueInfo).getIssue();
            } else if (issueInfo instanceof Issue) {
                issue = (Issue) issueInfo;
            }
            // A null or unrecognised IssueInfo that is not downloaded is silently ignored.
            if (issue != null) {
                final boolean canUseIssue = KioskIssueLookup.isChannel(issue);
                if (canUseIssue) {
                    final Bundle extras = KioskIssueLookup.createChannelExtras(issue, section, true);
                    final Bundle contentMetaData = KioskIssueLookup.createContentMetadata(issue);
                    extras.putBundle("EXTRA_CONTENT_METADATA", contentMetaData);
                    if (openReader(issueInfo.getPath(), issueInfo.getVersion(), issueInfo.getName(), extras)) {
                        final KioskEventBus eventBus = getEventBus();
                        if (eventBus != null) {
                            eventBus.post(new IssueOpenedEvent(issueInfo));
                        }
                    }
                } else {
                    showPurchaseScreen(issue);
                }
            }
        }
    }

    private void showPurchaseScreen(final Issue issue) {
        // With the catalog disabled, the not-found dialog stands in for the detail screen.
        if (!kioskConfig.isCatalogEnabled()) {
            showIssueNotFoundDialog();
        } else {
            navigateTo(CatalogScreen.create(new IssueDetailRequest(issue)));
        }
    }

    private void openIssueDetailById(final String externalId) {
        kioskManager.getKiosk()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(catalog -> {
                    IssueInfo info = KioskIssueLookup.findIssue(catalog, externalId);
                    // A group is unwrapped to its issue so groups and plain issues reach the same
                    // purchase screen.
                    if (info instanceof KioskIssueGroup) {
                        info = ((KioskIssueGroup) info).getIssue();
                    }
                    if (info instanceof Issue) {
                        showPurchaseScreen((Issue) info);
                    } else {
                        postIssueNotFound(externalId);
                        showIssueNotFoundDialog();
                        logger.warn("Issue with id {} could not be found for opening issue details.", externalId);
                    }
                }, error -> {
                    logger.warn("Could not open issue detail by id {}", externalId, error);
                });
    }

    private void openIssueDetailByAlias(final String externalId) {
        kioskManager.getKiosk()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(catalog -> {
                    IssueInfo info = KioskIssueLookup.findIssueByAlias(catalog, externalId);
                    if (info instanceof KioskIssueGroup) {
                        info = ((KioskIssueGroup) info).getIssue();
                    }
                    if (info instanceof Issue) {
                        showPurchaseScreen((Issue) info);
                    } else {
                        showIssueNotFoundDialog();
                        logger.warn("Issue with alias {} could not be found for opening issue details.", externalId);
                    }
                }, error -> {
                    logger.warn("Could not open issue by alias {}", externalId, error);
                });
    }

    private void openIssuePurchaseById(final String externalId) {
        // With the catalog disabled, the purchase screen is never opened; the not-found dialog is
        // shown instead.
        if (!kioskConfig.isCatalogEnabled()) {
            showIssueNotFoundDialog();
        } else {
            kioskManager.getKiosk()
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(catalog -> {
                        IssueInfo info = KioskIssueLookup.findIssue(catalog, externalId);
                        if (info instanceof KioskIssueGroup) {
                            info = ((KioskIssueGroup) info).getIssue();
                        }
                        if (info instanceof Issue) {
                            navigateTo(IssuePurchaseScreen.create((Issue) info));
                        } else {
                            showIssueNotFoundDialog();
                            logger.warn("Issue with id {} could not be found for opening issue purchase screen.", externalId);
                        }
                    }, error -> {
                        logger.warn("Could not open issue purchase screen for issue with id {}", externalId, error);
                    });
        }
    }

    private boolean openIssueContent(final IssueInfo issueInfo, final String section) {
        // A paid issue that is not purchased shows access denied and never opens the reader.
        // Unpaid issues open whatever the purchase state.
        boolean availableInPlan = issueInfo.isPaid();
        boolean purchased = purchaseManager.isPurchased(issueInfo);
        if (availableInPlan && !purchased) {
            showAccessDenied(issueInfo.getPath());
            return false;
        } else {
            final Bundle extras;
            // Only a channel Issue gets channel extras; groups and other issues use the general
            // extras with no second argument.
            if (issueInfo instanceof Issue && KioskIssueLookup.isChannel((Issue) issueInfo)) {
                extras = KioskIssueLookup.createChannelExtras((Issue) issueInfo, section, purchased);
            } else {
                extras = KioskIssueLookup.createExtras(issueInfo, null, section, purchased);
            }
            final Bundle contentMetaData = KioskIssueLookup.createContentMetadata(issueInfo);
            extras.putBundle("EXTRA_CONTENT_METADATA", contentMetaData);
            if (openReader(issueInfo.getPath(), issueInfo.getVersion(), issueInfo.getName(), extras)) {
                final KioskEventBus eventBus = eventBusProvider.get();
                if (eventBus != null) {
                    // The opened event matches the info type: a group reports its inner issue, and
                    // any other type posts nothing.
                    if (issueInfo instanceof Issue) {
                        eventBus.post(new IssueOpenedEvent(issueInfo));
                    } else if (issueInfo instanceof KioskIssueGroup) {
                        eventBus.post(new GroupedIssueOpenedEvent(((KioskIssueGroup) issueInfo).getIssue()));
                    }
                }
                return true;
            }
        }
        return false;
    }

    private void showIssueNotFoundDialog() {
        final Activity activity = getCurrentActivity();
        if (activity != null) {
            // The dialog is skipped when there is no current activity.
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.dialog_issue_not_found_title)
                    .setNegativeButton(R.string.ok, null)
                    .show();
        }
    }

    private void postIssueNotFound(String issueIdentifier) {
        final KioskEventBus eventBus = eventBusProvider.get();
        if (eventBus != null) {
            eventBus.post(new IssueNotFoundEvent(issueIdentifier));
        }
    }

    @Override
    public boolean handleActionUrl(final Uri uri) {
        return ActionUrlRouter.route(this, uri);
    }

    private void showSingleIssueUpdateDialog(final Issue issue) {
        final IssueState issueState = issueManager.getIssueState(issue);

        // The prompt appears only for an OUTDATED issue, and only while an activity is in front.
        // Download restarts the main activity on top of the existing one and then finishes the
        // current activity.
        if (issueState == IssueState.OUTDATED && getCurrentActivity() != null) {
            new AlertDialog.Builder(getCurrentActivity())
                    .setTitle(R.string.single_issue_update_title)
                    .setMessage(R.string.single_issue_update_message)
                    .setPositiveButton(R.string.download, (dialog, which) -> {
                        // The activity is read again when the button is pressed, since it may have
                        // changed since the dialog was built.
                        if (getCurrentActivity() != null) {
                            final Intent intent = new Intent(getCurrentActivity(), mainActivityClass);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            ActivityUtils.startActivityWithFade(getCurrentActivity(), intent);
                            getCurrentActivity().finish();
                        }
                    })
                    .setNegativeButton(R.string.single_issue_skip_update, null)
                    .show();
        }
    }
}
