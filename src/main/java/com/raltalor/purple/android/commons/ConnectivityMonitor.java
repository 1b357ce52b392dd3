/*
 * Contract for connectivity state: isConnected and isMetered query the current state, and
 * listeners are added or removed, with removal returning a boolean.
 */
package com.raltalor.purple.android.commons;

public interface ConnectivityMonitor {

    void addListener(ConnectivityListener listener);

    boolean isConnected();

    boolean isMetered();

    boolean removeListener(ConnectivityListener listener);
}
