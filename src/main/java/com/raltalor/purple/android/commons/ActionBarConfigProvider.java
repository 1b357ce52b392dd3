package com.raltalor.purple.android.commons;

import android.support.v4.app.DialogFragment;

/**
 * Receiver for dialog close results. BaseDialogFragment asks the parent fragment first, then the
 * activity.
 */
public interface ActionBarConfigProvider {

    /**
     * Called when the dialog is closed (after it has been dismissed or canceled)
     *
     * @param dialogFragment the dialog that has been closed
     * @param resultCode     -1 if the dialog has been dismissed, 0 if it has been canceled
     */
    public void onDialogResult(final DialogFragment dialogFragment, final int resultCode);
}
