package com.raltalor.purple.android.app.purple.connect.composer;

import android.arch.lifecycle.LiveData;

import com.raltalor.purple.android.commons.ConnectivityListener;
import com.raltalor.purple.android.commons.ConnectivityMonitor;
import com.raltalor.purple.android.commons.NetworkType;

/**
 * The device's connectivity while it is observed: it listens to the app's connectivity monitor
 * while active (its broadcasts come on the main thread). Until the monitor reports a network it
 * counts as offline.
 */
public class ConnectivityLiveData extends LiveData<ConnectivityLiveData.ConnectivityState> implements ConnectivityListener {

    public enum ConnectivityState {
        Wifi, Mobile, Offline
    }

    private final ConnectivityMonitor connectivityMonitor;

    public ConnectivityLiveData(final ConnectivityMonitor connectivityMonitor) {
        this.connectivityMonitor = connectivityMonitor;
    }

    @Override
    protected void onActive() {
        connectivityMonitor.addListener(this);
        if (getValue() == null) {
            setValue(ConnectivityState.Offline);
        }
    }

    @Override
    protected void onInactive() {
        connectivityMonitor.removeListener(this);
    }

    @Override
    public void onNetworkChanged(final NetworkType type) {
        setValue(type == NetworkType.TYPE_WIFI ? ConnectivityState.Wifi : ConnectivityState.Mobile);
    }

    @Override
    public void onOffline() {
        setValue(ConnectivityState.Offline);
    }
}
