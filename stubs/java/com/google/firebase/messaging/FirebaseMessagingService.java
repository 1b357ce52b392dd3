/*
 * Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging, a push service
 * served by no registry), written from the app's calls: the instance id token, its refresh, and the
 * messaging service that receives the messages. Tokens are made on the device; nothing is sent.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Receives the push messages of the app.
 */
public class FirebaseMessagingService extends Service {

    public void onMessageReceived(final RemoteMessage message) {
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }
}
