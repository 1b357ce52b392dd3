/*
 * Service that receives Firebase push messages and passes their data to the push manager, which
 * the app's provider injects on creation.
 */
package com.raltalor.purple.android.app.purple.push;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.raltalor.purple.android.app.purple.ProviderHolder;
import com.raltalor.purple.android.app.push.PushManager;

/**
 * Hands the push messages the app receives to its push manager.
 */
public class FcmIntentService extends FirebaseMessagingService {

    public PushManager pushManager;

    @Override
    public void onCreate() {
        super.onCreate();
        ((ProviderHolder) getApplication()).getProvider().injectFcmIntentService(this);
    }

    @Override
    public void onMessageReceived(final RemoteMessage message) {
        // Only the message's data map goes on; a notification part of the message is not
        // forwarded.
        pushManager.onMessageReceived(message.getData());
    }
}
