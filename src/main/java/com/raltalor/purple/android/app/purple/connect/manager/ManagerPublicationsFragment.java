/*
 * Shows a manager's accounts in a spinner and the publications of the chosen account in a list,
 * loading both from the backend API on an io thread and applying the results on the main thread.
 * onFirstActivityCreated fills the adapters from saved state or starts the accounts request, and
 * onActivityCreated reattaches adapters that already hold data and installs the spinner listener.
 * That listener starts a publications request whenever the reported position differs from
 * spinnerSelection. The lists and adapters are fields that outlive the view, view references are
 * cleared in onViewDestroyed, and the callbacks that touch views check getView() first. Both
 * requests are disposed in onDestroy, and the lists and spinner position go into the saved state.
 */
package com.raltalor.purple.android.app.purple.connect.manager;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.raltalor.purple.android.app.ActionBarDelegate;
import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.app.purple.PurpleActivityComponent;
import com.raltalor.purple.android.app.purple.PurpleAppBaseFragment;
import com.raltalor.purple.android.app.purple.connect.manager.model.Account;
import com.raltalor.purple.android.app.purple.connect.manager.model.Publication;
import com.raltalor.purple.android.commons.LoggingObserver;
import com.raltalor.purple.android.commons.adapter.BaseArrayAdapter;
import com.raltalor.purple.android.commons.preferences.Preferences;
import com.raltalor.purple.android.commons.view.ViewUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ManagerPublicationsFragment extends PurpleAppBaseFragment {

    private static final Logger LOG = LoggerFactory.getLogger(ManagerPublicationsFragment.class);

    /*
     * member variables to handle view lifecycle and values that survive it
     */
    private TextView emailText;
    private ListView publicationList;
    private View emptyView;
    private Spinner accountSpinner;
    private ProgressBar progressBar;

    /**
     * Read from the arguments in onCreate and sent with every backend request.
     */
    private String sessionId;
    /**
     * Null means not yet loaded or restored, and the code tests that null to decide whether to
     * request accounts and whether to attach the spinner adapter.
     */
    private List<Account> accounts;
    private AccountAdapter accountAdapter;
    /**
     * Null until a publications load ends or a saved list is restored, and onActivityCreated only
     * attaches the list adapter when it is set.
     */
    private List<Publication> publications;
    private PublicationAdapter publicationAdapter;
    private Account selectedAccount;

    /**
     * The accounts request and the latest publications request, dropped when the fragment is
     * destroyed.
     */
    private Disposable accountsLoad = Disposables.disposed();
    private Disposable publicationsLoad = Disposables.disposed();

    /**
     * Position whose publications were last requested. The listener compares each reported
     * position against it, so a repeated report of the same position, such as the restored one,
     * starts no request.
     */
    private int spinnerSelection;

    /**
     * This factory should be used to create a new {@link ManagerPublicationsFragment} as it handles all parameter
     * passing.
     *
     * @param sessionId The manager session id
     * @return The new {@link ManagerPublicationsFragment}
     */
    public static ManagerPublicationsFragment newInstance(final String sessionId) {
        Bundle bundle = new Bundle();
        // The key must match the one onCreate reads back.
        bundle.putString("manager_session_id", sessionId);
        ManagerPublicationsFragment fragment = new ManagerPublicationsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Filled by appComponent.inject in performInjection, and used by both requests below.
     */
    ManagerBackendAPI backendApi;

    Preferences prefs;

    @Override
    public void performInjection(PurpleActivityComponent appComponent) {
        appComponent.inject(this);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        // Requires the arguments set by newInstance. Without them getArguments returns null and
        // this line throws.
        sessionId = arguments.getString("manager_session_id");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_purple_manager_publications, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        emailText = ViewUtils.findView(view, R.id.txt_user_email);
        publicationList = ViewUtils.findView(view, R.id.list_publications);
        emptyView = ViewUtils.findView(view, R.id.emptyElement);
        // setEmptyView shows the empty view at once, because the list has no adapter yet. Hiding
        // it on the next line keeps it out of sight during the first load, and the list sets its
        // visibility again whenever an adapter is attached.
        publicationList.setEmptyView(emptyView);
        emptyView.setVisibility(View.GONE);
        accountSpinner = ViewUtils.findView(view, R.id.spinner_accounts);
        progressBar = ViewUtils.findView(view, R.id.progress_list_loading);

    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Accounts loaded or restored before this view existed are put back on the new spinner.
        if (accounts != null) {
            accountSpinner.setAdapter(accountAdapter);

            if (savedInstanceState != null) {
                // The saved position is used only when there are accounts to select from.
                spinnerSelection = savedInstanceState.getInt("state_spinner_selection");
                // The listener set below compares against spinnerSelection, so reporting this same
                // restored position reloads nothing.
                accountSpinner.setSelection(spinnerSelection);
            }
        }

        if (publications != null) {
            publicationList.setAdapter(publicationAdapter);
        }

        accountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View selectedItemView, final int position,
                                       final long id) {
                // Example: with spinnerSelection at 1, picking position 1 again does nothing,
                // while picking 2 cancels any running publications request and starts one for the
                // account at position 2.
                if (spinnerSelection != position) {
                    // TODO: what if position doesn't met what the adapter is currently showing?
                    final Account account = (Account) parent.getItemAtPosition(position);
                    String accountId = account.getId();

                    // Hidden again when the load below ends.
                    progressBar.setVisibility(View.VISIBLE);

                    // Results are observed on the main thread because they change the adapter and
                    // views. The request of an account chosen before is dropped, so its answer
                    // cannot replace this account's publications.
                    publicationsLoad.dispose();
                    publicationsLoad = backendApi.getPublicationsForAccount(sessionId, accountId)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeWith(new LoggingObserver<List<Publication>>() {
                                @Override
                                public void onNext(List publications) {
                                    // onNext only changes the adapter and the publications list,
                                    // never a view, so it needs no getView() check.
                                    showPublications(publications);
                                }

                                @Override
                                public void onComplete() {
                                    // The adapter is attached only after the load ends; until then
                                    // the list keeps its previous adapter or none. A view destroyed
                                    // meanwhile gets it in onActivityCreated when it is made again.
                                    if (getView() != null) {
                                        progressBar.setVisibility(View.GONE);
                                        publicationList.setAdapter(publicationAdapter);
                                    }
                                }

                                @Override
                                public void onError(Throwable error) {
                                    LOG.error("Could not load publications: {}", error.getMessage(), error);
                                    // Leaves the previous publications in the adapter and
                                    // spinnerSelection already advanced, so picking the same
                                    // account again does not retry.
                                    showLoadError();
                                }

                                private void showPublications(List<Publication> loadedPublications) {
                                    publicationAdapter.clear();
                                    // Keeps its own copy of the loaded list, which is what
                                    // onSaveInstanceState stores.
                                    publications = new ArrayList<>(loadedPublications);
                                    publicationAdapter.addAll(publications);
                                }
                            });

                    // Recorded right after the request starts, so a second report of this
                    // position, which fails the check above, does not start it again.
                    selectedAccount = account;
                    spinnerSelection = position;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void onFirstActivityCreated(final Bundle savedInstanceState) {
        super.onFirstActivityCreated(savedInstanceState);
        // Shows an empty string when no email is stored under manager_email.
        emailText.setText(prefs.getString("manager_email", ""));

        // Both adapters are made only here and kept in fields, so a recreated view reuses them
        // with their items.
        accountAdapter = new AccountAdapter(getActivity());
        publicationAdapter = new PublicationAdapter(getActivity());

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("state_accounts")) {
                // Keys match the ones written in onSaveInstanceState. The restored list both fills
                // the adapter and marks the accounts as loaded, which skips the request below.
                accounts = savedInstanceState.getParcelableArrayList("state_accounts");
                accountAdapter.addAll(accounts);
            }

            if (savedInstanceState.containsKey("state_publications")) {
                publications = savedInstanceState.getParcelableArrayList("state_publications");
                publicationAdapter.addAll(publications);
            }
        }

        if (accounts == null) {
            // Hidden again by onComplete or by showLoadError.
            progressBar.setVisibility(View.VISIBLE);

            accountsLoad = backendApi.getAccounts(sessionId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new LoggingObserver<List<Account>>() {
                        @Override
                        public void onNext(final List accounts) {
                            showAccounts(accounts);
                        }

                        @Override
                        public void onComplete() {
                            if (getView() != null) {
                                progressBar.setVisibility(View.GONE);
                                // Attaching the adapter makes the spinner select and report a
                                // first position, which the listener turns into the first
                                // publications request.
                                accountSpinner.setAdapter(accountAdapter);
                            }
                        }

                        @Override
                        public void onError(Throwable error) {
                            LOG.error("Could not load accounts: {}", error.getMessage(), error);
                            showLoadError();
                        }

                        private void showAccounts(List<Account> accountsList) {
                            accountAdapter.clear();

                            // Orders accounts by name, ignoring case; for example "beta" and
                            // "Alpha" become "Alpha", "beta".
                            Collections.sort(accountsList, (first, second) ->
                                    first.getName().compareToIgnoreCase(second.getName()));

                            // The sorted copy is both what the spinner shows and what is saved in
                            // state.
                            accounts = new ArrayList<>(accountsList);
                            accountAdapter.addAll(accounts);
                        }
                    });
        }

        // While the spinner holds no items this is AdapterView.INVALID_POSITION (-1). The first
        // position reported after the accounts arrive, such as 0, then differs and loads its
        // publications.
        spinnerSelection = accountSpinner.getSelectedItemPosition();
    }

    @Override
    protected void saveState(Bundle outState) {

    }

    @Override
    protected void onViewDestroyed() {
        // Drops the references to the old view. A callback that runs later finds getView() null
        // and leaves the views alone, while its data still reaches the adapters.
        emailText = null;
        publicationList = null;
        emptyView = null;
        accountSpinner = null;
        progressBar = null;
    }

    @Override
    public void onDestroy() {
        // Requests are dropped only here, not when the view goes, so a load that ends between
        // views still fills the adapters for the next view.
        accountsLoad.dispose();
        publicationsLoad.dispose();
        super.onDestroy();
    }

    /**
     * A failed load hides the progress bar and says so.
     */
    private void showLoadError() {
        // Without a view the error is only logged by the caller.
        if (getView() != null) {
            progressBar.setVisibility(View.GONE);
            Toast.makeText(getActivity(), R.string.manager_connect_load_error_android, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        if (accounts != null) {
            // putParcelableArrayList takes an ArrayList, so the list is copied into one.
            outState.putParcelableArrayList("state_accounts", new ArrayList<Account>(accounts));
        }

        if (publications != null) {
            outState.putParcelableArrayList("state_publications", new ArrayList<Publication>(publications));
        }

        // Always written, but onActivityCreated reads it back only when accounts were restored.
        outState.putInt("state_spinner_selection", spinnerSelection);
    }

    @Override
    public ActionBarDelegate.ActionBarConfig getActionBarConfig() {
        return null;
    }

    /**
     * Rows are inflated from list_item_publication, and each holds a PublicationHolder that
     * BaseArrayAdapter binds to a Publication.
     */
    private static class PublicationAdapter extends BaseArrayAdapter<Publication> {

        PublicationAdapter(final Context context) {
            super(context);
        }

        @Override
        protected View createView(final int position, final ViewGroup parent) {
            return inflater.inflate(R.layout.list_item_publication, parent, false);
        }

        @Override
        protected BaseArrayAdapter.ViewHolder<Publication> createViewHolder(final View container, final int viewType) {
            return new PublicationHolder(container);
        }

        private static class PublicationHolder extends BaseArrayAdapter.ViewHolder<Publication> {

            private final TextView publicationName;

            private final TextView issuesText;

            private final ImageButton viewIssuesButton;

            protected PublicationHolder(final View container) {
                super(container);

                publicationName = ViewUtils.findView(container, R.id.txt_publication_name);
                issuesText = ViewUtils.findView(container, R.id.txt_publication_issues);
                viewIssuesButton = ViewUtils.findView(container, R.id.btn_view_issues);
            }

            @Override
            public void bind(final Publication publication, final int position) {
                // change bg-color based on position
                if (position % 2 == 0) {
                    itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.gray_80));
                } else {
                    itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.white));
                }

                publicationName.setText(publication.getName());
                issuesText.setText(publication.getIssuesText());
                // The click casts the row's context to PurpleManagerConnectActivity, so this list
                // must be shown in that activity. The static holder has no reference to the
                // fragment's sessionId, so it takes the session id from that activity's
                // preferences and then shows IssuesFragment for this publication.
                viewIssuesButton.setOnClickListener(v -> {
                            String sessionId = ((PurpleManagerConnectActivity) itemView.getContext()).preferences
                                    .getString("manager_session_id", "");
                            ((PurpleManagerConnectActivity) itemView.getContext())
                                    .replaceFragment(IssuesFragment.newInstance(sessionId, publication.getId(), publication.getName()),
                                            true);
                        }
                );
            }
        }
    }

    /**
     * The closed spinner uses simple_spinner_item and the open list uses
     * simple_spinner_dropdown_item. Both layouts carry android.R.id.text1, so AccountHolder binds
     * either one.
     */
    private static class AccountAdapter extends BaseArrayAdapter<Account> {

        AccountAdapter(final Context context) {
            super(context);
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        }

        @Override
        protected View createView(final int position, final ViewGroup parent) {
            return inflater.inflate(android.R.layout.simple_spinner_item, parent, false);
        }

        @Override
        public View getDropDownView(final int position, View convertView, final ViewGroup parent) {
            // A new drop-down row and holder are made only when no recycled view is passed in. A
            // recycled row keeps its holder in the tag and is only rebound.
            if (convertView == null) {
                convertView = createDropDownView(position, parent);
                convertView.setTag(createDropDownHolder(convertView, position));
            }

            bindDropDownView(position, convertView);

            return convertView;
        }

        private View createDropDownView(final int position, final ViewGroup parent) {
            return inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
        }

        protected ViewHolder<Account> createDropDownHolder(final View container, final int position) {
            return new AccountHolder(container);
        }

        protected final void bindDropDownView(final int position, final View view) {
            final Object tag = view.getTag();

            // A view whose tag is not a ViewHolder is returned as it is, without binding.
            if (tag instanceof ViewHolder) {
                //noinspection unchecked
                final ViewHolder<Account> holder = (ViewHolder<Account>) tag;

                final Account item = getItem(position);

                holder.bind(item, position);
            }
        }

        @Override
        protected BaseArrayAdapter.ViewHolder<Account> createViewHolder(final View container, final int viewType) {
            return new AccountHolder(container);
        }

        private static class AccountHolder extends BaseArrayAdapter.ViewHolder<Account> {

            private final TextView accountName;

            protected AccountHolder(View container) {
                super(container);
                accountName = ViewUtils.findView(container, android.R.id.text1);
            }

            @Override
            public void bind(Account account, int position) {
                accountName.setText(account.getName());
            }
        }
    }
}
