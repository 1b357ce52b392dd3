/*
 * Hosts the storytelling reader for one kiosk issue. The injector fills the dependency fields in
 * onContextAttached, and the fragment then waits for the load presenter to push a ContentBundle
 * into loadContent. That step adds a factory-built child into container_fragment, posts a
 * ContentOpenedEvent and hides the progress bar. On stop, the child's reading state goes back
 * through the presenter for storage, unless the activity runs in preview mode. Share parameters
 * are the child's parameters plus a name template.
 */
package com.raltalor.purple.android.presenter.storytelling.kiosk;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ProgressBar;

import com.raltalor.purple.android.app.ActionBarDelegate;
import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.commons.bundle.ContentBundle;
import com.raltalor.purple.android.commons.presenter.Presenter;
import com.raltalor.purple.android.commons.view.ViewUtils;
import com.raltalor.purple.android.kiosk.purple.model.entities.IssueInfo;
import com.raltalor.purple.android.kiosk.purple.model.entities.TocSettings;
import com.raltalor.purple.android.presenter.storytelling.StorytellingFactory;
import com.raltalor.purple.android.presenter.storytelling.StorytellingFragment;
import com.raltalor.purple.android.presenter.storytelling.StorytellingPresenter;
import com.raltalor.purple.android.presenter.storytelling.tracking.event.content.ContentOpenedEvent;
import com.raltalor.purple.storytellingengine.android.StorytellingState;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Provider;

import de.psdev.asyncotto.EventBus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KioskContentFragment extends StorytellingPresenter implements KioskContentView {

    private static final Logger logger = LoggerFactory.getLogger(KioskContentFragment.class);

    /**
     * Null before setupView and after releaseView, so every use below checks for null first.
     */
    protected ProgressBar progressBar;

    /**
     * Holds the provider rather than an instance; getPresenter asks it again on each call.
     */
    Provider<KioskContentLoadPresenter> presenterProvider;

    EventBus eventBus;

    StorytellingFactory fragmentFactory;

    @Override
    public Presenter createPresenter() {
        // Whether this yields a fresh or shared presenter depends on the provider's scope.
        return getPresenter();
    }

    /**
     * Puts the issue and TOC settings into the arguments so they survive fragment recreation. The
     * TOC style is stored as its enum ordinal, so reordering that enum changes what saved
     * arguments mean. A publication without TOC settings puts none, so the reader takes the
     * first style without page labels.
     */
    public static KioskContentFragment newInstance(IssueInfo issueInfo, TocSettings tocSettings) {
        KioskContentFragment fragment = new KioskContentFragment();
        Bundle args = new Bundle();
        args.putString("ARG_CONTENT_ID", issueInfo.getId());
        args.putString("ARG_CONTENT_NAME", issueInfo.getName());
        args.putInt("ARG_CONTENT_VERSION", issueInfo.getVersion());
        args.putString("ARG_CONTENT_ALIAS", issueInfo.getAlias());
        if (tocSettings != null) {
            args.putInt("ARG_TOC_STYLE", tocSettings.getTocStyle().ordinal());
            args.putBoolean("ARG_TOC_PAGE_LABELS_ENABLED", tocSettings.isPageLabelsEnabled());
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onContextAttached(Context context) {
        super.onContextAttached(context);
        // Must run before anything reads presenterProvider, eventBus or fragmentFactory, which
        // stay null until this call.
        injector.inject(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has no visible effect if progressBar has not yet been found by setupView, because
        // showProgress skips a null bar.
        showProgress();
    }

    public KioskContentLoadPresenter getPresenter() {
        return presenterProvider.get();
    }

    @Override
    protected void setupView(View view, Bundle savedInstanceState) {
        super.setupView(view, savedInstanceState);
        // The layout is expected to contain progress_loading; the bar found here is what
        // showProgress and hideProgress toggle.
        progressBar = ViewUtils.findView(view, R.id.progress_loading);
        ViewUtils.tintProgressBar(progressBar, R.color.presenter_progress_color);
    }

    @Override
    public void onStop() {
        // The extra defaults to false, so state is saved unless the launching intent explicitly
        // marks this as a preview.
        boolean saveState = !getActivity().getIntent().getBooleanExtra("EXTRA_PREVIEW_CONTENT", false);

        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.container_fragment);
        // Before loadContent has added the child, the lookup returns null and nothing is saved.
        // This also covers a failed load.
        if (fragment instanceof StorytellingFragment && saveState) {
            StorytellingState state = ((StorytellingFragment) fragment).getState();
            ((KioskContentLoadPresenter) getPresenterInstance()).saveState(state);
        }
        // The state is read before super.onStop so the child is still in its started state.
        super.onStop();
    }

    @Override
    protected void releaseView() {
        super.releaseView();
        // Drops the view reference so later showProgress or hideProgress calls become no-ops.
        progressBar = null;
    }

    @Override
    public Map<String, String> getShareParams() {
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.container_fragment);
        Map<String, String> shareParams;
        if (fragment instanceof StorytellingFragment) {
            shareParams = ((StorytellingFragment) fragment).getShareParams();
        } else {
            shareParams = Collections.emptyMap();
        }
        // The extra slot in the capacity is for the SHARE_NAME key added below.
        Map<String, String> params = new HashMap<>(shareParams.size() + 1);
        params.putAll(shareParams);
        // Written after putAll, so it replaces any SHARE_NAME the child supplied; the placeholders
        // are passed on unchanged.
        params.put("SHARE_NAME", "{{PUBLICATION_NAME}} - {{CONTENT_NAME}}");
        return params;
    }

    @Override
    public void loadContent(ContentBundle contentBundle) {
        FragmentManager fm = getChildFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.container_fragment);
        // A child restored after recreation is kept, so the reader is not rebuilt and no second
        // ContentOpenedEvent is posted.
        if (fragment == null) {
            fragment = fragmentFactory.createFragment(issueInfo, contentName, contentVersion, contentId, contentBundle, false, tocStyle, tocPageLabelsEnabled);
            fm.beginTransaction()
                    .add(R.id.container_fragment, fragment)
                    .commit();
            eventBus.post(new ContentOpenedEvent(issueInfo, contentId));
        }
        // Runs whether or not a child was added, so a repeated load still clears the spinner.
        hideProgress();
    }

    @Override
    public void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void showError() {
        View view = getView();
        // An error that arrives after the view is gone shows nothing.
        if (view != null) {
            // The bar stays until the user taps OK, which finishes the whole activity rather than
            // just dismissing.
            Snackbar.make(view, R.string.storytelling_error_message, Snackbar.LENGTH_INDEFINITE)
                    .setActionTextColor(Color.WHITE)
                    .setAction(android.R.string.ok, action -> getActivity().finish())
                    .show();
        }
    }

    @Override
    public ActionBarDelegate.ActionBarConfig getActionBarConfig() {
        return null;
    }
}
