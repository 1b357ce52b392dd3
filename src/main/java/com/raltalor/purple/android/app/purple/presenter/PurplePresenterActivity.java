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
import com.raltalor.purple.android.kiosk.purple.model.SlashKeys;
import com.raltalor.purple.android.kiosk.purple.model.entities.IssueInfo;
import com.raltalor.purple.android.presenter.Presenter;
import com.raltalor.purple.android.presenter.PresenterManager;
import com.raltalor.purple.android.presenter.storytelling.StorytellingComponent;
import com.raltalor.purple.android.presenter.storytelling.StorytellingContentPresenter;
import com.raltalor.purple.android.presenter.storytelling.kiosk.KioskContentPresenter;

import io.reactivex.disposables.Disposable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The reader: it looks the content up in the kiosk and shows the screen that the presenter named
 * in its intent (the kiosk's, by default) creates for it.
 */
public class PurplePresenterActivity extends PurpleBaseActivity {

    private static final Logger log = LoggerFactory.getLogger(PurplePresenterActivity.class);

    /** The name of the presenter that shows the content. */
    public static final String EXTRA_PRESENTER = "EXTRA_PRESENTER";

    public static final String EXTRA_CONTENT_ID = "EXTRA_CONTENT_ID";
    public static final String EXTRA_ARTICLE_ID = "EXTRA_ARTICLE_ID";
    public static final String EXTRA_ANCHOR_ID = "EXTRA_ANCHOR_ID";
    public static final String EXTRA_TRANSITION = "EXTRA_TRANSITION";

    public static Intent createIntent(final Context context, final String contentId, final Integer articleId,
                                      final String anchorId, final Bundle extras, final TransitionType transitionType) {
        final Intent intent = new Intent(context, PurplePresenterActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.putExtra(EXTRA_CONTENT_ID, contentId);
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
        return createIntent(activity, contentId, version, displayName).putExtra("EXTRA_PRESENTER_NAME", presenterName);
    }

    @Override
    protected void setComponent(final PurpleActivityComponent component) {
        component.inject(this);
    }

    public PresenterManager presenterManager;

    private StorytellingContentPresenter presenter;
    private IssueInfo issueInfo;
    private Disposable lookup;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_presenter);
        final String contentId = getIntent().getStringExtra(EXTRA_CONTENT_ID);
        lookup = KioskContext.of(this).getKioskManager().getIssueInfo(SlashKeys.getSuffixAfterSlash(contentId))
                .firstElement()
                .subscribe(this::showContent, error -> log.warn("Could not open content {}", contentId, error), () -> {
                    log.warn("Content {} is not in the kiosk", contentId);
                    finish();
                });
    }

    private void showContent(final IssueInfo issue) {
        issueInfo = issue;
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
            final String name = getIntent().hasExtra(EXTRA_PRESENTER) ? getIntent().getStringExtra(EXTRA_PRESENTER)
                    : KioskContentPresenter.class.getSimpleName();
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
        lookup.dispose();
        super.onDestroy();
    }
}
