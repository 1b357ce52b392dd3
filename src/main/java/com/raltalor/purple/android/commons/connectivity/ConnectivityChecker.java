/*
 * Follows connectivity through the system's ConnectivityManager. A broadcast receiver is
 * registered on the application context when the first listener is added and unregistered when the
 * last one is removed, so broadcasts are only followed while someone listens. Each broadcast reads
 * the active network once and tells every listener offline, Wi-Fi or mobile. isConnected and
 * isMetered query the manager directly, whether or not listeners exist.
 */
package com.raltalor.purple.android.commons.connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.raltalor.purple.android.commons.ConnectivityListener;
import com.raltalor.purple.android.commons.ConnectivityMonitor;
import com.raltalor.purple.android.commons.NetworkType;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * {@link ConnectivityMonitor} on the system's {@link ConnectivityManager}. While listeners are
 * added it follows the connectivity broadcasts and tells them the network type, or that the
 * device is offline.
 */
public class ConnectivityChecker implements ConnectivityMonitor {

    private final Context context;

    private final ConnectivityManager connectivityManager;

    /**
     * Copy-on-write lets notifyListeners iterate on the broadcast thread without the lock that add
     * and remove take; a listener added twice is held once.
     */
    private final Set<ConnectivityListener> listeners = new CopyOnWriteArraySet<>();

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            notifyListeners();
        }
    };

    public ConnectivityChecker(final Context context, final ConnectivityManager connectivityManager) {
        // The receiver is registered on the application context, so registration does not depend
        // on the lifetime of the context passed in.
        this.context = context.getApplicationContext();
        this.connectivityManager = connectivityManager;
    }

    @Override
    public synchronized void addListener(final ConnectivityListener listener) {
        // add returns false for a listener already present, so a repeat add never registers the
        // receiver a second time.
        if (listeners.add(listener) && listeners.size() == 1) {
            context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    @Override
    public synchronized boolean removeListener(final ConnectivityListener listener) {
        final boolean removed = listeners.remove(listener);
        // Removing an unknown listener returns false and leaves the receiver registered.
        if (removed && listeners.isEmpty()) {
            context.unregisterReceiver(receiver);
        }
        return removed;
    }

    @Override
    public boolean isConnected() {
        final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    @Override
    public boolean isMetered() {
        return connectivityManager.isActiveNetworkMetered();
    }

    private void notifyListeners() {
        // Read once before the loop, so every listener is told the same state for one broadcast.
        final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        for (final ConnectivityListener listener : listeners) {
            // No active network counts as offline. Any connected type other than Wi-Fi, e.g.
            // Ethernet, is reported as mobile.
            if (networkInfo == null || !networkInfo.isConnected()) {
                listener.onOffline();
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                listener.onNetworkChanged(NetworkType.TYPE_WIFI);
            } else {
                listener.onNetworkChanged(NetworkType.TYPE_MOBILE);
            }
        }
    }
}
