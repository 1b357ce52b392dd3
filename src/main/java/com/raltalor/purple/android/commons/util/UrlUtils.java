package com.raltalor.purple.android.commons.util;

import android.net.Uri;

import java.util.Locale;

/**
 * The app's links: its action urls are "purple://..." ("purple-&lt;package&gt;://..." names the
 * app's own scheme in links from outside, such as notifications); legacy "pkapp:" and "pkitem:"
 * urls are mapped by UrlMapper. Every other scheme is an external target.
 */
public final class UrlUtils {

    private static final String SCHEME = "purple";

    private UrlUtils() {
    }

    /**
     * @return The url with the app's own scheme ("purple-&lt;package&gt;") replaced by "purple".
     */
    public static String resolvePackageName(final String url, final String packageName) {
        if (url == null) {
            return null;
        }
        final String ownScheme = SCHEME + "-" + packageName + ":";
        return url.regionMatches(true, 0, ownScheme, 0, ownScheme.length())
                ? SCHEME + ":" + url.substring(ownScheme.length())
                : url;
    }

    /**
     * @return The url trimmed, its scheme in lower case.
     */
    public static String normalizeUrl(final String url) {
        if (url == null) {
            return null;
        }
        final String trimmed = url.trim();
        final int colon = trimmed.indexOf(':');
        return colon > 0 ? trimmed.substring(0, colon).toLowerCase(Locale.US) + trimmed.substring(colon) : trimmed;
    }

    /**
     * @return The scheme of a url that an app outside opens (web, mail, phone...), or null for the
     * app's own urls.
     */
    public static String getExternalTarget(final Uri uri) {
        final String scheme = uri.getScheme();
        if (scheme == null || SCHEME.equals(scheme) || "pkapp".equals(scheme) || "pkitem".equals(scheme)) {
            return null;
        }
        return scheme;
    }
}
