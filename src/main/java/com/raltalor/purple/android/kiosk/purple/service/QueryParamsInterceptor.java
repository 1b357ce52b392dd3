/*
 * OkHttp interceptor that adds three search flags from the kiosk config as query parameters to
 * every request URL, then passes the rebuilt request down the chain.
 */
package com.raltalor.purple.android.kiosk.purple.service;

import com.raltalor.purple.android.kiosk.purple.KioskConfig;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Intercepts OkHttp requests and adds the configured search query parameters to every request.
 */
public class QueryParamsInterceptor implements Interceptor {

    private final KioskConfig settings;

    public QueryParamsInterceptor(final KioskConfig settings) {
        this.settings = settings;
    }

    @Override
    public Response intercept(final Chain chain) throws IOException {
        Request original = chain.request();

        HttpUrl baseUrl = original.url();

        HttpUrl.Builder builder = baseUrl.newBuilder();
        // Flags are read from the config on each request, so a change takes effect on the next
        // call; each is written as "true" or "false" and appended, so an existing parameter of the
        // same name is kept alongside.
        builder.addQueryParameter("fuzzy", String.valueOf(settings.isFuzzySearch()));
        builder.addQueryParameter("sortPages", String.valueOf(settings.isSortPages()));
        builder.addQueryParameter("findAll", String.valueOf(settings.isFindAll()));

        // The rebuilt request, identical except for its URL, replaces the original for the rest of
        // the chain.
        original = original.newBuilder().url(builder.build()).build();

        return chain.proceed(original);
    }
}
