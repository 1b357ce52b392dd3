/*
 * Shows a retryable error after a failed status check and picks the message from the response code
 * of an AppStatusResult. newInstance stores the code's enum ordinal in the fragment arguments.
 * onCreate turns that ordinal back into the enum, and onCreateDialog builds an alert with a Retry
 * button. Pressing Retry reports back to the hosting activity through
 * ActionBarConfigProvider.onDialogResult.
 */
package com.raltalor.purple.android.app.purple.status;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;

import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.app.purple.InjectableDialogFragment;
import com.raltalor.purple.android.app.purple.PurpleActivityComponent;
import com.raltalor.purple.android.commons.ActionBarConfigProvider;

/**
 * Dialog to show that an App couldn't be loaded and that the user needs to retry.
 *
 */
public class AppStatusDialog extends InjectableDialogFragment {

    public static final String TAG = AppStatusDialog.class.getSimpleName();

    private static final String ARG_RESPONSE_CODE = "ARG_RESPONSE_CODE";

    private AppGuardResponseCode responseCode;

    public AppStatusDialog() {
        // empty constructor
    }

    public static AppStatusDialog newInstance(final AppStatusResult result) {
        AppStatusDialog dialog = new AppStatusDialog();
        Bundle args = new Bundle();
        // The enum is stored as its ordinal because Bundle has no enum slot. The value survives
        // fragment recreation with the arguments, but it only maps back correctly while the enum's
        // constant order stays the same.
        args.putInt(ARG_RESPONSE_CODE, result.getResponseCode().ordinal());
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected void injectComponent(PurpleActivityComponent builder) {
        // nothing needs to be injected
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateDialog, so responseCode is already set when the switch
        // below reads it.
        responseCode = AppGuardResponseCode.values()[getArguments().getInt(ARG_RESPONSE_CODE)];
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        switch (responseCode) {
            case UNKNOWN:
                dialogBuilder.setMessage(R.string.app_status_request_failed_android);
                addRetryButton(dialogBuilder);
                break;
            case LOCALE_CHANGED:
                dialogBuilder.setMessage(R.string.app_status_locale_changed_android);
                addRetryButton(dialogBuilder);
                break;
            case OFFLINE:
                dialogBuilder.setMessage(R.string.app_status_offline_android);
                addRetryButton(dialogBuilder);
                break;
            // These codes have no retry message here, and building the dialog for them throws
            // IllegalStateException, so callers must only create this dialog for the three codes
            // above.
            case OK:
            case FORBIDDEN:
            case UPDATE_REQUIRED:
                throw new IllegalStateException();
        }
        return dialogBuilder.create();
    }

    private void addRetryButton(final AlertDialog.Builder dialogBuilder) {
        // The activity is looked up at click time and is only notified when it implements
        // ActionBarConfigProvider; it receives this fragment and the result value 1.
        dialogBuilder.setPositiveButton(R.string.retry, (dialog, which) -> {
            FragmentActivity activity = getActivity();
            if (activity instanceof ActionBarConfigProvider) {
                ((ActionBarConfigProvider) activity).onDialogResult(AppStatusDialog.this, 1);
                dialog.dismiss();
            }
        });
    }
}
