package com.raltalor.purple.android.presenter.storytelling;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.app.purple.presenter.PurplePresenterActivity;
import com.raltalor.purple.android.commons.presenter.Presenter;
import com.raltalor.purple.android.kiosk.purple.model.TocStyle;
import com.raltalor.purple.android.kiosk.purple.model.entities.IssueInfo;

import java.util.Map;

/**
 * The reader's screen of one content: its arguments name the content; it shows a progress bar
 * until the content fragment is added to its container.
 *
 * @param <V> The type of the view.
 * @param <T> The type of the presenter.
 */
public abstract class StorytellingPresenter<V, T extends Presenter<V>> extends BaseViewPresenter<V, T> {

    protected StorytellingComponent injector;

    protected IssueInfo issueInfo;
    protected String contentId;
    protected String contentName;
    protected int contentVersion;
    protected String contentAlias;
    protected TocStyle tocStyle;
    protected boolean tocPageLabelsEnabled;

    @Override
    protected void bindContext(final Context context) {
        onContextAttached(context);
    }

    /**
     * Reads the content's arguments and takes the component and the issue of the reader it is
     * attached to.
     */
    protected void onContextAttached(final Context context) {
        final Bundle args = getArguments();
        contentId = args.getString("ARG_CONTENT_ID");
        contentName = args.getString("ARG_CONTENT_NAME");
        contentVersion = args.getInt("ARG_CONTENT_VERSION");
        contentAlias = args.getString("ARG_CONTENT_ALIAS");
        tocStyle = TocStyle.values()[args.getInt("ARG_TOC_STYLE")];
        tocPageLabelsEnabled = args.getBoolean("ARG_TOC_PAGE_LABELS_ENABLED");
        final PurplePresenterActivity reader = (PurplePresenterActivity) context;
        injector = reader.getStorytellingComponent();
        issueInfo = reader.getIssueInfo();
    }

    @Override
    protected void initialize(final Context context) {
        // the context is bound before (bindContext)
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_storytelling, container, false);
    }

    @Override
    protected void onViewReady(final View view, final Bundle savedInstanceState) {
        setupView(view, savedInstanceState);
    }

    protected void setupView(final View view, final Bundle savedInstanceState) {
    }

    @Override
    protected void onViewDestroyed() {
        releaseView();
    }

    protected void releaseView() {
    }

    @Override
    protected void saveState(final Bundle bundle) {
        // the arguments hold all the screen needs again
    }

    /**
     * @return The parameters for sharing the content.
     */
    public abstract Map<String, String> getShareParams();
}
