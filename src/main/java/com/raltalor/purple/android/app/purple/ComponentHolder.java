/*
 * Implemented by whatever can hand out the activity-level dependency component.
 */
package com.raltalor.purple.android.app.purple;

public interface ComponentHolder {

    PurpleActivityComponent getComponent();
}
