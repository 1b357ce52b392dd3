package com.raltalor.purple.android.app;

import android.net.Uri;

import com.raltalor.purple.android.commons.UrlMapper;

import java.util.Collections;

/**
 * Routes a uri to a handler as an {@link ActionUrl}, legacy urls mapped first (see
 * {@link UrlMapper}).
 */
public final class ActionUrlRouter {

    private ActionUrlRouter() {
    }

    /**
     * Loads the router with its handler's class; the url mappings are ready once it is loaded.
     */
    public static void init() {
        // nothing more to set up
    }

    /**
     * @return true if the handler took the uri.
     */
    public static boolean route(final ActionUrlHandler handler, final Uri uri) {
        final String url = UrlMapper.mapUrl(uri.toString());
        return handler.handleActionUrl(new ActionUrl(Uri.parse(url), Collections.<String, String>emptyMap()));
    }
}
