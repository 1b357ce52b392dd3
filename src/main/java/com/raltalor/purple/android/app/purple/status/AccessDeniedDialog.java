/*
 * Shows a one-button alert saying that access was denied. Pressing OK dismisses the alert and
 * finishes the hosting activity. It takes no arguments and needs no injected dependencies.
 */
package com.raltalor.purple.android.app.purple.status;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.app.purple.InjectableDialogFragment;
import com.raltalor.purple.android.app.purple.PurpleActivityComponent;

/**
 * Dialog to show that access to the app was denied. Confirming it closes the activity.
 *
 */
public class AccessDeniedDialog extends InjectableDialogFragment {

    public static final String TAG = AccessDeniedDialog.class.getSimpleName();

    public AccessDeniedDialog() {
        // empty constructor
    }

    public static AccessDeniedDialog newInstance() {
        return new AccessDeniedDialog();
    }

    @Override
    protected void injectComponent(PurpleActivityComponent builder) {
        // nothing needs to be injected
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        // getActivity() is looked up when OK is pressed, not when the dialog is built, so finish()
        // reaches the activity the fragment is attached to at that moment.
        dialogBuilder.setMessage(R.string.app_access_denied_message).setPositiveButton(android.R.string.ok, (dialog, which) -> {
            dialog.dismiss();
            getActivity().finish();
        });
        return dialogBuilder.create();
    }
}
