/*
 * Builds a per-fragment dependency component when the fragment attaches and keeps the fragment
 * registered for connectivity changes. onAttach derives the fragment's KioskComponent from the
 * application's kiosk context and passes it to the subclass's injectKioskComponent before the
 * superclass handles the attach. onActivityCreated runs a one-time hook, then registers the
 * fragment as a connectivity listener, which onDestroy removes. The network callbacks and the
 * one-time hook are empty here for subclasses to fill in.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.AppQueue;
import com.raltalor.purple.android.app.PreferenceStore;
import com.raltalor.purple.android.app.settings.SettingsProvider;
import com.raltalor.purple.android.app.menu.MenuController;
import com.raltalor.purple.android.commons.ConnectivityListener;
import com.raltalor.purple.android.commons.ConnectivityMonitor;
import com.raltalor.purple.android.commons.NetworkType;
import com.raltalor.purple.android.commons.preferences.Preferences;
import com.raltalor.purple.android.kiosk.DownloadManager;
import com.raltalor.purple.android.kiosk.KioskBaseFragment;
import com.raltalor.purple.android.kiosk.KioskHost;
import com.raltalor.purple.android.kiosk.KioskContext;
import com.raltalor.purple.android.kiosk.KioskPersister;
import com.raltalor.purple.android.kiosk.entitlement.EntitlementManager;

import java.util.concurrent.atomic.AtomicBoolean;

/*
 * Base class for kiosk fragments. It holds the injected dependencies and sets up the KioskComponent.
 */
public abstract class BasePurpleKioskFragment extends KioskBaseFragment implements ConnectivityListener, KioskComponentHolder {

    @NonNull
    protected KioskManagerImpl kioskManager;

    @NonNull
    protected DownloadManager downloadManager;

    @NonNull
    protected PreferenceStore preferenceStore;

    @NonNull
    protected ConnectivityMonitor connectivityMonitor;

    @NonNull
    protected Preferences preferences;

    @NonNull
    protected AppQueue appQueue;

    @NonNull
    protected MenuController menuController;

    @NonNull
    protected ActionUrlManager actionUrlManager;

    @NonNull
    protected KioskPersister purchaseManager;

    @NonNull
    protected KioskConfig kioskConfig;

    @NonNull
    protected EntitlementManager entitlementManager;

    @NonNull
    protected SettingsProvider settingsProvider;

    /**
     * Null until setupKioskComponent succeeds; getKioskComponent returns it as is, so child code
     * can read it back.
     */
    protected KioskComponent kioskComponent;

    /**
     * Guards onFirstActivityCreated: compareAndSet flips false to true only once, so the hook
     * fires on the first onActivityCreated of this instance and is skipped when that callback runs
     * again for the same instance.
     */
    private final AtomicBoolean bundleHandled = new AtomicBoolean();

    @CallSuper
    @Override
    public void onAttach(Context context) {
        // Built before super.onAttach, so injection has already happened when the superclass's
        // attach logic runs.
        setupKioskComponent(context);
        super.onAttach(context);
    }

    protected abstract void injectKioskComponent(KioskComponent kioskComponent);

    /**
     * Sets up the KioskComponent.
     *
     * @param context Context
     */
    protected void setupKioskComponent(Context context) {
        // Both casts are guarded: if the application is not a KioskHost, or its kiosk context is
        // not a KioskComponentHolder, nothing is built or injected and kioskComponent keeps its
        // previous value.
        if (context.getApplicationContext() instanceof KioskHost) {
            KioskHost kioskHost = (KioskHost) context.getApplicationContext();
            KioskContext kioskContext = kioskHost.getKioskContext();
            if (kioskContext instanceof KioskComponentHolder) {
                KioskComponentHolder kioskComponentHolder = (KioskComponentHolder) kioskContext;
                FragmentActivity activity = getActivity();

                // The application-level component supplies a builder; the fragment's activity and
                // a FragmentModule using the child fragment manager are bound into the new
                // per-fragment component.
                KioskComponent.Builder builder = kioskComponentHolder.getKioskComponent().builder();
                kioskComponent = builder
                        .activity(activity)
                        .module(new FragmentModule(activity, getChildFragmentManager()))
                        .build();
                injectKioskComponent(kioskComponent);
            }
        }
    }

    @CallSuper
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (bundleHandled.compareAndSet(false, true)) {
            onFirstActivityCreated(savedInstanceState);
        }
        // Registered on every onActivityCreated, after the one-time hook; the listener is removed
        // only in onDestroy.
        connectivityMonitor.addListener(this);
    }

    @CallSuper
    public void onFirstActivityCreated(@Nullable Bundle savedInstanceState) {
        // empty by default, subclasses override it when needed.
    }

    @CallSuper
    @Override
    public void onDestroy() {
        connectivityMonitor.removeListener(this);
        super.onDestroy();
    }

    @Override
    public KioskComponent getKioskComponent() {
        return kioskComponent;
    }

    @Override
    public void onNetworkChanged(NetworkType state) {
        // empty by default, subclasses override it when needed.
    }

    @Override
    public void onOffline() {
        // empty by default, subclasses override it when needed.
    }
}
