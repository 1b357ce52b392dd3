package com.raltalor.purple.android.app;

/**
 * The identity of the app installation.
 */
public interface IdentityManager extends AppJManager {
}
