package com.raltalor.purple.android.commons.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

/**
 * Helpers for views.
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    /**
     * @return The view with the id in the view's tree, as the type the caller expects, or null.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(final View view, final int id) {
        return (T) view.findViewById(id);
    }

    /**
     * @return The view with the id in the activity's content, as the type the caller expects, or null.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(final Activity activity, final int id) {
        return (T) activity.findViewById(id);
    }

    /**
     * @return The view with the id in the dialog's window, as the type the caller expects, or null.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(final Dialog dialog, final int id) {
        return (T) dialog.findViewById(id);
    }
}
