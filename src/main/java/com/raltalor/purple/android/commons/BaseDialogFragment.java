/*
 * Reports how a dialog ended to an ActionBarConfigProvider, asking the parent fragment first and
 * then the activity. A cancel reports RESULT_CANCELED. A dismiss reports RESULT_OK only if no
 * cancel came before it and the view is still alive. Two flags track this: cancelled is reset in
 * onCreate and set in onCancel, and viewDestroyed is cleared in onStart and set in onDestroyView.
 * The logic relies on Android calling onCancel before onDismiss when a dialog is cancelled.
 */
package com.raltalor.purple.android.commons;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public abstract class BaseDialogFragment extends DialogFragment {

	/**
	 * Stops the dismiss that follows a cancel from also reporting RESULT_OK.
	 */
	protected boolean cancelled;

    /**
     * Stops a dismiss that happens during or after view teardown from reporting RESULT_OK.
     */
    protected boolean viewDestroyed;

    protected BaseDialogFragment() {
    }

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cancelled = false;
	}

    @Override
    public void onStart() {
        super.onStart();
        // Cleared on every start, so a view that is recreated after being destroyed can report
        // results again.
        viewDestroyed = false;
    }

    @Override
    public void onDestroyView() {
        final Dialog dialog = getDialog();
        // clear the dismiss message of a retained dialog before its view goes away
        if (dialog != null && getRetainInstance()) {
            dialog.setDismissMessage(null);
        }
        // Set before super.onDestroyView, because the superclass dismisses the dialog there.
        // onDismiss must already see the flag so that it skips RESULT_OK.
        viewDestroyed = true;
        super.onDestroyView();
    }

	@Override
	public void onCancel(final DialogInterface dialog) {
		super.onCancel(dialog);
		cancelled = true;
		// The parent fragment takes priority over the activity. If neither implements
		// ActionBarConfigProvider, no one is notified.
		if (getParentFragment() != null && getParentFragment() instanceof ActionBarConfigProvider) {
			((ActionBarConfigProvider) getParentFragment()).onDialogResult(this, Activity.RESULT_CANCELED);
		} else if (getActivity() instanceof ActionBarConfigProvider) {
			((ActionBarConfigProvider) getActivity()).onDialogResult(this, Activity.RESULT_CANCELED);
		}
	}

	@Override
	public void onDismiss(final DialogInterface dialog) {
		super.onDismiss(dialog);
        // All three conditions must hold: no earlier cancel, a non-null dialog, and a view that
        // has not been destroyed.
        if (!cancelled && dialog != null && !viewDestroyed) {
            if (getParentFragment() != null && getParentFragment() instanceof ActionBarConfigProvider) {
                ((ActionBarConfigProvider) getParentFragment()).onDialogResult(this, Activity.RESULT_OK);
            } else if (getActivity() instanceof ActionBarConfigProvider) {
                ((ActionBarConfigProvider) getActivity()).onDialogResult(this, Activity.RESULT_OK);
            }
		}
	}

}
