/*
 * Lists the versions of one issue for a manager session and opens a chosen version in the
 * presenter, downloading it first when needed. The session id and issue come in as fragment
 * arguments. onFirstActivityCreated fetches the version list off the main thread into
 * VersionsAdapter, and each row's view button calls downloadVersion. downloadVersion turns the
 * version into a kiosk issue and then either opens the preview at once or shows a download dialog;
 * that dialog's OK result comes back through onDialogResult, which opens the preview. Both
 * requests are held in loads, which is cleared when the view goes, and the loaded list survives
 * recreation through the saved instance state.
 */
package com.raltalor.purple.android.app.purple.connect.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.raltalor.purple.android.app.ActionBarDelegate.ActionBarConfig;
import com.raltalor.purple.android.app.purple.AppContext;
import com.raltalor.purple.android.app.purple.PurpleActivityComponent;
import com.raltalor.purple.android.app.purple.PurpleAppBaseFragment;
import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.app.purple.connect.DownloadProgressDialogFragment;
import com.raltalor.purple.android.app.purple.connect.manager.model.Issue;
import com.raltalor.purple.android.app.purple.connect.manager.model.IssueVersion;
import com.raltalor.purple.android.app.purple.presenter.PurplePresenterActivity;
import com.raltalor.purple.android.commons.ActionBarConfigProvider;
import com.raltalor.purple.android.commons.LoggingObserver;
import com.raltalor.purple.android.commons.adapter.BaseArrayAdapter;
import com.raltalor.purple.android.commons.preferences.Preferences;
import com.raltalor.purple.android.commons.view.ViewUtils;
import com.raltalor.purple.android.content.ContentManager;
import com.raltalor.purple.android.content.ContentPackage;
import com.raltalor.purple.android.content.ContentPackageState;
import com.raltalor.purple.android.content.PackageContent;
import com.raltalor.purple.android.kiosk.purple.model.KioskDtoMapper;
import com.raltalor.purple.android.kiosk.purple.model.entities.IssueContent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IssueVersionsFragment extends PurpleAppBaseFragment implements ActionBarConfigProvider {

    private static final Logger logger = LoggerFactory.getLogger(IssueVersionsFragment.class);

    private static final String EXTRA_MANAGER_SESSION_ID = "manager_session_id";

    private static final String EXTRA_ISSUE = "manager_issue";

    private static final String STATE_VERSIONS = "state_versions";

    /**
     * States in which the package is treated as not ready to show. handleIssue opens the preview
     * directly only for a state outside this set. EnumSet.contains returns false for null, so a
     * null state from the content manager counts as ready.
     */
    private static final EnumSet<ContentPackageState> unavailableStates = EnumSet.of(ContentPackageState.UNAVAILABLE,
            ContentPackageState.INCOMPLETE, ContentPackageState.DOWNLOAD_QUEUED, ContentPackageState.DOWNLOAD_IN_PROGRESS,
            ContentPackageState.DOWNLOAD_POST_PROCESSING, ContentPackageState.DOWNLOAD_FAILED, ContentPackageState.DOWNLOAD_CANCELLED);

    /**
     * These four fields and contentManager are filled by component.inject in performInjection and
     * are read only after that has run.
     */
    Preferences preferences;

    ManagerBackendAPI backendApi;

    ManagerPreviewKioskAPI previewKioskApi;

    AppContext appContext;

    ContentManager contentManager;

    private TextView emailText;

    private ListView versionList;

    private VersionsAdapter adapter;

    private View emptyView;

    private ProgressBar loadingIndicator;

    private String sessionId;

    /**
     * The manager issue taken from the arguments. Its id selects the versions to load, and its
     * name is used in the title and as the display name of previewed or downloaded packages.
     */
    private Issue issue;

    /**
     * Null until a load delivers or saved state restores a list. It always holds a copy of the
     * last list put into the adapter, so a non-null value means the adapter has items to show.
     */
    private List<IssueVersion> versions;

    private TextView titleText;

    /**
     * The requests still running, dropped with the view: the fragment is leaving.
     */
    private final CompositeDisposable loads = new CompositeDisposable();

    public IssueVersionsFragment() {
    }

    /**
     * Puts the session id and issue into the arguments bundle so onCreate can read them back, also
     * when the system recreates the fragment. The fragment must be built this way, because
     * onCreate reads getArguments without a null check.
     */
    public static IssueVersionsFragment newInstance(final String sessionId, final Issue issue) {
        Bundle args = new Bundle();
        args.putString(EXTRA_MANAGER_SESSION_ID, sessionId);
        args.putParcelable(EXTRA_ISSUE, issue);

        IssueVersionsFragment fragment = new IssueVersionsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void performInjection(final PurpleActivityComponent component) {
        component.inject(this);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        sessionId = args.getString(EXTRA_MANAGER_SESSION_ID);
        issue = args.getParcelable(EXTRA_ISSUE);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_purple_manager_issue_versions, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        emailText = ViewUtils.findView(view, R.id.txt_user_email);
        titleText = ViewUtils.findView(view, R.id.txt_issue_versions_title);
        versionList = ViewUtils.findView(view, R.id.list_versions);
        emptyView = ViewUtils.findView(view, R.id.emptyElement);
        // setEmptyView shows the empty view at once because no adapter is set yet, which counts as
        // empty. Hiding it right after keeps it off screen until setAdapter checks again after
        // loading.
        versionList.setEmptyView(emptyView);
        emptyView.setVisibility(View.GONE);
        loadingIndicator = ViewUtils.findView(view, R.id.progress_list_loading);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Set on each activity creation because the title view belongs to the newly inflated
        // layout.
        titleText.setText(getString(R.string.manager_connect_versions_title_android, issue.getName()));

        // A non-null versions means the adapter already holds items, so a recreated list view gets
        // them back here instead of waiting for a load to complete.
        if (versions != null) {
            versionList.setAdapter(adapter);
        }
    }

    @Override
    public void onFirstActivityCreated(final Bundle savedInstanceState) {
        super.onFirstActivityCreated(savedInstanceState);

        // The email that LoginFragment stored under "manager_email"; this shows an empty string
        // when none was stored.
        emailText.setText(preferences.getString("manager_email", ""));
        // The adapter is created only here and gets this fragment so its rows can call
        // downloadVersion.
        adapter = new VersionsAdapter(getActivity(), this);

        // Restored versions are put into the adapter first; the fresh request below still runs and
        // replaces them in onNext.
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_VERSIONS)) {
            versions = savedInstanceState.getParcelableArrayList(STATE_VERSIONS);
            adapter.addAll(versions);
        }
        loadingIndicator.setVisibility(View.VISIBLE);

        // The request runs on the io scheduler and is delivered on the main thread so the
        // callbacks may touch views. Keeping its disposable in loads lets onViewDestroyed stop
        // delivery before the widgets are nulled.
        loads.add(backendApi.getIssueVersions(sessionId, issue.getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new LoggingObserver<List<IssueVersion>>() {

                    @Override
                    public void onNext(final List<IssueVersion> loadedVersions) {
                        updateVersions(loadedVersions);
                    }

                    // Clearing first makes a second emission replace the rows rather than append
                    // to them. The copy keeps versions independent of the emitted list for
                    // onSaveInstanceState.
                    private void updateVersions(final List<IssueVersion> loadedVersions) {
                        adapter.clear();
                        versions = new ArrayList<>(loadedVersions);
                        adapter.addAll(versions);
                    }

                    @Override
                    public void onComplete() {
                        // Attaching the adapter only after completion lets the empty view appear
                        // just when the loaded list has no items.
                        loadingIndicator.setVisibility(View.GONE);
                        versionList.setAdapter(adapter);
                    }

                    @Override
                    public void onError(final Throwable e) {
                        // The indicator goes and a message says so; no adapter is attached.
                        logger.error("Could not load versions: {}", e.getMessage(), e);
                        loadingIndicator.setVisibility(View.GONE);
                        Toast.makeText(getActivity(), R.string.manager_connect_load_error_android, Toast.LENGTH_LONG).show();
                    }
                }));
    }

    @Override
    protected void saveState(final Bundle outState) {
    }

    @Override
    protected void onViewDestroyed() {
        // clear disposes the version load and any downloadVersion lookup still running, so none of
        // their callbacks reach the views nulled below. Unlike dispose, clear leaves the container
        // usable for later adds.
        loads.clear();
        emailText = null;
        titleText = null;
        versionList = null;
        emptyView = null;
        loadingIndicator = null;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        if (versions != null) {
            outState.putParcelableArrayList(STATE_VERSIONS, new ArrayList<>(versions));
        }
    }

    @Override
    public ActionBarConfig getActionBarConfig() {
        return null;
    }

    /**
     * Builds the presenter intent for a package id, version and display name, flags it as preview
     * content, and starts it from this fragment.
     */
    private void openPreview(final String packageId, final int version, final String displayName) {
        Intent intent = PurplePresenterActivity.createIntent(getActivity(), packageId, version, displayName);
        intent.putExtra("EXTRA_PREVIEW_CONTENT", true);
        startActivity(intent);
    }

    /**
     * Acts only while resumed. A download dialog ending with RESULT_OK has its package read from
     * its arguments under "download_content_package", and that package's id, version and display
     * name open the preview. A message dialog is dismissed on OK. Any other dialog or result code
     * does nothing.
     */
    @Override
    public void onDialogResult(DialogFragment dialog, int resultCode) {
        if (isResumed()) {
            if (dialog instanceof DownloadProgressDialogFragment) {
                if (resultCode == Activity.RESULT_OK) {
                    final ContentPackage contentPackage = dialog.getArguments().getParcelable("download_content_package");
                    final String packageId = contentPackage.getId();
                    final String displayName = contentPackage.getDisplayName();
                    openPreview(packageId, contentPackage.getVersion(), displayName);
                }
            }
            if (dialog instanceof MessageDialogFragment) {
                if (resultCode == Activity.RESULT_OK) {
                    dialog.dismiss();
                }
            }
        }
    }

    /**
     * A static nested class that keeps an explicit fragment reference and passes it to each
     * holder. This is what lets a row's button reach the fragment's private downloadVersion.
     */
    private static class VersionsAdapter extends BaseArrayAdapter<IssueVersion> {

        private final IssueVersionsFragment fragment;

        VersionsAdapter(Context context, IssueVersionsFragment fragment) {
            super(context);
            this.fragment = fragment;
        }

        @Override
        protected View createView(int itemViewType, ViewGroup parent) {
            return inflater.inflate(R.layout.list_item_version, parent, false);
        }

        @Override
        protected ViewHolder<IssueVersion> createViewHolder(final View view, final int viewType) {
            return new VersionViewHolder(view, this.fragment);
        }

        private static class VersionViewHolder extends ViewHolder<IssueVersion> {

            private final TextView versionNumberText;

            private final TextView dateText;

            private final ImageView releasedIcon;

            private final ImageView reviewIcon;

            private final ImageButton viewButton;

            private final IssueVersionsFragment fragment;

            protected VersionViewHolder(final View itemView, IssueVersionsFragment fragment) {
                super(itemView);
                this.fragment = fragment;
                versionNumberText = ViewUtils.findView(itemView, R.id.txt_version_number);
                dateText = ViewUtils.findView(itemView, R.id.txt_version_date);
                releasedIcon = ViewUtils.findView(itemView, R.id.img_is_version_published_release);
                reviewIcon = ViewUtils.findView(itemView, R.id.img_is_version_published_review);
                viewButton = ViewUtils.findView(itemView, R.id.btn_view_version);
            }

            @Override
            public void bind(final IssueVersion item, final int position) {
                // Rows alternate in colour by position: 0 gets gray_80, 1 white, 2 gray_80 again.
                if (position % 2 == 0) {
                    itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.gray_80));
                } else {
                    itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.white));
                }

                versionNumberText.setText(String.valueOf(item.getVersion()));
                // Formats the date as day, month and four-digit year, separated by dots and with
                // leading zeros. A new formatter is made on each bind.
                SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy", Locale.GERMAN);
                dateText.setText(formatter.format(item.getDate()));

                // Both icons are cleared first, because a reused row may still show the check
                // marks of the version it held before.
                releasedIcon.setImageDrawable(null);
                reviewIcon.setImageDrawable(null);
                if (item.isPublishedRelease()) {
                    releasedIcon.setImageResource(R.drawable.ic_action_checked);
                }
                if (item.isPublishedReview()) {
                    reviewIcon.setImageResource(R.drawable.ic_action_checked);
                }

                // Each bind replaces the listener, so a reused row downloads its current item
                // rather than an earlier one.
                viewButton.setOnClickListener(v -> fragment.downloadVersion(item));
            }
        }

    }

    /**
     * Resolves a version into one kiosk issue, then previews or downloads it. The preview kiosk is
     * fetched on io, mapped to the kiosk model and flattened into its categories. If there is no
     * category, or the chosen one has no issues, the stream completes without onNext, and no
     * dialog or preview follows. Errors are only logged. The lookup joins loads, so it is dropped
     * with the view.
     */
    private void downloadVersion(final IssueVersion item) {
        // Only the first publication and its first issue of the preview are used.
        loads.add(previewKioskApi.getKioskPreviewIssueVersion(sessionId, item.getId())
                .subscribeOn(Schedulers.io())
                .flatMap(KioskDtoMapper::toKioskModel)
                .flatMap(kiosk -> Observable.fromIterable(kiosk.getCategories()))
                .take(1)
                .doOnNext(publication -> {
                    // Links every issue of the chosen publication back to it as its category, not
                    // only the one that the second take(1) keeps.
                    for (com.raltalor.purple.android.kiosk.purple.model.entities.Issue kioskIssue : publication.getIssues()) {
                        kioskIssue.setCategory(publication);
                    }
                })
                .flatMap(publication -> Observable.fromIterable(publication.getIssues()))
                .take(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new LoggingObserver<com.raltalor.purple.android.kiosk.purple.model.entities.Issue>() {
                    // Nothing happens at the end; the work is done in onNext, which runs at most
                    // once because of take(1).
                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(final Throwable e) {
                        logger.error("Could not download the issue version: {}", e.getMessage(), e);
                    }

                    @Override
                    public void onNext(final com.raltalor.purple.android.kiosk.purple.model.entities.Issue issue) {
                        handleIssue(issue);
                    }

                    // Runs on the main thread. It decides between an information dialog, an
                    // immediate preview, and a download dialog.
                    private void handleIssue(final com.raltalor.purple.android.kiosk.purple.model.entities.Issue kioskIssue) {

                        // An issue with no contents gets a message dialog and no package; the
                        // dialog's OK result is dismissed in onDialogResult.
                        if (kioskIssue.getContents().isEmpty()) {
                            MessageDialogFragment.newInstance(getString(R.string.manager_connect_presenter_empty_content_headline_android),
                                    getString(R.string.manager_connect_presenter_empty_content_issue_android))
                                    .show(getChildFragmentManager(), MessageDialogFragment.TAG);
                        } else {
                            String issueId = kioskIssue.getId();
                            // The state is looked up by the kiosk issue id together with the
                            // manager version number, so each version of an issue is tracked
                            // separately.
                            ContentPackageState packageState = contentManager.getPackageState(issueId, item.getVersion());
                            // The preview opens at once only when both conditions hold. A version
                            // not published as release always goes through the download dialog,
                            // whatever its local state.
                            if (!unavailableStates.contains(packageState) && item.isPublishedRelease()) {
                                // issue here is the fragment's manager issue field, since onNext's
                                // parameter is not in scope inside handleIssue; its name becomes
                                // the display name.
                                openPreview(issueId, item.getVersion(), issue.getName());
                            } else {
                                // The package id is the kiosk issue id, which is the same key the
                                // state lookup above used.
                                ContentPackage.Builder builder = ContentPackage.builder()
                                        .setPackageId(issueId)
                                        .setDisplayName(issue.getName())
                                        .setVersion(item.getVersion());
                                // One PackageContent for each kiosk content entry, each tagged
                                // with the selected version, so the package and all its files
                                // carry one version number. Each URL is turned into a URI through
                                // appContext.
                                for (IssueContent content : kioskIssue.getContents()) {
                                    Uri.Builder uriBuilder = appContext.buildContentUri(content.getUrl());
                                    builder.addPackageContent(PackageContent.builder().setFileName(content.getFileName()).setUri(uriBuilder.toString()).setVersion(item.getVersion()).setExpectedSize(-1L).build());
                                }
                                // Shown as a child fragment. When it ends with RESULT_OK,
                                // onDialogResult reads this package back and opens the preview.
                                DownloadProgressDialogFragment.newInstance(builder.build(), issueId, true)
                                        .show(getChildFragmentManager(), DownloadProgressDialogFragment.TAG);
                            }
                        }
                    }
                }));
    }

}
