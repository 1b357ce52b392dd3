package com.raltalor.purple.android.app.purple.connect.manager.model;

import com.google.gson.annotations.SerializedName;

/**
 * The manager backend's answer to a login: the session id every later call passes.
 */
public class LoginResponse {

    @SerializedName("sessionID")
    private String sessionId;

    public String getSessionId() {
        return sessionId;
    }
}
