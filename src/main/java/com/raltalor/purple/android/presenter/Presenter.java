package com.raltalor.purple.android.presenter;

import android.app.Application;

import java.util.Map;

/**
 * A presenter of contents (the reader of a kind of content); it follows the app's activities.
 */
public interface Presenter extends Application.ActivityLifecycleCallbacks {

    void attach(Application application);

    String getPresenterName();

    /**
     * @return The versions of the presenter's parts, by name.
     */
    Map<String, String> getVersionInfo();
}
