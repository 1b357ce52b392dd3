/*
 * Static provider methods that turn the Application into a Context, the default SharedPreferences,
 * Resources and a ConnectivityManager. The factory classes in this package call these methods and
 * null-check each result.
 */
package com.raltalor.purple.android.commons;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

public abstract class AppModule {

    public static Context provideContext(final Application application) {
        // Returns the application itself, so the providers that take a Context receive the
        // application context.
        return application;
    }

    public static SharedPreferences provideSharedPreferences(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static Resources provideResources(final Application application) {
        return application.getResources();
    }

    public static ConnectivityManager provideConnectivityManager(final Context context) {
        // getSystemService returns Object, hence the cast. It can return null, and the factory
        // turns that into a NullPointerException.
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
