/*
 * Fragment that lists kiosk issues through KioskFragmentViewModel, which supplies the issue list,
 * a loading flag and the filter row. A publication id from the arguments selects that publication.
 * An issue id from the arguments shows that issue's name and download controls once the issue
 * appears in the list. Download state is kept current by listeners on the kiosk's DownloadManager,
 * and the RxJava subscriptions and listeners live only as long as the view. A tap on a row opens
 * the issue through the kiosk's action url handler.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltalor.purple.android.app.ActionBarDelegate;
import com.raltalor.purple.android.app.purple.PurpleActivityComponent;
import com.raltalor.purple.android.app.purple.PurpleAppBaseFragment;
import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.kiosk.purple.model.SlashKeys;
import com.raltalor.purple.android.content.ContentManagerListenerAdapter;
import com.raltalor.purple.android.content.ContentPackage;
import com.raltalor.purple.android.kiosk.DownloadManager;
import com.raltalor.purple.android.kiosk.IssueState;
import com.raltalor.purple.android.kiosk.IssueStateListener;
import com.raltalor.purple.android.kiosk.KioskContext;
import com.raltalor.purple.android.kiosk.purple.detail.IssueDetailRequest;
import com.raltalor.purple.android.kiosk.purple.model.entities.Issue;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

/**
 * The catalogue of the kiosk: its publications, one publication, or the details of an issue. It
 * lists the issues of the view model's publication filter; a tap opens an issue as the kiosk decides.
 */
public class CatalogScreen extends PurpleAppBaseFragment {

    /**
     * Cleared in onDestroyView, so each subscription ends with the view rather than with the
     * fragment.
     */
    private final CompositeDisposable viewDisposables = new CompositeDisposable();

    public static final String ARG_PUBLICATION_ID = "publicationId";
    public static final String ARG_ISSUE_ID = "issueId";

    private KioskFragmentViewModel viewModel;

    /**
     * Holds at most one runnable, because showDetail registers only when the list is empty.
     * Running it unregisters both download listeners.
     */
    private final List<Runnable> downloadListeners = new ArrayList<>();

    /**
     * Always sets an arguments bundle, so the other factories can put into getArguments() without
     * a null check.
     */
    public static CatalogScreen create() {
        final CatalogScreen screen = new CatalogScreen();
        screen.setArguments(new Bundle());
        return screen;
    }

    public static CatalogScreen create(final String publicationId) {
        final CatalogScreen screen = create();
        screen.getArguments().putString(ARG_PUBLICATION_ID, publicationId);
        return screen;
    }

    /**
     * Stores the issue's publication id and its own id. onViewCreated selects that publication and
     * shows the issue's detail once it is listed.
     */
    public static CatalogScreen create(final IssueDetailRequest request) {
        final CatalogScreen screen = create(request.getIssue().getPublicationId());
        screen.getArguments().putString(ARG_ISSUE_ID, request.getIssue().getId());
        return screen;
    }

    @Override
    protected void performInjection(final PurpleActivityComponent component) {
        component.inject(this);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.screen_catalog, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view model is scoped to this fragment, and the publication is selected only when
        // there is no saved state. A re-created view therefore keeps the filter the view model
        // holds and does not reset to the argument's publication.
        viewModel = ViewModelProviders.of(this, getViewModelFactory()).get(KioskFragmentViewModel.class);
        final String publicationId = getArguments() != null ? getArguments().getString(ARG_PUBLICATION_ID) : null;
        if (publicationId != null && savedInstanceState == null) {
            viewModel.selectPublication(publicationId);
        }
        final IssueAdapter issues = new IssueAdapter();
        final KioskIssuesRecyclerView list = view.findViewById(R.id.list_issues);
        list.setLayoutManager(new LinearLayoutManager(view.getContext()));
        list.setAdapter(issues);
        final View loading = view.findViewById(R.id.kiosk_loading);
        final LinearLayout filters = view.findViewById(R.id.list_filters);
        final String issueId = getArguments() != null ? getArguments().getString(ARG_ISSUE_ID) : null;
        final TextView detail = view.findViewById(R.id.issue_detail);
        // Every emission replaces the adapter's list. If the asked-for issue is among the shown
        // issues, showDetail runs again on each emission; its listener guard keeps listeners from
        // piling up.
        viewDisposables.add(viewModel.issues()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(shown -> {
                    issues.setIssues(shown);
                    for (final Issue issue : shown) {
                        if (issue.getId().equals(issueId)) {
                            showDetail(detail, issue);
                        }
                    }
                }));
        // The loading view is visible only while the view model reports busy.
        viewDisposables.add(viewModel.kioskLoadingState()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(busy -> loading.setVisibility(busy ? View.VISIBLE : View.GONE)));
        // The filter row is rebuilt from scratch for each new selection.
        viewDisposables.add(viewModel.filterSelection()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(selection -> showFilters(filters, selection)));
    }

