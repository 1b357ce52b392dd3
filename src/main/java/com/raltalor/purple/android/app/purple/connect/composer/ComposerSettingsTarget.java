/*
 * Wires NSD discovery, the list adapter and the kiosk download into one flow. Discovery callbacks
 * arrive on NSD threads and go through runOnMainThread into the composers adapter. A row click
 * resolves the service, and openComposer then loads the kiosk on an IO thread and returns to the
 * main thread. download builds a ContentPackage and hands it to a child
 * DownloadProgressDialogFragment, whose result comes back in onDialogResult and starts the reader.
 * The adapter and the disposables are the shared state: both are set up with the view and dropped
 * in onViewDestroyed, and the main-thread code checks the adapter before using it.
 */
package com.raltalor.purple.android.app.purple.connect.composer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.raltalor.purple.android.app.ActionBarDelegate.ActionBarConfig;
import com.raltalor.purple.android.app.purple.PurpleActivityComponent;
import com.raltalor.purple.android.app.purple.PurpleAppBaseFragment;
import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.app.purple.connect.DownloadProgressDialogFragment;
import com.raltalor.purple.android.app.purple.connect.composer.bonjour.ResolvedServiceInfo;
import com.raltalor.purple.android.app.purple.presenter.PurplePresenterActivity;
import com.raltalor.purple.android.app.settings.SettingsProvider;
import com.raltalor.purple.android.commons.ActionBarConfigProvider;
import com.raltalor.purple.android.commons.view.ViewUtils;
import com.raltalor.purple.android.content.ContentPackage;
import com.raltalor.purple.android.content.ContentPackageState;
import com.raltalor.purple.android.content.PackageContent;
import com.raltalor.purple.android.kiosk.purple.model.KioskAPI;
import com.raltalor.purple.android.kiosk.purple.model.KioskDtoMapper;
import com.raltalor.purple.android.kiosk.purple.model.SlashKeys;
import com.raltalor.purple.android.kiosk.purple.model.entities.Catalog;
import com.raltalor.purple.android.kiosk.purple.model.entities.Issue;
import com.raltalor.purple.android.kiosk.purple.model.entities.IssueContent;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The composer list, shown on Wi-Fi: the composer services that announce themselves on the local
 * network (DNS-SD) while the list is started. Choosing one resolves its host and port, loads the
 * composer's kiosk and opens its issue: downloaded through the download dialog, shown in the
 * reader as a preview.
 */
public class ComposerSettingsTarget extends PurpleAppBaseFragment implements ActionBarConfigProvider {

    private static final Logger logger = LoggerFactory.getLogger(ComposerSettingsTarget.class);

    /**
     * The DNS-SD type of the service a composer announces.
     */
    public static final String SERVICE_TYPE = "_purple-composer._tcp.";

    /**
     * The issue key of the composer's preview issue in the reader: its publication and issue id.
     */
    public static final String PREVIEW_ISSUE_KEY = "composerConnectPublication/composerConnectIssue";

    /**
     * The fragment's factory: create returns a new fragment with no arguments on every call.
     */
    public static final Companion Companion = new Companion();

    SettingsProvider composerSettings;

    /**
     * Taken from the context in onViewCreated and used by onStart and onStop, so the view has to
     * exist before the fragment starts.
     */
    private NsdManager nsdManager;

    /**
     * Holds the list rows, one per service name (see ServiceName). It is null from onViewDestroyed
     * until the next onViewCreated, and runOnMainThread checks for that before any change.
     */
    private ArrayAdapter<ServiceName> composers;

