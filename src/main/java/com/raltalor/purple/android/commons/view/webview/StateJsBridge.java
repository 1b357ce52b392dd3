/*
 * Lets page scripts store, read and delete string values by id in one private shared-preferences
 * file. Both methods share a single lazily opened handle to that file.
 */
package com.raltalor.purple.android.commons.view.webview;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.webkit.JavascriptInterface;

import kotlin.Lazy;
import kotlin.LazyKt;

public class StateJsBridge {

    @NonNull
    private final Lazy<SharedPreferences> preferences;

    public StateJsBridge(@NonNull final Context context) {
        // The preferences file is not opened here but on the first setState or getState call,
        // through the application context.
        preferences = LazyKt.lazy(() -> context.getApplicationContext().getSharedPreferences("purplestates", Context.MODE_PRIVATE));
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void setState(@NonNull final String id, @Nullable String state) {
        final SharedPreferences p = preferences.getValue();
        // A null state deletes the id, so a later getState returns null just as for an id that was
        // never set.
        if (state == null) {
            p.edit().remove(id).apply();
        } else {
            p.edit().putString(id, state).apply();
        }
    }

    @Nullable
    @SuppressWarnings("unused")
    @JavascriptInterface
    public String getState(@NonNull final String id) {
        return preferences.getValue().getString(id, null);
    }

}
