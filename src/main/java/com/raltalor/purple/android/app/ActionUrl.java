package com.raltalor.purple.android.app;

import android.net.Uri;

import java.util.Collections;
import java.util.Map;

/**
 * An action url of the app ("purple://..."), with the values that came with it.
 */
public class ActionUrl {

    private final Uri uri;
    private final Map<String, String> payload;

    public ActionUrl(final Uri uri, final Map<String, String> payload) {
        this.uri = uri;
        this.payload = payload != null ? payload : Collections.<String, String>emptyMap();
    }

    public Uri getUri() {
        return uri;
    }

    public Map<String, String> getPayload() {
        return payload;
    }

    @Override
    public String toString() {
        return uri.toString();
    }
}
