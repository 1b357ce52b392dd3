/*
 * Lists the workspace versions of one issue and opens a chosen version, or the current one, in the
 * presenter after downloading it. onFirstActivityCreated requests the issue workspace, reverses
 * the versions and shows them. When there are none, it starts downloading the current version at
 * once and sets popBackOnDone. downloadVersion turns the kiosk preview answer into the first issue
 * of the first category, builds a ContentPackage from that issue's contents and shows
 * DownloadProgressDialogFragment. onDialogResult then opens PurplePresenterActivity, or pops this
 * fragment on failure or cancel when popBackOnDone is set. Running requests are kept in loads and
 * cleared with the view.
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.common.base.Preconditions;
import com.raltalor.purple.android.app.ActionBarDelegate;
import com.raltalor.purple.android.app.purple.AppContext;
import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.app.purple.PurpleActivityComponent;
import com.raltalor.purple.android.app.purple.PurpleAppBaseFragment;
import com.raltalor.purple.android.app.purple.connect.DownloadProgressDialogFragment;
import com.raltalor.purple.android.app.purple.connect.manager.model.Issue;
import com.raltalor.purple.android.app.purple.connect.manager.model.WorkspaceVersion;
import com.raltalor.purple.android.app.purple.presenter.PurplePresenterActivity;
import com.raltalor.purple.android.commons.ActionBarConfigProvider;
import com.raltalor.purple.android.commons.LoggingObserver;
import com.raltalor.purple.android.commons.adapter.BaseArrayAdapter;
import com.raltalor.purple.android.commons.preferences.Preferences;
import com.raltalor.purple.android.commons.view.ViewUtils;
import com.raltalor.purple.android.content.ContentPackage;
import com.raltalor.purple.android.content.ContentPackageState;
import com.raltalor.purple.android.content.PackageContent;
import com.raltalor.purple.android.kiosk.purple.model.KioskDtoMapper;
import com.raltalor.purple.android.kiosk.purple.model.entities.IssueContent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WorkspaceVersionsFragment extends PurpleAppBaseFragment implements ActionBarConfigProvider {

    private static final Logger LOG = LoggerFactory.getLogger(WorkspaceVersionsFragment.class);
    /*
     * member variables to handle view lifecycle and values that survive it
     */
    private TextView emailText;
    private TextView titleText;
    private ListView versionList;
    private ProgressBar progressBar;

    /**
     * Shown only once the workspace request returns at least one version.
     */
    private View currentVersionContainer;
    private ImageButton currentVersionButton;

    private String sessionId;
    private Issue issue;
    private WorkspaceVersionAdapter versionAdapter;
    /**
     * Null until the workspace request succeeds or a saved list is restored, and onActivityCreated
     * only attaches the adapter when it is set.
     */
    private List<WorkspaceVersion> versions;
    /**
     * True only when the current version was opened because the list was empty. The fragment then
     * pops itself after the presenter starts, or after the download or its request fails or the
     * download is cancelled. The current-version button clears it so the list stays.
     */
    private boolean popBackOnDone;

    /**
     * The requests still running, dropped with the view: the fragment is leaving.
     */
    private final CompositeDisposable loads = new CompositeDisposable();

    /**
     * This factory should be used to create a new {@link WorkspaceVersionsFragment} as it handles all parameter
     * passing.
     *
     * @param sessionId The manager session id
     * @param issue     The issue for which the workspace versions should be fetched
     * @return The new {@link WorkspaceVersionsFragment}
     */
    public static WorkspaceVersionsFragment newInstance(final String sessionId, final Issue issue) {
        Bundle bundle = new Bundle();
        // Keys must match the ones onCreate reads back.
        bundle.putString("manager_session_id", sessionId);
        bundle.putParcelable("manager_issue", issue);
        WorkspaceVersionsFragment fragment = new WorkspaceVersionsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The injected fields are filled by appComponent.inject in performInjection before any request
     * uses them.
     */
    ManagerBackendAPI backendApi;

    ManagerPreviewKioskAPI kioskApi;

    Preferences prefs;

    AppContext appContext;

    @Override
    public void performInjection(PurpleActivityComponent appComponent) {
        appComponent.inject(this);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        sessionId = arguments.getString("manager_session_id");
        // Requires the arguments set by newInstance. Without them getArguments returns null and
        // this method throws.
        issue = arguments.getParcelable("manager_issue");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_purple_manager_workspace_versions, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        emailText = ViewUtils.findView(view, R.id.txt_user_email);
        titleText = ViewUtils.findView(view, R.id.txt_issue_workspace_title);
        currentVersionContainer = ViewUtils.findView(view, R.id.container_workspace_current_version);
        currentVersionButton = ViewUtils.findView(view, R.id.btn_view_workspace_current_version);
        versionList = ViewUtils.findView(view, R.id.list_workspace);
        progressBar = ViewUtils.findView(view, R.id.progress_list_loading);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Set on every new view because it depends only on the issue from the arguments.
        titleText.setText(getString(R.string.manager_connect_workspace_versions_title_android, issue.getName()));

        if (versions != null) {
            versionList.setAdapter(versionAdapter);
        }
    }

    @Override
    public void onFirstActivityCreated(final Bundle savedInstanceState) {
        super.onFirstActivityCreated(savedInstanceState);
        emailText.setText(prefs.getString("manager_email", ""));

        // The adapter gets this fragment so its rows can call the private downloadVersion.
        versionAdapter = new WorkspaceVersionAdapter(getActivity(), this);

        // Restored versions fill the adapter at once, but the request below is started in any case
        // and its result replaces them.
        if (savedInstanceState != null && savedInstanceState.containsKey("state_workspace")) {
            versions = savedInstanceState.getParcelableArrayList("state_workspace");
            versionAdapter.addAll(versions);
        }

        // The current-version button stays hidden and the progress bar stays shown until the
        // request decides between showing the list and downloading.
        currentVersionContainer.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        // Each workspace the API emits is flattened into its versions, and toList gathers them
        // into one list. If the source emits no versions, the list is empty and the download
        // branch below runs.
        loads.add(backendApi.getIssueWorkspace(sessionId, issue.getId())
                .subscribeOn(Schedulers.io())
                .flatMap(workspaceVersions -> Observable.fromIterable(workspaceVersions.getVersions()))
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<List<WorkspaceVersion>>() {
                    @Override
                    public void onSuccess(List workspaceVersions) {
                        setVersions(workspaceVersions);
                    }

                    @Override
                    public void onError(Throwable error) {
                        LOG.error("Could not load issue workspace: {}", error.getMessage(), error);
                        // No getView() check is needed: loads is cleared when the view is
                        // destroyed, so this callback cannot run without views.
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(getActivity(), R.string.manager_connect_load_error_android, Toast.LENGTH_LONG).show();
                    }

                    private void setVersions(List<WorkspaceVersion> workspaceVersions) {
                        versionAdapter.clear();

                        // only reverse if there are actually items
                        if (!workspaceVersions.isEmpty()) {
                            // Reverses the order the backend gave, for example [v1, v2, v3] is
                            // shown as v3, v2, v1.
                            Collections.reverse(workspaceVersions);
                        }

                        versions = new ArrayList<>(workspaceVersions);
                        versionAdapter.addAll(versions);

                        // if there are versions, show the list, otherwise download the current version
                        if (!versions.isEmpty()) {
                            progressBar.setVisibility(View.GONE);
                            currentVersionContainer.setVisibility(View.VISIBLE);
                            versionList.setAdapter(versionAdapter);
                        } else {
                            // The progress bar stays visible here, since the download dialog
                            // follows.
                            popBackOnDone = true;
                            loadLatestVersion();
                        }
                    }
                }));

        // Opening the current version by hand clears popBackOnDone, so a failure or cancel leaves
        // the user on this list.
        currentVersionButton.setOnClickListener(v -> {
            popBackOnDone = false;
            loadLatestVersion();
        });
    }

    @Override
    protected void saveState(Bundle outState) {
    }

    @Override
    protected void onViewDestroyed() {
        // clear rather than dispose leaves the composite usable, so downloads added later are
        // still tracked.
        loads.clear();
        emailText = null;
        titleText = null;
        currentVersionContainer = null;
        currentVersionButton = null;
        versionList = null;
        progressBar = null;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        if (versions != null) {
            // putParcelableArrayList takes an ArrayList, so the list is copied into one.
            outState.putParcelableArrayList("state_workspace", new ArrayList<WorkspaceVersion>(versions));
        }
    }

    @Override
    public void onDialogResult(final DialogFragment dialog, final int resultCode) {
        // Results that arrive while the fragment is not resumed, or from any other dialog, are
        // ignored.
        if (isResumed() && dialog instanceof DownloadProgressDialogFragment) {
            if (resultCode == Activity.RESULT_OK) {
                final Bundle arguments = dialog.getArguments();

                final ContentPackageState state = ((DownloadProgressDialogFragment) dialog).getContentPackageState();
                // A dialog that ends OK but reports DOWNLOAD_FAILED opens nothing. It only pops
                // the fragment if the fragment was opened for the current version.
                if (ContentPackageState.DOWNLOAD_FAILED.equals(state)) {
                    if (popBackOnDone) {
                        getFragmentManager().popBackStack();
                    }
                } else {
                    // The package is read back from the dialog's arguments under
                    // download_content_package, and checkNotNull throws if it is absent.
                    final ContentPackage contentPackage = Preconditions.checkNotNull((ContentPackage) arguments.getParcelable("download_content_package"));

                    openPresenter(contentPackage.getId(), contentPackage.getVersion(), contentPackage.getDisplayName());
                }
            }
            // Result codes other than OK and CANCELED do nothing.
            if (resultCode == Activity.RESULT_CANCELED && popBackOnDone) {
                getFragmentManager().popBackStack();
            }
        }
    }

    @Override
    public ActionBarDelegate.ActionBarConfig getActionBarConfig() {
        return null;
    }

    private void downloadVersion(final WorkspaceVersion version) {
        // A null version requests the preview with an empty version name, which is how
        // loadLatestVersion asks for the current version.
        loads.add((version != null
                ? kioskApi.getKioskPreviewWorkspace(sessionId, issue.getId(), version.getName())
                : kioskApi.getKioskPreviewWorkspace(sessionId, issue.getId(), ""))
                .subscribeOn(Schedulers.io())
                .flatMap(KioskDtoMapper::toKioskModel)
                .flatMap(kiosk -> Observable.fromIterable(kiosk.getCategories()))
                .take(1)
                .doOnNext(publication -> {
                    for (final com.raltalor.purple.android.kiosk.purple.model.entities.Issue issue : publication.getIssues()) {
                        issue.setCategory(publication);
                    }
                })
                .flatMap(publication -> Observable.fromIterable(publication.getIssues()))
                .take(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new LoggingObserver<com.raltalor.purple.android.kiosk.purple.model.entities.Issue>() {
                    @Override
                    public void onNext(com.raltalor.purple.android.kiosk.purple.model.entities.Issue issue) {
                        // If the kiosk has no category, or the category has no issue, onNext never
                        // runs and no dialog appears.
                        addContentPackage(issue);
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(Throwable error) {
                        LOG.error("Could not download the workspace version: {}", error.getMessage(), error);
                        // Opened only to load the current version, the fragment leaves as after a
                        // failed download.
                        if (popBackOnDone) {
                            getFragmentManager().popBackStack();
                        }
                    }

                    private void addContentPackage(final com.raltalor.purple.android.kiosk.purple.model.entities.Issue issue) {
                        // The issue's id and version become the package id and version, and every
                        // content file carries the same version.
                        String id = issue.getId();
                        int revision = issue.getVersion();

                        ContentPackage.Builder builder = ContentPackage.builder()
                                .setPackageId(id)
                                .setVersion(revision)
                                .setDisplayName(issue.getDisplayName());

                        for (final IssueContent issueContent : issue.getContents()) {
                            // Each content URL goes through the app context's buildContentUri,
                            // while the path is kept as the issue gives it.
                            Uri.Builder destinationUri = appContext.buildContentUri(issueContent.getUrl());
                            String path = issueContent.getFileName();
                            PackageContent content = PackageContent.builder()
                                    .setFileName(path)
                                    .setUri(destinationUri.toString())
                                    .setVersion(revision)
                                    .setExpectedSize(-1L)
                                    .build();

                            builder.addPackageContent(content);
                        }
                        // The dialog's outcome comes back through onDialogResult, which opens the
                        // presenter or pops this fragment.
                        DownloadProgressDialogFragment.newInstance(builder.build(), id, true)
                                .show(getChildFragmentManager(), DownloadProgressDialogFragment.TAG);
                    }
                }));
    }

    private void loadLatestVersion() {
        downloadVersion(null);
    }

    private void openPresenter(String packageId, int version, String packageName) {
        // The presenter is started with the package's id, version and name and with
        // EXTRA_PREVIEW_CONTENT set to true.
        final Intent presenterIntent = PurplePresenterActivity.newIntent(getActivity(), packageId, version, packageName, "WorkspacePresenter");
        presenterIntent.putExtra("EXTRA_PREVIEW_CONTENT", true);

        startActivity(presenterIntent);

        // Popped only after startActivity, so the presenter is already starting when this fragment
        // leaves.
        if (popBackOnDone) {
            getFragmentManager().popBackStack();
        }
    }

    private static class WorkspaceVersionAdapter extends BaseArrayAdapter<WorkspaceVersion> {

        /**
         * Passed down to every holder so a row's button can start downloadVersion for its version.
         */
        private final WorkspaceVersionsFragment parentFragment;

        WorkspaceVersionAdapter(final Context context, final WorkspaceVersionsFragment parentFragment) {
            super(context);
            this.parentFragment = parentFragment;
        }

        @Override
        protected View createView(final int position, final ViewGroup parent) {
            return inflater.inflate(R.layout.list_item_workspace_version, parent, false);
        }

        @Override
        protected BaseArrayAdapter.ViewHolder<WorkspaceVersion> createViewHolder(final View container, final int viewType) {
            return new WorkspaceVersionHolder(container, parentFragment);
        }

        private static class WorkspaceVersionHolder extends BaseArrayAdapter.ViewHolder<WorkspaceVersion> {

            private final WorkspaceVersionsFragment parentFragment;

            private final TextView versionName;

            private final TextView versionDate;

            private final ImageButton viewVersionButton;

            protected WorkspaceVersionHolder(final View container, final WorkspaceVersionsFragment parentFragment) {
                super(container);
                this.parentFragment = parentFragment;

                versionName = ViewUtils.findView(container, R.id.txt_workspace_version_name);
                versionDate = ViewUtils.findView(container, R.id.txt_workspace_version_date);
                viewVersionButton = ViewUtils.findView(container, R.id.btn_view_workspace_version);
            }

            @Override
            public void bind(final WorkspaceVersion version, final int position) {
                // change bg-color based on position
                if (position % 2 == 0) {
                    itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.white));
                } else {
                    itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.gray_80));
                }

                versionName.setText(version.getName());

                // dates formatted as dd.MM.yyyy
                SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy", Locale.GERMAN);
                String formattedDate = formatter.format(new Date(version.getTimestamp()));
                versionDate.setText(formattedDate);

                // Downloads this row's version and leaves popBackOnDone as it is.
                viewVersionButton.setOnClickListener(v -> parentFragment.downloadVersion(version));
            }
        }
    }
}
