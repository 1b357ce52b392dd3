/*
 * Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging, a push service
 * served by no registry), written from the app's calls: the instance id token, its refresh, and the
 * messaging service that receives the messages. Tokens are made on the device; nothing is sent.
 */
package com.google.firebase.iid;

import java.io.IOException;
import java.util.UUID;

/**
 * The push token of the app installation, kept for the life of the process; deleting the
 * instance id makes the next token a new one, as the push service does.
 */
public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
        }
        return token;
    }

    public synchronized void deleteInstanceId() throws IOException {
        token = null;
    }
}
