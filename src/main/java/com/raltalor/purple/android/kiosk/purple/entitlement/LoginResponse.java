package com.raltalor.purple.android.kiosk.purple.entitlement;

import com.google.gson.annotations.SerializedName;
import com.raltalor.purple.android.kiosk.entitlement.EntitlementResult;

import java.util.List;

/**
 * Answer of a login or verification: the access token to send from now on and the ids of the
 * products the user is entitled to.
 */
public class LoginResponse implements EntitlementResult {

    @SerializedName("accessToken")
    private final String accessToken;

    @SerializedName("entitlements")
    private final List<String> entitlements;

    public LoginResponse(final String accessToken, final List<String> entitlements) {
        this.accessToken = accessToken;
        this.entitlements = entitlements;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public List<String> getEntitlements() {
        return entitlements;
    }
}
