/*
 * Receives changes of network type and loss of connectivity, and is registered through
 * ConnectivityMonitor.addListener.
 */
package com.raltalor.purple.android.commons;

public interface ConnectivityListener {

    void onNetworkChanged(NetworkType type);

    void onOffline();
}
