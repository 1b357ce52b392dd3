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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Presenter for the List of Issues of a Publication
 */
public class IssuesPresenter extends BasePresenter<IssuesView> implements ActionUrlHandler {

    static {
        // Runs once, when the class loads, so the router is set up before any presenter handles a
        // URI.
        ActionUrlRouter.init();
    }

    private static final Logger LOG = LoggerFactory.getLogger(IssuesPresenter.class);

    private final String issueKey;

    private final PresenterMode mode;

    private final int number;

    private final KioskManager kioskManager;

    private final ActionUrlManager actionUrlManager;

    private final String publication;

    private final String issueId;

    private List<IssueInfo> issues;

    private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    public IssuesPresenter(String issueKey, int number, PresenterMode mode, KioskManager kioskManager, ActionUrlManager actionUrlManager) {
        this.issueKey = issueKey;
        this.number = number;
        this.mode = mode;
        this.kioskManager = kioskManager;
        this.actionUrlManager = actionUrlManager;
        this.publication = SlashKeys.getPrefixBeforeSlash(this.issueKey);
        this.issueId = SlashKeys.getSuffixAfterSlash(this.issueKey);
    }

    @Override
    public void attachView(IssuesView view) {
        super.attachView(view);
        // The loading state is shown before the load starts. Each attachView starts a fresh load.
        view.showLoading();
        disposables.add(loadIssues().subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(result -> {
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
        // The handler is registered only between onResume and onPause, so action URLs reach this
        // presenter only while it is resumed.
        actionUrlManager.addActionUrlHandler(this);
    }

    @Override
    public void onPause() {
        actionUrlManager.removeActionUrlHandler(this);
        super.onPause();
    }

    @Override
    public void clearView() {
        disposables.clear();
        super.clearView();
    }

    @Override
    public boolean handleActionUrl(ActionUrl actionUrl) {
        com.google.common.base.Preconditions.checkNotNull(view);
        // Only this exact URI string matches. Any other form, including one with added query or
        // fragment, returns false.
        if ("pkapp:action/presentCurrentIssue".equals(actionUrl.getUri().toString())) {
            view.presentCurrentIssue();
            return true;
        } else {
            return false;
        }
    }

    public io.reactivex.Observable<List<IssueInfo>> loadIssues() {
        // The order of concatenation sets the priority: the cached list, then the kiosk lookup,
        // then the composer preview. The first list emitted is used.
        return loadCachedIssues().concatWith(loadKioskIssues()).concatWith(loadComposerPreview()).firstOrError().toObservable();
    }

    private io.reactivex.Observable<List<IssueInfo>> loadCachedIssues() {
        // The cache is filled only by a successful kiosk lookup. A later attachView then reuses it
        // without querying the kiosk again.
        return issues != null ? io.reactivex.Observable.just(issues) : io.reactivex.Observable.empty();
    }

    private io.reactivex.Observable<List<IssueInfo>> loadKioskIssues() {
        // Deferred so that the kiosk is observed when the load is subscribed, not when loadIssues
        // builds the chain.
        return io.reactivex.Observable.defer(() -> kioskManager.getKiosk()
                .flatMap(kioskIssue -> {
                    final IssueInfo entity = KioskIssueLookup.findIssue(kioskIssue, issueId);
                    // Kiosk emissions that do not contain issueId are skipped. Only the first
                    // match is kept.
                    return entity != null ? io.reactivex.Observable.just(entity) : io.reactivex.Observable.empty();
                })
                .take(1)
                .toList()
                .toObservable()
                .map(ArrayList::new)
                .filter(issues -> !issues.isEmpty())
                .doOnNext(issues -> this.issues = issues));
    }

    private io.reactivex.Observable<List<IssueInfo>> loadComposerPreview() {
        return io.reactivex.Observable.defer(() -> {
            // A synthetic preview issue with fixed ids is built only for the preview key. It takes
            // its number from the constructor.
            if (ComposerSettingsTarget.PREVIEW_ISSUE_KEY.equals(issueKey)) {
                final Issue issue = new Issue();
                issue.setId("composerConnectIssue");
                issue.setPublicationId("composerConnectPublication");
                final KioskCategory category = new KioskCategory();
                category.setPublicationId("composerConnectPublication");
                issue.setCategory(category);
                issue.setVersion(number);
                issue.setName("Composer Connect Preview");
                return io.reactivex.Observable.just((IssueInfo) issue).toList().toObservable();
            } else {
                return io.reactivex.Observable.empty();
            }
        });
    }

    @Override
    public boolean handleActionUrl(Uri uri) {
        // This overload routes through ActionUrlRouter, with this presenter as the handler.
        return ActionUrlRouter.route(this, uri);
    }

}