    /**
     * Holds each kiosk load; it is cleared with the view, so a load that finishes afterwards does
     * not open the download dialog.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * A single listener kept for the fragment's lifetime, because stopServiceDiscovery has to get
     * the same listener object that discoverServices was given.
     */
    private final NsdManager.DiscoveryListener discoveryListener = new NsdManager.DiscoveryListener() {
        @Override
        public void onStartDiscoveryFailed(final String serviceType, final int errorCode) {
            // A failed start is only logged: the list stays empty and shows its empty view.
            logger.warn("Composer discovery failed: {}", errorCode);
        }

        @Override
        public void onStopDiscoveryFailed(final String serviceType, final int errorCode) {
            logger.warn("Composer discovery did not stop: {}", errorCode);
        }

        @Override
        public void onDiscoveryStarted(final String serviceType) {
        }

        @Override
        public void onDiscoveryStopped(final String serviceType) {
        }

        @Override
        public void onServiceFound(final NsdServiceInfo serviceInfo) {
            runOnMainThread(() -> {
                // Removing before adding keeps one row per name, moves it to the end and makes the
                // row carry the newest service info; for example [A, B] becomes [B, A] when A is
                // found again.
                composers.remove(new ServiceName(serviceInfo));
                composers.add(new ServiceName(serviceInfo));
            });
        }

        @Override
        public void onServiceLost(final NsdServiceInfo serviceInfo) {
            // The match is by name, so the row goes even though this info object is not the one
            // that was added.
            runOnMainThread(() -> composers.remove(new ServiceName(serviceInfo)));
        }
    };

