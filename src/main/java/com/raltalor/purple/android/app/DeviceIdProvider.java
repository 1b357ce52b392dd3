package com.raltalor.purple.android.app;

/**
 * The app's identity, as the kiosk hands it to {@link com.raltalor.purple.android.app.purple.AppContext}
 * (see {@link IdentityManager}).
 */
public interface DeviceIdProvider {

    /**
     * @return The id of the app installation.
     */
    String getDeviceId();
}
