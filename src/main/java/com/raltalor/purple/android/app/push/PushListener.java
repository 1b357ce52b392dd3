package com.raltalor.purple.android.app.push;

import java.util.Map;

/**
 * Gets the push messages the app receives.
 */
public interface PushListener {

    /**
     * @param data the message's data ("title", "message", "url" to open).
     */
    void onPushReceived(Map<String, String> data);
}
