package com.raltalor.purple.android.app;

import io.reactivex.Completable;

/**
 * The identity of the app installation.
 */
public interface IdentityManager extends AppJManager {

    /**
     * Makes the identity known to the app's settings.
     */
    Completable runInitialization();
}
