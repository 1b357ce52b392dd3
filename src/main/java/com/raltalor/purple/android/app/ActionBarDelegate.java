package com.raltalor.purple.android.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Follows a fragment's lifecycle for its action bar: each time the fragment starts, it asks the
 * fragment for its {@link ActionBarConfig}. A fragment that gives none leaves the action bar as it is.
 */
public class ActionBarDelegate {

    private final Callbacks callbacks;
    private ActionBarConfig config;

    public ActionBarDelegate(final Fragment fragment, final Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    public void onCreate(final Bundle savedInstanceState) {
        config = null;
    }

    public void onStart() {
        config = callbacks.getActionBarConfig();
    }

    public void onDestroy() {
        config = null;
    }

    /**
     * Implemented by the fragments whose action bar this delegate follows.
     */
    public interface Callbacks {

        ActionBarConfig getActionBarConfig();
    }

    /**
     * How a fragment wants the action bar while it is shown.
     */
    public static class ActionBarConfig {
    }
}
