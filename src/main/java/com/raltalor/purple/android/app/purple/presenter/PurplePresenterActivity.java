/*
 * Opens a content named in the intent in the reader. A preview package builds its issue from the
 * intent and shows it at once. Any other content goes through an IssuesPresenter kept by the
 * holder, which calls back showIssues, showEmpty or the loading methods. showContent adds the
 * issue's screen, made by the storytelling factory of the presenter named in the intent, only
 * once. The holder is only set up off the preview path, so every lifecycle method skips it for
 * previews.
 */
package com.raltalor.purple.android.app.purple.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.raltalor.purple.android.app.TransitionType;
import com.raltalor.purple.android.app.purple.PurpleActivityComponent;
import com.raltalor.purple.android.app.purple.PurpleBaseActivity;
import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.kiosk.KioskContext;
import com.raltalor.purple.android.kiosk.purple.model.entities.Issue;
import com.raltalor.purple.android.kiosk.purple.model.entities.IssueInfo;
import com.raltalor.purple.android.kiosk.purple.model.entities.KioskCategory;
import com.raltalor.purple.android.presenter.Presenter;
import com.raltalor.purple.android.presenter.PresenterManager;
import com.raltalor.purple.android.presenter.storytelling.StorytellingComponent;
import com.raltalor.purple.android.presenter.storytelling.StorytellingContentPresenter;
import com.raltalor.purple.android.presenter.storytelling.kiosk.KioskContentPresenter;

import android.view.View;

