package com.raltalor.purple.android.app.tracking;

import java.util.Collections;
import java.util.Map;

/**
 * How a tracking service tracks one event: the tokens it sends it under, by platform
 * ("token_android", "token_kindle").
 */
public class TrackingConfig {

    private final Map<String, Object> tokens;

    public TrackingConfig(final Map<String, Object> tokens) {
        this.tokens = tokens != null ? tokens : Collections.<String, Object>emptyMap();
    }

    public Map<String, Object> getTokens() {
        return tokens;
    }
}
