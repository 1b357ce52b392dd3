/*
 * Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging, a push service
 * served by no registry), written from the app's calls: the instance id token, its refresh, and the
 * messaging service that receives the messages. Tokens are made on the device; nothing is sent.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Told when the push token of the installation changed.
 */
public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }
}
