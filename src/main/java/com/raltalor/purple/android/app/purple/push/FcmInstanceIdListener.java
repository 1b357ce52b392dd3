/*
 * Service that Firebase calls when the installation's push token changes; it forwards the change
 * to the push manager, which the app's provider injects when the service is created.
 */
package com.raltalor.purple.android.app.purple.push;

import com.google.firebase.iid.FirebaseInstanceIdService;
import com.raltalor.purple.android.app.purple.ProviderHolder;
import com.raltalor.purple.android.app.push.PushManager;

/**
 * Registers the new push token of the installation.
 */
public class FcmInstanceIdListener extends FirebaseInstanceIdService {

    public PushManager pushManager;

    @Override
    public void onCreate() {
        super.onCreate();
        ((ProviderHolder) getApplication()).getProvider().injectFcmInstanceIdListener(this);
    }

    @Override
    public void onTokenRefresh() {
        pushManager.onTokenRefresh();
    }
}