    /** The details of the issue the screen was asked for, and its download. */
    private void showDetail(final TextView detail, final Issue issue) {
        detail.setVisibility(View.VISIBLE);
        detail.setText(issue.getDisplayName());
        final View view = getView();
        // Reached only from the issues subscription, which is disposed with the view, so getView()
        // is expected to be non-null here.
        final DownloadManager downloads = KioskContext.of(view.getContext()).getIssueManager();
        view.findViewById(R.id.issue_download).setVisibility(View.VISIBLE);
        view.findViewById(R.id.issue_download_start).setOnClickListener(v -> downloads.downloadIssue(issue));
        view.findViewById(R.id.issue_download_cancel).setOnClickListener(v -> downloads.cancelDownload(issue));
        view.findViewById(R.id.issue_download_delete).setOnClickListener(v -> viewModel.deleteIssue(issue));
        // Shows the current state at once, with 0 percent, before any listener fires.
        showDownloadState(downloads.getIssueState(issue), 0);
        // Registers listeners only on the first call. Later calls for the same view reuse them,
        // and those listeners capture the issue from that first call.
        if (downloadListeners.isEmpty()) {
            final IssueStateListener states = (issueId, state) -> {
                if (issue.getId().equals(issueId)) {
                    showDownloadState(state, 0);
                }
            };
            final ContentManagerListenerAdapter progress = new ContentManagerListenerAdapter() {
                @Override
                public void onDownloadProgress(final ContentPackage contentPackage, final int percent, final long downloadedBytes, final long totalSize) {
                    // Progress events carry a content package id, not an issue id, so the issue id
                    // is compared with SlashKeys.getSuffixAfterSlash of the package id.
                    if (issue.getId().equals(SlashKeys.getSuffixAfterSlash(contentPackage.getId()))) {
                        // Progress is reported only during a download, so it is shown as
                        // DOWNLOADING with the event's percent.
                        showDownloadState(IssueState.DOWNLOADING, percent);
                    }
                }
            };
            downloads.addIssueStateListener(states);
            downloads.addContentManagerListener(progress);
            // Keeps the removal step so onDestroyView can unregister both listeners from the
            // DownloadManager. Until then they keep calling showDownloadState.
            downloadListeners.add(() -> {
                downloads.removeIssueStateListener(states);
                downloads.removeContentManagerListener(progress);
            });
        }
    }

    private void showDownloadState(final IssueState state, final int percent) {
        final View view = getView();
        // Listeners may fire when there is no view; nothing is updated then.
        if (view == null) {
            return;
        }
        // CURRENT and OUTDATED count as stored. Queued, downloading and post-processing count as
        // running, and any other state as not downloaded. For example, DOWNLOADING at 40 shows the
        // downloading text with 40 and enables only cancel. CURRENT enables only delete, and a
        // state in neither group enables only start.
        final boolean stored = state == IssueState.CURRENT || state == IssueState.OUTDATED;
        final boolean running = state == IssueState.DOWNLOAD_QUEUED || state == IssueState.DOWNLOADING || state == IssueState.POST_PROCESSING;
        ((TextView) view.findViewById(R.id.issue_download_state)).setText(stored ? getString(R.string.kiosk_issue_downloaded)
                : running ? getString(R.string.kiosk_issue_downloading, percent) : getString(R.string.kiosk_issue_not_downloaded));
        view.findViewById(R.id.issue_download_start).setEnabled(!stored && !running);
        view.findViewById(R.id.issue_download_cancel).setEnabled(running);
        view.findViewById(R.id.issue_download_delete).setEnabled(stored);
    }

    /**
     * Marks the selected filter by reference (==), so selection.getSelected() must be the same
     * object as the one in getFilters(). IssueFilter.Default is a Kotlin object, so it is a single
     * instance.
     */
    private void showFilters(final LinearLayout filters, final KioskFragmentViewModel.FilterSelection selection) {
        filters.removeAllViews();
        for (final IssueFilter filter : selection.getFilters()) {
            final TextView name = (TextView) LayoutInflater.from(filters.getContext()).inflate(R.layout.item_kiosk_filter, filters, false);
            // A ByPublication filter shows its publication's display name; any other filter, such
            // as Default, shows the "all" label.
            name.setText(filter instanceof IssueFilter.ByPublication
                    ? ((IssueFilter.ByPublication) filter).getPublication().displayName
                    : getString(R.string.kiosk_filter_all));
            name.setSelected(filter == selection.getSelected());
            name.setTextColor(ContextCompat.getColor(filters.getContext(), filter == selection.getSelected()
                    ? R.color.kiosk_filter_selected_text_color : R.color.kiosk_filter_text_color));
            // The tap only tells the view model. The row is redrawn when filterSelection emits the
            // new selection.
            name.setOnClickListener(v -> viewModel.selectFilter(filter));
            filters.addView(name);
        }
    }

    @Override
    public void onDestroyView() {
        // First unregisters the download listeners, then disposes the view subscriptions, before
        // the base class tears down the view.
        for (final Runnable removal : downloadListeners) {
            removal.run();
        }
        downloadListeners.clear();
        viewDisposables.clear();
        super.onDestroyView();
    }

    @Override
    protected void saveState(final Bundle bundle) {
        // the arguments hold the state
    }

    @Override
    protected void onViewDestroyed() {
        // nothing held
    }

    @Override
    public ActionBarDelegate.ActionBarConfig getActionBarConfig() {
        return null;
    }

    /** Opens the issue as the kiosk's action url for it does. */
    private void open(final Issue issue) {
        // KioskContext.of may give null here, and then the tap does nothing.
        final KioskContext kioskContext = KioskContext.of(getContext());
        if (kioskContext != null) {
            kioskContext.getActionUrlManager().handleActionUrl("purple://kiosk/issue/" + issue.getId() + "/open");
        }
    }

    /**
     * Copies each emitted list into its own list and redraws every row with notifyDataSetChanged.
     */
    private final class IssueAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final List<Issue> issues = new ArrayList<>();

        void setIssues(final List<Issue> issues) {
            this.issues.clear();
            this.issues.addAll(issues);
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass.
            // onBindViewHolder casts itemView to TextView, so the item layout's root must be a
            // TextView.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_kiosk_issue, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            final Issue issue = issues.get(position);
            ((TextView) holder.itemView).setText(issue.getCategory().getDisplayName() + ": " + issue.getDisplayName());
            holder.itemView.setOnClickListener(v -> open(issue));
        }

        @Override
        public int getItemCount() {
            return issues.size();
        }
    }
}
