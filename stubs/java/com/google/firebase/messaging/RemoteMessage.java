/*
 * Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging, a push service
 * served by no registry), written from the app's calls: the instance id token, its refresh, and the
 * messaging service that receives the messages. Tokens are made on the device; nothing is sent.
 */
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A push message: its sender and its data.
 */
public class RemoteMessage {

    private final String from;
    private final Map<String, String> data;

    private RemoteMessage(final String from, final Map<String, String> data) {
        this.from = from;
        this.data = Collections.unmodifiableMap(data);
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    public static class Builder {

        private final String to;
        private final Map<String, String> data = new HashMap<>();

        public Builder(final String to) {
            this.to = to;
        }

        public Builder addData(final String key, final String value) {
            data.put(key, value);
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(to, data);
        }
    }
}
