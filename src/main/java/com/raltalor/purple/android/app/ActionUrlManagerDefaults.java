package com.raltalor.purple.android.app;

import java.util.Collections;

/**
 * The default of {@link ActionUrlManager#handleActionUrl(String)}: the url without a payload.
 */
public final class ActionUrlManagerDefaults {

    private ActionUrlManagerDefaults() {
    }

    public static boolean handleActionUrl(final ActionUrlManager manager, final String url) {
        return manager.handleActionUrl(url, Collections.<String, String>emptyMap());
    }
}
