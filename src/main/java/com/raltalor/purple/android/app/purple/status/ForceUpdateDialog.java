/*
 * Tells the user that this app version must be updated and, on confirmation, opens an update
 * destination and finishes the activity. The destination comes from the injected AppConfig and
 * from the update URL passed to newInstance. For the manager app it is a website from resources.
 * Otherwise it is the given URL or, when that is null or empty, the store intent from
 * AppStatusManager.
 */
package com.raltalor.purple.android.app.purple.status;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.app.purple.InjectableDialogFragment;
import com.raltalor.purple.android.app.purple.PurpleActivityComponent;
import com.raltalor.purple.android.app.purple.config.AppConfig;

import javax.inject.Inject;

/**
 * Dialog to show that an App is version that should not be used anymore and needs an update.
 *
 */
public class ForceUpdateDialog extends InjectableDialogFragment {

    public static final String TAG = ForceUpdateDialog.class.getSimpleName();
    private static final String ARG_UPDATE_URL = "UPDATE_URL";

    /**
     * Both fields are filled by injectComponent and are read only in the click handler.
     */
    @Inject
    AppStatusManager statusManager;
    @Inject
    AppConfig appConfig;

    private String updateUrl;

    public ForceUpdateDialog() {
        // empty constructor
    }

    public static ForceUpdateDialog newInstance(final String updateUrl) {
        ForceUpdateDialog dialog = new ForceUpdateDialog();
        Bundle args = new Bundle();
        args.putString(ARG_UPDATE_URL, updateUrl);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected void injectComponent(final PurpleActivityComponent builder) {
        builder.injectForceUpdateDialog(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once here and may be null.
        updateUrl = getArguments().getString(ARG_UPDATE_URL);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        // finish() runs after each branch, so confirming always closes the current activity.
        dialogBuilder.setMessage(getString(R.string.app_force_update_message_android)).setPositiveButton(R.string.app_force_update, (dialog, which) -> {
            dialog.dismiss();
            if (appConfig.isManagerApp()) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.purple_manager_website))));
            } else {
                // TextUtils.isEmpty treats null and an empty string alike.
                if (TextUtils.isEmpty(updateUrl)) {
                    startActivity(statusManager.getStoreIntent());
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl)));
                }
            }
            getActivity().finish();
        });
        return dialogBuilder.create();
    }
}
