/*
 * handle puts the error's message into the arguments of a new ErrorDialog and returns it without
 * showing it, so the caller has to show it. The dialog reads the message back from its arguments
 * in onCreateDialog, so the message is still there when the fragment is recreated.
 */
package com.raltalor.purple.android.app.purple.errors;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.raltalor.purple.android.app.errors.AppError;
import com.raltalor.purple.android.app.purple.R;

/**
 * Turns an error into the dialog that shows it.
 */
public final class ErrorHandler {

    private ErrorHandler() {
    }

    public static DialogFragment handle(final AppError error) {
        final Bundle args = new Bundle();
        args.putString(ErrorDialog.ARG_MESSAGE, error.getMessage());
        final ErrorDialog dialog = new ErrorDialog();
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Shows the message of an error.
     */
    public static class ErrorDialog extends DialogFragment {

        static final String ARG_MESSAGE = "message";

        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState) {
            // The OK button has no listener, so it only closes the dialog.
            return new AlertDialog.Builder(getActivity())
                    .setMessage(getArguments().getString(ARG_MESSAGE))
                    .setPositiveButton(R.string.ok, null)
                    .create();
        }
    }
}
