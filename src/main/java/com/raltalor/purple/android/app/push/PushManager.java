package com.raltalor.purple.android.app.push;

import com.raltalor.purple.android.app.RoleManager;

import java.util.Map;

/**
 * Registers the app for push messages; the user's roles select the messages it gets.
 */
public interface PushManager extends RoleManager {

    /**
     * Sets the listener of the push messages and registers the app's push token.
     */
    void registerPushListener(PushListener listener);

    /**
     * The push service gave the app a new token.
     */
    void onTokenRefresh();

    /**
     * A push message arrived.
     */
    void onMessageReceived(Map<String, String> data);
}
