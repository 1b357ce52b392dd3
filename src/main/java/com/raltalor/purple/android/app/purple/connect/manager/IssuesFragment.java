/*
 * Lists the issues of one publication for a manager session and lets each row open either that
 * issue's versions or its workspace versions. The session id, publication id and publication name
 * come from the arguments, and onFirstActivityCreated requests the issues off the main thread into
 * IssuesAdapter. The request lives until onDestroy rather than only as long as the view, so
 * callbacks that touch widgets first check getView. The loaded list is kept in issues for
 * onActivityCreated and the saved instance state. Row buttons call back into the fragment, which
 * swaps in the next screen through the host PurpleManagerConnectActivity.
 */
package com.raltalor.purple.android.app.purple.connect.manager;

import android.content.Context;
import android.os.Bundle;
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
import com.raltalor.purple.android.app.purple.PurpleActivityComponent;
import com.raltalor.purple.android.app.purple.PurpleAppBaseFragment;
import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.app.purple.connect.manager.model.Issue;
import com.raltalor.purple.android.commons.LoggingObserver;
import com.raltalor.purple.android.commons.adapter.BaseArrayAdapter;
import com.raltalor.purple.android.commons.preferences.Preferences;
import com.raltalor.purple.android.commons.view.ViewUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IssuesFragment extends PurpleAppBaseFragment {

    private static final Logger logger = LoggerFactory.getLogger(IssuesFragment.class);

    private static final String EXTRA_MANAGER_SESSION_ID = "manager_session_id";

    private static final String EXTRA_MANAGER_PUBLICATION_ID = "manager_publication_id";

    private static final String EXTRA_MANAGER_PUBLICATION_NAME = "manager_publication_name";

    private static final String STATE_ISSUES = "state_issues";

    /**
     * Both fields are filled by component.inject in performInjection before they are used.
     */
    Preferences preferences;

    ManagerBackendAPI backendApi;

    private TextView emailText;

    private ListView issueList;

    private IssuesAdapter adapter;

    private View emptyView;

    private ProgressBar loadingIndicator;

    private String sessionId;

    private String publicationId;

    private String publicationName;

    /**
     * Null until a load delivers or saved state restores a list; otherwise it is a copy of what
     * the adapter holds.
     */
    private List<Issue> issues;

    private TextView titleText;

    /**
     * The issues request, dropped when the fragment is destroyed.
     */
    private Disposable issuesLoad = Disposables.disposed();

    public IssuesFragment() {
    }

    /**
     * Puts the three values into the arguments bundle so onCreate can read them back after
     * recreation. onCreate reads getArguments without a null check, so the fragment must be built
     * here.
     */
    public static IssuesFragment newInstance(final String sessionId, final String publicationId, final String publicationName) {
        Bundle args = new Bundle();
        args.putString(EXTRA_MANAGER_SESSION_ID, sessionId);
        args.putString(EXTRA_MANAGER_PUBLICATION_ID, publicationId);
        args.putString(EXTRA_MANAGER_PUBLICATION_NAME, publicationName);

        IssuesFragment fragment = new IssuesFragment();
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
        publicationId = args.getString(EXTRA_MANAGER_PUBLICATION_ID);
        publicationName = args.getString(EXTRA_MANAGER_PUBLICATION_NAME);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_purple_manager_issues, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        emailText = ViewUtils.findView(view, R.id.txt_user_email);
        titleText = ViewUtils.findView(view, R.id.txt_issues_title);
        issueList = ViewUtils.findView(view, R.id.list_issues);
        emptyView = ViewUtils.findView(view, R.id.emptyElement);
        // setEmptyView shows the empty view at once because no adapter is set yet; hiding it right
        // after keeps it away during loading.
        issueList.setEmptyView(emptyView);
        emptyView.setVisibility(View.GONE);
        loadingIndicator = ViewUtils.findView(view, R.id.progress_list_loading);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Set on each activity creation because the title view belongs to the newly inflated
        // layout.
        titleText.setText(getString(R.string.manager_connect_issues_title_android, publicationName));

        // With issues already loaded or restored, a recreated list view gets the filled adapter
        // back here straight away.
        if (issues != null) {
            issueList.setAdapter(adapter);
        }
    }

    @Override
    public void onFirstActivityCreated(final Bundle savedInstanceState) {
        super.onFirstActivityCreated(savedInstanceState);

        // Shows the email LoginFragment stored under "manager_email", or an empty string when none
        // was stored.
        emailText.setText(preferences.getString("manager_email", ""));
        adapter = new IssuesAdapter(getActivity(), this);

        // Restored issues fill the adapter first; the request below still runs and replaces them
        // in onNext.
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_ISSUES)) {
            issues = savedInstanceState.getParcelableArrayList(STATE_ISSUES);
            adapter.addAll(issues);
        }
        loadingIndicator.setVisibility(View.VISIBLE);

        // Fetched on io and delivered on the main thread. The disposable is kept in issuesLoad so
        // onDestroy can stop it.
        issuesLoad = backendApi.getIssues(sessionId, publicationId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new LoggingObserver<List<Issue>>() {
                    @Override
                    public void onError(final Throwable e) {
                        // The indicator goes and a message says so; no adapter is attached.
                        logger.error("Could not load issues: {}", e.getMessage(), e);
                        // The request can outlive the view, so the widgets may already be null; in
                        // that case the failure is only logged.
                        if (getView() != null) {
                            loadingIndicator.setVisibility(View.GONE);
                            Toast.makeText(getActivity(), R.string.manager_connect_load_error_android, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onComplete() {
                        // Attaching only after completion keeps the empty view hidden while
                        // loading. A view destroyed meanwhile (the fragment on the back stack)
                        // gets the issues in onActivityCreated when it is made again.
                        if (getView() != null) {
                            loadingIndicator.setVisibility(View.GONE);
                            issueList.setAdapter(adapter);
                        }
                    }

                    @Override
                    public void onNext(final List<Issue> loadedIssues) {
                        // Needs no view check, because it only changes the adapter and the issues
                        // list, and both outlive the view.
                        updateIssues(loadedIssues);
                    }

                    private void updateIssues(final List<Issue> loadedIssues) {
                        // Clearing first makes a second emission replace the rows rather than
                        // append to them; the copy is what onSaveInstanceState later writes.
                        adapter.clear();
                        issues = new ArrayList<>(loadedIssues);
                        adapter.addAll(issues);
                    }
                });
    }

    @Override
    protected void saveState(final Bundle outState) {

    }

    /**
     * Only the widget references are dropped. The load and the adapter stay, so a result arriving
     * now still reaches issues for the next view.
     */
    @Override
    protected void onViewDestroyed() {
        emailText = null;
        titleText = null;
        issueList = null;
        emptyView = null;
        loadingIndicator = null;
    }

    @Override
    public void onDestroy() {
        // Dispose comes before super so no callback is delivered once the fragment is being
        // destroyed.
        issuesLoad.dispose();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        if (issues != null) {
            // putParcelableArrayList needs an ArrayList, hence the copy. No key is written if
            // nothing was loaded.
            outState.putParcelableArrayList(STATE_ISSUES, new ArrayList<>(issues));
        }
    }

    @Override
    public ActionBarConfig getActionBarConfig() {
        return null;
    }

    /**
     * A static nested class that holds the fragment explicitly so its holders can call the
     * fragment's private open methods.
     */
    private static class IssuesAdapter extends BaseArrayAdapter<Issue> {

        private final IssuesFragment fragment;

        IssuesAdapter(Context context, IssuesFragment fragment) {
            super(context);
            this.fragment = fragment;
        }

        @Override
        protected View createView(int itemViewType, ViewGroup parent) {
            return inflater.inflate(R.layout.list_item_issue, parent, false);
        }

        @Override
        protected ViewHolder<Issue> createViewHolder(final View view, final int viewType) {
            return new IssueViewHolder(view, this.fragment);
        }

        private static class IssueViewHolder extends ViewHolder<Issue> {

            private final ImageView activeIcon;

            private final TextView titleText;

            private final ImageButton versionsButton;

            private final ImageButton workspaceButton;

            private final IssuesFragment fragment;

            protected IssueViewHolder(final View itemView, IssuesFragment fragment) {
                super(itemView);
                this.fragment = fragment;
                titleText = ViewUtils.findView(itemView, R.id.txt_issue_versions);
                activeIcon = ViewUtils.findView(itemView, R.id.img_is_issue_active);
                versionsButton = ViewUtils.findView(itemView, R.id.btn_view_versions);
                workspaceButton = ViewUtils.findView(itemView, R.id.btn_open_workspace);
            }

            @Override
            public void bind(final Issue item, final int position) {
                // Rows alternate in colour by position: 0 gets gray_80, 1 white, 2 gray_80 again.
                if (position % 2 == 0) {
                    itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.gray_80));
                } else {
                    itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.white));
                }

                titleText.setText(item.getName());

                // Both branches set the icon, so a reused row never keeps the check mark of an
                // earlier active issue.
                if (item.isActive()) {
                    activeIcon.setImageResource(R.drawable.ic_action_checked);
                } else {
                    activeIcon.setImageDrawable(null);
                }
                // Replaced on each bind, so a reused row opens the versions of its current issue.
                versionsButton.setOnClickListener(v -> fragment.openIssueVersions(item));

                // The workspace button gets its image and click handler only when the issue has a
                // workspace; a reused row loses those of its previous issue.
                if (item.hasWorkspace()) {
                    workspaceButton.setImageResource(R.drawable.btn_open_workspace);
                    workspaceButton.setOnClickListener(v -> fragment.openWorkspace(item));
                } else {
                    workspaceButton.setImageDrawable(null);
                    workspaceButton.setOnClickListener(null);
                }
            }
        }

    }

    /**
     * Casts the host activity, so this works only inside PurpleManagerConnectActivity. The session
     * id and chosen issue go to the versions screen.
     */
    private void openIssueVersions(final Issue issue) {
        ((PurpleManagerConnectActivity) getActivity()).replaceFragment(IssueVersionsFragment.newInstance(sessionId, issue), true);
    }

    /**
     * Same path as openIssueVersions, but opens the workspace versions screen; rows set this
     * listener only for issues that have a workspace.
     */
    private void openWorkspace(final Issue issue) {
        ((PurpleManagerConnectActivity) getActivity()).replaceFragment(WorkspaceVersionsFragment.newInstance(sessionId, issue), true);
    }

}