    @Override
    protected void performInjection(final PurpleActivityComponent purpleActivityComponent) {
        ((ComposerConnectActivity) getActivity()).getComposerConnectActivityComponent().inject(this);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_composer_list, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        nsdManager = (NsdManager) getContext().getSystemService(Context.NSD_SERVICE);
        composers = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1);
        final ListView list = ViewUtils.findView(view, R.id.list_composers);
        list.setEmptyView(ViewUtils.findView(view, R.id.txt_composers_empty));
        list.setAdapter(composers);
        // Discovered services carry no host or port yet, so a click resolves the row's service
        // first.
        list.setOnItemClickListener((parent, row, position, id) -> resolve(composers.getItem(position).serviceInfo));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Discovery starts again on every start; onStop stops it and empties the list.
        nsdManager.discoverServices(SERVICE_TYPE, NsdManager.PROTOCOL_DNS_SD, discoveryListener);
    }

    @Override
    public void onStop() {
        // Stops with the same listener and clears the rows, so the next start builds the list only
        // from new announcements and shows no stale services.
        nsdManager.stopServiceDiscovery(discoveryListener);
        composers.clear();
        super.onStop();
    }

    private void resolve(final NsdServiceInfo serviceInfo) {
        // A failed resolution is only logged; the user sees no message and may click the row
        // again.
        nsdManager.resolveService(serviceInfo, new NsdManager.ResolveListener() {
            @Override
            public void onResolveFailed(final NsdServiceInfo serviceInfo, final int errorCode) {
                logger.warn("Composer {} not resolved: {}", serviceInfo.getServiceName(), errorCode);
            }

            @Override
            public void onServiceResolved(final NsdServiceInfo serviceInfo) {
                // The host is kept as its address text; this runs on an NSD thread, so opening the
                // composer is posted to the main thread.
                final ResolvedServiceInfo resolved = new ResolvedServiceInfo(serviceInfo.getServiceName(),
                        serviceInfo.getHost().getHostAddress(), serviceInfo.getPort());
                runOnMainThread(() -> openComposer(resolved));
            }
        });
    }

    private void openComposer(final ResolvedServiceInfo serviceInfo) {
        logger.debug("Composer {} at {}:{}", serviceInfo.getName(), serviceInfo.getHost(), serviceInfo.getPort());
        final KioskAPI kioskApi = ComposerConnectUtil.INSTANCE.createKioskAPI(
                ((ComposerConnectActivity) getActivity()).getComposerConnectActivityComponent().getRetrofitBuilder(), serviceInfo);
        // The call runs synchronously (execute) on the IO scheduler, the response body is mapped
        // to a Catalog, and download then runs on the main thread; a failure is only logged.
        disposables.add(Single.fromCallable(() -> KioskDtoMapper.toKiosk(kioskApi.getKiosk(Collections.emptyMap()).execute().body()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(catalog -> download(serviceInfo, catalog),
                        error -> logger.warn("Kiosk of composer {} not loaded: {}", serviceInfo.getName(), error.getMessage())));
    }

    /**
     * Downloads the first issue of the composer's kiosk, its contents from the composer, as the reader's preview issue.
     */
    private void download(final ResolvedServiceInfo serviceInfo, final Catalog catalog) {
        // Only the first category is looked at; a kiosk whose first category has no issues counts
        // as having none, even if later categories have some.
        if (catalog.getCategories().isEmpty() || catalog.getCategories().get(0).getIssues().isEmpty()) {
            logger.warn("Composer {} has no issue", serviceInfo.getName());
            return;
        }
        final Issue issue = catalog.getCategories().get(0).getIssues().get(0);
        // The package id comes from the constant PREVIEW_ISSUE_KEY, so every composer's download
        // uses the same package id.
        final ContentPackage.Builder builder = ContentPackage.builder()
                .setPackageId(SlashKeys.getSuffixAfterSlash(PREVIEW_ISSUE_KEY))
                .setDisplayName(issue.getDisplayName())
                .setVersion(issue.getVersion());
        // Adds one package content per issue content. Its URL comes from ComposerConnectUtil and
        // its file name is the last path segment of that URL, so ".../files/page.zip" gives
        // "page.zip".
        for (final IssueContent content : issue.getContents()) {
            final String url = ComposerConnectUtil.INSTANCE.getIssueContentUrl(serviceInfo, content);
            builder.addPackageContent(PackageContent.builder()
                    .setPackageId(content.getId())
                    .setUri(url)
                    .setExpectedSize(content.getContentLength())
                    .setFileName(Uri.parse(url).getLastPathSegment())
                    .build());
        }
        final ContentPackage contentPackage = builder.build();
        // Shown with the child fragment manager, so the dialog is owned by this fragment.
        DownloadProgressDialogFragment.newInstance(contentPackage, contentPackage.getId(), true)
                .show(getChildFragmentManager(), DownloadProgressDialogFragment.TAG);
    }

    /**
     * A downloaded issue opens in the reader, as the preview issue.
     */
    @Override
    public void onDialogResult(final DialogFragment dialogFragment, final int resultCode) {
        // Only an OK result from the download dialog whose package reached DOWNLOAD_COMPLETE opens
        // the reader; any other dialog or result is ignored.
        if (dialogFragment instanceof DownloadProgressDialogFragment && resultCode == Activity.RESULT_OK
                && ((DownloadProgressDialogFragment) dialogFragment).getContentPackageState() == ContentPackageState.DOWNLOAD_COMPLETE) {
            final ContentPackage contentPackage = ((DownloadProgressDialogFragment) dialogFragment).getContentPackage();
            // The reader gets the fixed preview key rather than the package id, together with the
            // package's version and display name; the extra marks the content as a preview.
            final Intent intent = PurplePresenterActivity.createIntent(getActivity(), PREVIEW_ISSUE_KEY, contentPackage.getVersion(),
                    contentPackage.getDisplayName());
            intent.putExtra("EXTRA_PREVIEW_CONTENT", true);
            startActivity(intent);
        }
    }

    /**
     * Discovery and resolution answer on threads of their own; the list changes on the main thread
     * while the fragment has its activity.
     */
    private void runOnMainThread(final Runnable action) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                // Checked on the main thread when the action runs, because the view may have been
                // destroyed between posting and running.
                if (composers != null) {
                    action.run();
                }
            });
        }
    }

    @Override
    protected void saveState(final Bundle bundle) {
    }

    @Override
    protected void onViewDestroyed() {
        // Nulling the adapter makes NSD callbacks still pending do nothing; clearing the
        // disposables drops any kiosk load in progress.
        composers = null;
        disposables.clear();
    }

    @Override
    public ActionBarConfig getActionBarConfig() {
        return null;
    }

    /**
     * A row of the list: a service, shown by its name (services are told apart by name).
     */
    private static final class ServiceName {
        final NsdServiceInfo serviceInfo;

        ServiceName(final NsdServiceInfo serviceInfo) {
            this.serviceInfo = serviceInfo;
        }

        @Override
        public boolean equals(final Object o) {
            // Rows are equal when their service names are equal, whatever their host, port or info
            // object; hashCode uses the same name, so the two stay consistent.
            return o instanceof ServiceName && ((ServiceName) o).toString().equals(toString());
        }

        @Override
        public int hashCode() {
            return toString().hashCode();
        }

        @Override
        public String toString() {
            return serviceInfo.getServiceName();
        }
    }

    public static final class Companion {

        private Companion() {
        }

        public ComposerSettingsTarget create() {
            return new ComposerSettingsTarget();
        }
    }
}
