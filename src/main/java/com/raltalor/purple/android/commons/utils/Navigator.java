package com.raltalor.purple.android.commons.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * Navigation between the screens of the app.
 */
public final class Navigator {

    private Navigator() {
    }

    /**
     * Goes up from the fragment's screen: back through the fragment back stack, else out of the
     * activity.
     */
    public static void navigateUp(final Fragment fragment) {
        final FragmentActivity activity = fragment.getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }
}
