package com.raltalor.purple.android.app.purple;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Introduces the app to its servers: each request carries the app's parameters (see
 * {@link AppContext#forUrl}) and its user agent (see {@link AppContext#getUserAgent()}).
 */
public class AuthInterceptor implements Interceptor {

    private final AppContext appContext;

    public AuthInterceptor(final AppContext appContext) {
        this.appContext = appContext;
    }

    @Override
    public Response intercept(final Chain chain) throws IOException {
        final Request request = chain.request();
        return chain.proceed(request.newBuilder()
                .url(appContext.forUrl(request.url().toString()).build())
                .header("User-Agent", appContext.getUserAgent())
                .build());
    }
}
