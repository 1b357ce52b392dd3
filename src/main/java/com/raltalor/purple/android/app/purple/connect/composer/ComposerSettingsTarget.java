package com.raltalor.purple.android.app.purple.connect.composer;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.raltalor.purple.android.app.ActionBarDelegate.ActionBarConfig;
import com.raltalor.purple.android.app.purple.PurpleActivityComponent;
import com.raltalor.purple.android.app.purple.PurpleAppBaseFragment;
import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.app.purple.connect.composer.bonjour.ResolvedServiceInfo;
import com.raltalor.purple.android.app.settings.SettingsProvider;
import com.raltalor.purple.android.commons.view.ViewUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The composer list, shown on Wi-Fi: the composer services that announce themselves on the local
 * network (DNS-SD) while the list is started. Choosing one resolves its host and port.
 */
public class ComposerSettingsTarget extends PurpleAppBaseFragment {

    private static final Logger logger = LoggerFactory.getLogger(ComposerSettingsTarget.class);

    /**
     * The DNS-SD type of the service a composer announces.
     */
    public static final String SERVICE_TYPE = "_purple-composer._tcp.";

    /**
     * The issue key of the composer's preview issue in the reader: its publication and issue id.
     */
    public static final String PREVIEW_ISSUE_KEY = "composerConnectPublication/composerConnectIssue";

    public static final Companion Companion = new Companion();

    SettingsProvider composerSettings;

    private NsdManager nsdManager;

    private ArrayAdapter<ServiceName> composers;

    private final NsdManager.DiscoveryListener discoveryListener = new NsdManager.DiscoveryListener() {
        @Override
        public void onStartDiscoveryFailed(final String serviceType, final int errorCode) {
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
                composers.remove(new ServiceName(serviceInfo));
                composers.add(new ServiceName(serviceInfo));
            });
        }

        @Override
        public void onServiceLost(final NsdServiceInfo serviceInfo) {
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
        list.setOnItemClickListener((parent, row, position, id) -> resolve(composers.getItem(position).serviceInfo));
    }

    @Override
    public void onStart() {
        super.onStart();
        nsdManager.discoverServices(SERVICE_TYPE, NsdManager.PROTOCOL_DNS_SD, discoveryListener);
    }

    @Override
    public void onStop() {
        nsdManager.stopServiceDiscovery(discoveryListener);
        composers.clear();
        super.onStop();
    }

    private void resolve(final NsdServiceInfo serviceInfo) {
        nsdManager.resolveService(serviceInfo, new NsdManager.ResolveListener() {
            @Override
            public void onResolveFailed(final NsdServiceInfo serviceInfo, final int errorCode) {
                logger.warn("Composer {} not resolved: {}", serviceInfo.getServiceName(), errorCode);
            }

            @Override
            public void onServiceResolved(final NsdServiceInfo serviceInfo) {
                final ResolvedServiceInfo resolved = new ResolvedServiceInfo(serviceInfo.getServiceName(),
                        serviceInfo.getHost().getHostAddress(), serviceInfo.getPort());
                runOnMainThread(() -> openComposer(resolved));
            }
        });
    }

    private void openComposer(final ResolvedServiceInfo serviceInfo) {
        logger.debug("Composer {} at {}:{}", serviceInfo.getName(), serviceInfo.getHost(), serviceInfo.getPort());
    }

    /**
     * Discovery and resolution answer on threads of their own; the list changes on the main thread
     * while the fragment has its activity.
     */
    private void runOnMainThread(final Runnable action) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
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
        composers = null;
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
