package com.raltalor.purple.android.kiosk.purple.service;

import com.raltalor.purple.android.kiosk.purple.KioskConfig;

import java.io.IOException;

import okhttp3.ab;
import okhttp3.t;
import okhttp3.u;
import okhttp3.z;

/**
 * Intercepts OkHttp requests and adds the configured search query parameters to every request.
 */
public class QueryParamsInterceptor implements u {

    private final KioskConfig settings;

    public QueryParamsInterceptor(final KioskConfig settings) {
        this.settings = settings;
    }

    @Override
    public ab a(final Chain chain) throws IOException {
        z original = chain.a();

        t baseUrl = original.a();

        // Starts from the request's existing URL, so the three flags are added alongside any
        // parameters already present.
        t.a_2 builder = baseUrl.o();
        // The settings are read on every request, so a change to the config applies from the next
        // call on.
        builder.a("fuzzy", String.valueOf(settings.isFuzzySearch()));
        builder.a("sortPages", String.valueOf(settings.isSortPages()));
        builder.a("findAll", String.valueOf(settings.isFindAll()));

        original = original.e().a(builder.c()).c();

        return chain.a(original);
    }
}
