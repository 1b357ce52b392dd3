package com.raltalor.purple.android.commons.utils;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.google.common.base.Supplier;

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

    /**
     * Shows the dialog under the tag, unless one is shown under it already or the state of the
     * fragment manager is saved.
     */
    public static void showDialog(final FragmentManager fragmentManager, final String tag, final Supplier<? extends DialogFragment> dialog) {
        if (fragmentManager != null && !fragmentManager.isStateSaved() && fragmentManager.findFragmentByTag(tag) == null) {
            dialog.get().show(fragmentManager, tag);
        }
    }
}
