package com.raltalor.purple.android.presenter;

import android.app.Application;

/**
 * A presenter of contents (the reader of a kind of content); it follows the app's activities.
 */
public interface Presenter extends Application.ActivityLifecycleCallbacks {

    void attach(Application application);
}
