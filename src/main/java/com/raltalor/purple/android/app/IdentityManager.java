package com.raltalor.purple.android.app;

import io.reactivex.Completable;

/**
 * The identity of the app installation.
 */
public interface IdentityManager extends DeviceIdProvider {

    /**
     * Makes the identity known to the app's settings.
     */
    Completable runInitialization();
}
