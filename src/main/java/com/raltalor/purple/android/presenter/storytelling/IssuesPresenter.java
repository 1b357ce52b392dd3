/*
 * Loads the issue list for one issue key and drives a view through its loading, list and empty
 * states. Attaching a view shows loading, then subscribes on the io scheduler to a chain that
 * tries the cached list, then a kiosk lookup, then a composer preview issue. Results are delivered
 * on the main thread, and the first list any source emits wins. A kiosk result is stored in a
 * field, so a later attach answers from memory without another lookup. Action URLs reach the
 * presenter only between resume and pause, and clearing the view disposes pending loads.
 */
package com.raltalor.purple.android.presenter.storytelling;

import android.net.Uri;

import com.raltalor.purple.android.app.ActionUrl;
import com.raltalor.purple.android.app.ActionUrlHandler;
import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.ActionUrlRouter;
import com.raltalor.purple.android.commons.presenter.BasePresenter;
import com.raltalor.purple.android.kiosk.KioskManager;
import com.raltalor.purple.android.kiosk.purple.KioskIssueLookup;
import com.raltalor.purple.android.kiosk.purple.model.SlashKeys;
import com.raltalor.purple.android.kiosk.purple.model.entities.Issue;
import com.raltalor.purple.android.kiosk.purple.model.entities.IssueInfo;
import com.raltalor.purple.android.kiosk.purple.model.entities.KioskCategory;
import com.raltalor.purple.android.app.purple.connect.composer.ComposerSettingsTarget;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import com.google.common.base.Preconditions;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Presenter for the List of Issues of a Publication
 */
public class IssuesPresenter extends BasePresenter<IssuesView> implements ActionUrlHandler {

    static {
        // Runs once, when the class is first initialized, before any presenter is built or any URI
        // is routed.
        ActionUrlRouter.init();
    }

    private static final Logger LOG = LoggerFactory.getLogger(IssuesPresenter.class);

    private final String issueKey;

    private final PresenterMode mode;

    private final int version;

    private final KioskManager kioskManager;

    private final ActionUrlManager actionUrlManager;

    private final String publication;

    private final String issueId;

    /**
     * Set only by a kiosk load that found the issue. While it is null, loadCachedIssues emits
     * nothing.
     */
    private List<IssueInfo> issues;

    private final CompositeDisposable disposables = new CompositeDisposable();

    public IssuesPresenter(String issueKey, int version, PresenterMode mode, KioskManager kioskManager, ActionUrlManager actionUrlManager) {
        this.issueKey = issueKey;
        this.version = version;
        this.mode = mode;
        this.kioskManager = kioskManager;
        this.actionUrlManager = actionUrlManager;
        this.publication = SlashKeys.getPrefixBeforeSlash(this.issueKey);
        // Only issueId is read again later: it is the id the kiosk lookup matches against.
        this.issueId = SlashKeys.getSuffixAfterSlash(this.issueKey);
    }

    @Override
    public void attachView(IssuesView view) {
        super.attachView(view);
        view.showLoading();
        // The subscription is kept in the composite so that clearView can cancel a load still in
        // flight.
        disposables.add(loadIssues().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
            view.hideLoading();
            view.showIssues(result);
        }, t -> {
            LOG.warn("Error loading issues: {}", t.getMessage(), t);
            // If none of the sources in loadIssues yields a list, firstOrError fails with
            // NoSuchElementException: the loading state is hidden and the empty state is shown.
            // Other errors are only logged.
            if (t instanceof NoSuchElementException) {
                view.hideLoading();
                view.showEmpty();
            }
        }));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration lasts from resume to pause, so the presenter takes part in action URL
        // handling only while resumed.
        actionUrlManager.addActionUrlHandler(this);
    }

    @Override
    public void onPause() {
        actionUrlManager.removeActionUrlHandler(this);
        super.onPause();
    }

    @Override
    public void clearView() {
        // clear() disposes the pending subscriptions but keeps the container usable, so a later
        // attachView can add a new load.
        disposables.clear();
        super.clearView();
    }

    @Override
    public boolean handleActionUrl(ActionUrl actionUrl) {
        // Guava throws NullPointerException here when an action URL arrives while no view is
        // attached.
        Preconditions.checkNotNull(view);
        // Only an exact match on the whole URI string is handled. Any other URI returns false.
        if ("pkapp:action/presentCurrentIssue".equals(actionUrl.getUri().toString())) {
            view.presentCurrentIssue();
            return true;
        } else {
            return false;
        }
    }

    public Observable<List<IssueInfo>> loadIssues() {
        // concatWith subscribes to each source only after the one before it completes, so a later
        // source runs only when all earlier ones completed empty. firstOrError then keeps the
        // first list and cancels the rest. For example, with a cached list the kiosk is never
        // queried, and with no cache and no match the preview source decides.
        return loadCachedIssues().concatWith(loadKioskIssues()).concatWith(loadComposerPreview()).firstOrError().toObservable();
    }

    private Observable<List<IssueInfo>> loadCachedIssues() {
        return issues != null ? Observable.just(issues) : Observable.empty();
    }

    private Observable<List<IssueInfo>> loadKioskIssues() {
        // defer delays the kiosk request until subscription, so it never starts when the cache
        // already answered. A found list is stored in the issues field for later attaches.
        return Observable.defer(() -> kioskManager.getKiosk()
                .flatMap(catalog -> {
                    final IssueInfo issue = KioskIssueLookup.findIssue(catalog, issueId);
                    // Catalogs without the issue are skipped. take(1) stops at the first match,
                    // the result is copied into an ArrayList, and an empty list is filtered out so
                    // the chain moves on to the preview source.
                    return issue != null ? Observable.just(issue) : Observable.empty();
                })
                .take(1)
                .toList()
                .toObservable()
                .map(ArrayList::new)
                .filter(issues -> !issues.isEmpty())
                .doOnNext(issues -> this.issues = issues));
    }

    private Observable<List<IssueInfo>> loadComposerPreview() {
        return Observable.defer(() -> {
            // A synthetic preview issue with fixed ids is built only for the preview key. It takes
            // its version from the constructor.
            if (ComposerSettingsTarget.PREVIEW_ISSUE_KEY.equals(issueKey)) {
                final Issue issue = new Issue();
                issue.setId("composerConnectIssue");
                issue.setPublicationId("composerConnectPublication");
                final KioskCategory category = new KioskCategory();
                category.setPublicationId("composerConnectPublication");
                issue.setCategory(category);
                issue.setVersion(version);
                issue.setName("Composer Connect Preview");
                // The issue is wrapped in a one-element list to match the type the other sources
                // emit.
                return Observable.just((IssueInfo) issue).toList().toObservable();
            } else {
                return Observable.empty();
            }
        });
    }

    @Override
    public boolean handleActionUrl(Uri uri) {
        // The Uri entry point goes through ActionUrlRouter, whose static init ran when this class
        // loaded.
        return ActionUrlRouter.route(this, uri);
    }

}
