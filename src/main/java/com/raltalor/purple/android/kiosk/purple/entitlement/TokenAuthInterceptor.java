/*
 * OkHttp interceptor that adds a "Token <access token>" Authorization header to each request while
 * the entitlement manager reports a login. When a successful response carries a token in the same
 * format, it stores that refreshed token. Requests made while logged out pass through unchanged.
 */
package com.raltalor.purple.android.kiosk.purple.entitlement;

import android.text.TextUtils;

import com.raltalor.purple.android.kiosk.entitlement.EntitlementManager;

import dagger.Lazy;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TokenAuthInterceptor implements Interceptor {

    private static final Logger LOG = LoggerFactory.getLogger(TokenAuthInterceptor.class);

    private static final Pattern TOKEN_PATTERN = Pattern.compile("Token (.*)");

    /**
     * Resolved lazily on the first intercepted request, so the manager need not exist when the
     * interceptor is built; dagger.Lazy returns the same instance on later calls.
     */
    private final Lazy<EntitlementManager> entitlementManager;

    public TokenAuthInterceptor(final Lazy<EntitlementManager> entitlementManager) {
        this.entitlementManager = entitlementManager;
    }

    @Override
    public Response intercept(final Interceptor.Chain chain) throws IOException {
        LOG.debug("intercept[chain={}]", chain);

        final Request originalRequest = chain.request();
        final EntitlementManager manager = entitlementManager.get();

        if (manager.isLoggedIn()) {
            LOG.debug("intercept -> isLoggedIn");
            final Request.Builder requestBuilder = originalRequest.newBuilder();
            // header() replaces any Authorization header already on the request.
            requestBuilder.header("Authorization", String.format("Token %s", manager.getAccessToken()));
            final Request request = requestBuilder.build();
            final Response response = chain.proceed(request);

            // the server may hand out a refreshed token in the Authorization header
            if (response.isSuccessful()) {
                final String authHeader = response.headers().get("Authorization");
                if (!TextUtils.isEmpty(authHeader)) {
                    LOG.debug("intercept -> Authorization header in response");
                    final Matcher tokenMatcher = TOKEN_PATTERN.matcher(authHeader);
                    // matches() needs the whole header to fit: "Token abc123" yields abc123, while
                    // "Bearer abc123" is ignored and the stored token stays. A bare "Token "
                    // matches too and yields an empty token.
                    if (tokenMatcher.matches()) {
                        final String token = tokenMatcher.group(1);
                        LOG.debug("intercept -> updated token found");
                        manager.updateAccessToken(token);
                    }
                }
            }

            return response;
        }

        return chain.proceed(originalRequest);
    }
}