import com.raltalor.purple.android.commons.presenter.PresenterHolder;
import com.raltalor.purple.android.presenter.storytelling.IssuesPresenter;
import com.raltalor.purple.android.presenter.storytelling.IssuesView;
import com.raltalor.purple.android.presenter.storytelling.PresenterMode;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The reader: its issues presenter looks the content up (see {@link IssuesPresenter}) and it shows the screen that the presenter named
 * in its intent (the kiosk's, by default) creates for it.
 */
public class PurplePresenterActivity extends PurpleBaseActivity implements IssuesView {

    private static final Logger log = LoggerFactory.getLogger(PurplePresenterActivity.class);

    /** The name of the presenter that shows the content. */
    public static final String EXTRA_PRESENTER = "EXTRA_PRESENTER";

    /**
     * An issue key of the form publication/issue, or a package id for previews; isManagerPreview
     * tells the two apart.
     */
    public static final String EXTRA_CONTENT_ID = "EXTRA_CONTENT_ID";
    public static final String EXTRA_ARTICLE_ID = "EXTRA_ARTICLE_ID";
    public static final String EXTRA_ANCHOR_ID = "EXTRA_ANCHOR_ID";
    public static final String EXTRA_TRANSITION = "EXTRA_TRANSITION";

    public static Intent createIntent(final Context context, final String contentId, final Integer articleId,
                                      final String anchorId, final Bundle extras, final TransitionType transitionType) {
        final Intent intent = new Intent(context, PurplePresenterActivity.class);
        // The extras go in first, so the values put below win over any key of the same name in
        // them.
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.putExtra(EXTRA_CONTENT_ID, contentId);
        // Set only when given; a reader of this extra then gets its own default.
        if (articleId != null) {
            intent.putExtra(EXTRA_ARTICLE_ID, articleId.intValue());
        }
        intent.putExtra(EXTRA_ANCHOR_ID, anchorId);
        intent.putExtra(EXTRA_TRANSITION, transitionType);
        return intent;
    }

    /**
     * @return The intent that opens a version of a content, under its name.
     */
    public static Intent createIntent(final Activity activity, final String contentId, final int version, final String displayName) {
        // onCreate reads the version back under this key (0 when absent), and createPreviewIssue
        // reads both the version and the title.
        final Bundle extras = new Bundle();
        extras.putInt("EXTRA_CONTENT_VERSION", version);
        extras.putString("EXTRA_TITLE", displayName);
        return createIntent(activity, contentId, null, null, extras, TransitionType.FADE);
    }

    /**
     * @return The intent that opens a version of a content in the presenter of the name.
     */
    public static Intent newIntent(final Activity activity, final String contentId, final int version, final String displayName,
                                   final String presenterName) {
        // putExtra returns the same intent, so the presenter name is added to the one built above.
        return createIntent(activity, contentId, version, displayName).putExtra(EXTRA_PRESENTER, presenterName);
    }

    @Override
    protected void setComponent(final PurpleActivityComponent component) {
        component.inject(this);
    }

    /**
     * Filled by injection through setComponent; getPresenter searches its presenters.
     */
    public PresenterManager presenterManager;

    /**
     * Cached by getPresenter after the first successful lookup.
     */
    private StorytellingContentPresenter presenter;
    /**
     * Null until showContent runs, whether from a preview or from the presenter's showIssues.
     */
    private IssueInfo issueInfo;
    private final PresenterHolder<IssuesView, IssuesPresenter> issues = new PresenterHolder<>();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_presenter);
        final String contentId = getIntent().getStringExtra(EXTRA_CONTENT_ID);
        // Returning here leaves the holder uninitialised, which is why the lifecycle methods below
        // check isManagerPreview again.
        if (isManagerPreview()) {
            showContent(createPreviewIssue(contentId));
            return;
        }
        final KioskContext kioskContext = KioskContext.of(this);
        issues.init(this, savedInstanceState, () -> new IssuesPresenter(contentId, getIntent().getIntExtra("EXTRA_CONTENT_VERSION", 0),
                PresenterMode.KIOSK, kioskContext.getKioskManager(), kioskContext.getActionUrlManager()));
        // Once attached, the presenter reports through showLoading, hideLoading, showIssues and
        // showEmpty.
        issues.attachView(this);
    }

    /**
     * @return Whether the content is a preview from the publishing backend: a package id, in no catalogue, where others give an issue key
     * (publication/issue) that the issues presenter looks up.
     */
    private boolean isManagerPreview() {
        // Example: a preview with id "pkg42" has no slash and is opened directly; a preview with
        // "paper/2024-01" is looked up like any issue.
        return getIntent().getBooleanExtra("EXTRA_PREVIEW_CONTENT", false) && !getIntent().getStringExtra(EXTRA_CONTENT_ID).contains("/");
    }

    /**
     * @return The issue of a preview package: its id, version and name.
     */
    private IssueInfo createPreviewIssue(final String packageId) {
        final Issue issue = new Issue();
        issue.setId(packageId);
        issue.setVersion(getIntent().getIntExtra("EXTRA_CONTENT_VERSION", 0));
        issue.setName(getIntent().getStringExtra("EXTRA_TITLE"));
        // An empty category, since a preview package belongs to no catalogue.
        issue.setCategory(new KioskCategory());
        return issue;
    }

    @Override
    public void showIssues(final List<IssueInfo> issueList) {
        // Only the first issue found is shown; others are ignored.
        showContent(issueList.get(0));
    }

    @Override
    public void showLoading() {
        findViewById(R.id.presenter_loading).setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        findViewById(R.id.presenter_loading).setVisibility(View.GONE);
    }

    /**
     * The menu's current issue: the issue's screen again, above it nothing.
     */
    @Override
    public void presentCurrentIssue() {
        // Pops every back stack entry, the bottom one included; the issue's screen was added
        // without the back stack, so it stays.
        getSupportFragmentManager().popBackStack(null, android.support.v4.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public void showEmpty() {
        log.warn("Content {} is not in the kiosk", getIntent().getStringExtra(EXTRA_CONTENT_ID));
        // Nothing to show, so the reader closes and the user returns to the previous screen.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isManagerPreview()) {
            issues.resume();
        }
    }

    @Override
    protected void onPause() {
        if (!isManagerPreview()) {
            issues.pause();
        }
        // The presenter is paused before the activity's own pause runs.
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        if (!isManagerPreview()) {
            issues.saveState(outState);
        }
    }

    private void showContent(final IssueInfo issue) {
        issueInfo = issue;
        // After a recreation the fragment manager restores the screen itself, so adding it again
        // would stack a second copy; issueInfo is still updated either way.
        if (getSupportFragmentManager().findFragmentById(R.id.presenter_container) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.presenter_container, getPresenter().getComponent().getStorytellingFactory().createIssuePresenter(issue))
                    .commit();
        }
    }

    /**
     * @return The presenter named in the intent, the kiosk's if none is.
     */
    private StorytellingContentPresenter getPresenter() {
        if (presenter == null) {
            // Without the extra, the kiosk presenter is chosen by its class's simple name,
            // "KioskContentPresenter".
            final String name = getIntent().hasExtra(EXTRA_PRESENTER) ? getIntent().getStringExtra(EXTRA_PRESENTER)
                    : KioskContentPresenter.class.getSimpleName();
            // The loop does not stop at a match, so when several presenters share the name the
            // last one is kept; with no match the field stays null and the next call searches
            // again.
            for (final Presenter candidate : presenterManager.getPresenters()) {
                if (candidate instanceof StorytellingContentPresenter && name.equals(candidate.getPresenterName())) {
                    presenter = (StorytellingContentPresenter) candidate;
                }
            }
        }
        return presenter;
    }

    public StorytellingComponent getStorytellingComponent() {
        return getPresenter().getComponent();
    }

    /**
     * @return The issue the reader shows, once it is looked up.
     */
    public IssueInfo getIssueInfo() {
        return issueInfo;
    }

    @Override
    protected void onDestroy() {
        // The view is detached before the presenter is released.
        if (!isManagerPreview()) {
            issues.detachView();
            issues.release(this);
        }
        super.onDestroy();
    }
}
