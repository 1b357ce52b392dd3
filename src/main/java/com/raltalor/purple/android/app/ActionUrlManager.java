package com.raltalor.purple.android.app;

import java.util.Map;

/**
 * Hands each action url to the handlers, the most recently added first.
 */
public interface ActionUrlManager {

    void addActionUrlHandler(ActionUrlHandler actionUrlHandler);

    void removeActionUrlHandler(ActionUrlHandler actionUrlHandler);

    /**
     * @return true if a handler took the url.
     */
    boolean handleActionUrl(String url, Map<String, String> payload);

    /**
     * @return true if a handler took the url.
     */
    boolean handleActionUrl(String url);
}
