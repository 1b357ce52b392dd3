package com.raltalor.purple.android.app.purple.status;

/**
 * Told of each app status result.
 */
public interface AppStatusListener {

    void onStatusResult(AppStatusResult result);
}
