package com.raltalor.purple.android.commons;

import android.app.Activity;
import android.content.Context;

/**
 * Provider methods of the activity scope, used by {@link ActivityContextFactory}.
 */
public class ActivityModule {

    public Context provideContext(final Activity activity) {
        // The activity itself serves as the Context of its scope.
        return activity;
    }
}
