package com.raltalor.purple.android.app.purple;

import android.app.Application;
import android.net.Uri;

import com.raltalor.purple.android.app.DeviceIdProvider;
import com.raltalor.purple.android.app.config.ReleaseMode;

import java.util.Locale;

import okhttp3.HttpUrl;

/**
 * Who calls the app's servers: the app's id, version and client name, its release mode and the
 * identity of the installation. The urls the app calls carry them as query parameters
 * ({@link #forUrl}).
 */
public class AppContext {

    private final Application application;
    private final String appId;
    private final String appVersion;
    private final ReleaseMode releaseMode;
    private final String clientName;
    private final DeviceIdProvider identity;

    public AppContext(final Application application, final String appId, final String appVersion,
                      final ReleaseMode releaseMode, final String clientName, final DeviceIdProvider identity) {
        this.application = application;
        this.appId = appId;
        this.appVersion = appVersion;
        this.releaseMode = releaseMode;
        this.clientName = clientName;
        this.identity = identity;
    }

    /**
     * @return The locale the app runs in, such as "en_US".
     */
    public static String getLocale() {
        return Locale.getDefault().toString();
    }

    public String getAppId() {
        return appId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public ReleaseMode getReleaseMode() {
        return releaseMode;
    }

    public String getClientName() {
        return clientName;
    }

    /**
     * @return "appId/appVersion (clientName; releaseMode)", as the app introduces itself.
     */
    public String getUserAgent() {
        return String.format("%s/%s (%s; %s)", appId, appVersion, clientName, releaseMode);
    }

    /**
     * @return The url with the app's parameters added: appId, appVersion, client, deviceId and
     * locale.
     */
    public HttpUrl.Builder forUrl(final String url) {
        final HttpUrl.Builder builder = HttpUrl.get(url).newBuilder()
                .setQueryParameter("appId", appId)
                .setQueryParameter("appVersion", appVersion)
                .setQueryParameter("client", clientName)
                .setQueryParameter("locale", getLocale());
        if (identity != null) {
            builder.setQueryParameter("deviceId", identity.getDeviceId());
        }
        return builder;
    }

    /**
     * @return The url of a content to download, with the app's parameters (see {@link #forUrl}).
     */
    public Uri.Builder buildContentUri(final String url) {
        return Uri.parse(forUrl(url).build().toString()).buildUpon();
    }
}
