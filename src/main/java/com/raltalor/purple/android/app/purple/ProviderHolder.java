/*
 * Implemented by whatever can hand out the application-level dependency component.
 */
package com.raltalor.purple.android.app.purple;

public interface ProviderHolder {

    PurpleApplicationComponent getProvider();
}
