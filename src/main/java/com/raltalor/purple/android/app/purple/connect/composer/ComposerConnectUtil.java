/*
 * Builds network access to a composer service that was found on the local network. createKioskAPI
 * and getIssueContentUrl both derive their base address from the resolved host and port through
 * getEndpoint. The utility keeps no state beyond its single shared instance.
 */
package com.raltalor.purple.android.app.purple.connect.composer;

import android.net.Uri;

import com.raltalor.purple.android.app.purple.connect.composer.bonjour.ResolvedServiceInfo;
import com.raltalor.purple.android.commons.network.TaggingSocketFactory;
import com.raltalor.purple.android.kiosk.purple.model.KioskAPI;
import com.raltalor.purple.android.kiosk.purple.model.entities.IssueContent;

import java.util.concurrent.TimeUnit;

import kotlin.collections.CollectionsKt;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public final class ComposerConnectUtil {
    /**
     * The constructor is private, so this is the only instance, and any caller can share it.
     */
    public static final ComposerConnectUtil INSTANCE = new ComposerConnectUtil();

    private ComposerConnectUtil() {}

    /**
     * Configures a Retrofit client whose base URL is the resolved service, then creates a KioskAPI
     * whose calls return RxJava 2 types.
     */
    public final KioskAPI createKioskAPI(
            Retrofit.Builder retrofitBuilder,
            ResolvedServiceInfo serviceInfo) {
        HttpUrl endpoint = this.getEndpoint(serviceInfo);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.socketFactory(new TaggingSocketFactory());
        // Limits the client to HTTP/1.1, so it never negotiates HTTP/2 with the service.
        builder.protocols(CollectionsKt.listOf(Protocol.HTTP_1_1));
        // 20000 milliseconds gives a connection attempt a 20 second limit.
        builder.connectTimeout(20000L, TimeUnit.MILLISECONDS);
        return retrofitBuilder.client(builder.build()).addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(endpoint).build().create(KioskAPI.class);
    }

    public final String getIssueContentUrl(ResolvedServiceInfo serviceInfo, IssueContent issueContent) {
        CharSequence url = issueContent.getUrl();
        String result;
        if (url != null && url.length() != 0) {
            Uri contentBundleUri = Uri.parse(issueContent.getUrl());
            if (contentBundleUri.isAbsolute()) {
                result = contentBundleUri.toString();
            } else {
                // addPathSegments splits the relative URL on '/' and appends each piece after the
                // endpoint's root.
                result = this.getEndpoint(serviceInfo).newBuilder().addPathSegments(issueContent.getUrl()).build().toString();
            }
        } else {
            // No content bundle URL: use the default bundle file at the endpoint
            result = this.getEndpoint(serviceInfo).newBuilder().addPathSegments("content.pkar").build().toString();
        }
        return result;
    }

    /**
     * Always uses plain http with no path, so the result is the bare root at the service's host
     * and port.
     */
    private final HttpUrl getEndpoint(ResolvedServiceInfo serviceInfo) {
        HttpUrl.Builder builder = new HttpUrl.Builder();
        builder.scheme("http");
        builder.host(serviceInfo.getHost());
        builder.port(serviceInfo.getPort());
        return builder.build();
    }
}
