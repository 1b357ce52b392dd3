package com.raltalor.purple.android.app.purple;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Introduces the app to its servers: each request carries the app's user agent (see
 * {@link AppContext#getUserAgent()}).
 */
public class AuthInterceptor implements Interceptor {

    private final AppContext appContext;

    public AuthInterceptor(final AppContext appContext) {
        this.appContext = appContext;
    }

    @Override
    public Response intercept(final Chain chain) throws IOException {
        return chain.proceed(chain.request().newBuilder().header("User-Agent", appContext.getUserAgent()).build());
    }
}
