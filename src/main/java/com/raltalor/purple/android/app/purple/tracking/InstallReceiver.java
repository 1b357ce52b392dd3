package com.raltalor.purple.android.app.purple.tracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.raltalor.purple.android.app.purple.ProviderHolder;
import com.raltalor.purple.android.app.tracking.TrackingManager;

/**
 * Receives the referrer of the app's installation (com.android.vending.INSTALL_REFERRER) and hands
 * it to the tracking services.
 */
public class InstallReceiver extends BroadcastReceiver {

    public TrackingManager trackingManager;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        ((ProviderHolder) context.getApplicationContext()).getProvider().injectInstallReceiver(this);
        trackingManager.handleReferrerIntent(intent);
    }
}
