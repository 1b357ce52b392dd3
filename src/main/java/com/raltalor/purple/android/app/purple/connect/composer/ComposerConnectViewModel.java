package com.raltalor.purple.android.app.purple.connect.composer;

import android.arch.lifecycle.ViewModel;

/**
 * The view model of the composer connect screen: the connectivity that picks its page.
 */
public class ComposerConnectViewModel extends ViewModel {

    private final ConnectivityLiveData connectivityLiveData;

    public ComposerConnectViewModel(final ConnectivityLiveData connectivityLiveData) {
        this.connectivityLiveData = connectivityLiveData;
    }

    public ConnectivityLiveData getConnectivityLiveData() {
        return connectivityLiveData;
    }
}
