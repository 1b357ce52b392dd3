/*
 * Shows the missing-storage message and, when the user taps OK, stores a boolean preference
 * marking the warning as shown.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.kiosk.KioskContext;

/**
 * Tells, once, that the storage chosen for the issues is not available.
 */
public class MissingStoragePathDialog extends DialogFragment {

    public static final String TAG = MissingStoragePathDialog.class.getSimpleName();

    public static MissingStoragePathDialog newInstance() {
        return new MissingStoragePathDialog();
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Resolved once while the dialog is built, and captured by the OK listener.
        final KioskContext kioskContext = KioskContext.of(getActivity());
        // Only the positive button sets the flag; closing the dialog any other way leaves the
        // preference unset, so a check on that flag would show the warning again.
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.kiosk_storage_missing_path_message)
                .setPositiveButton(R.string.ok, (dialog, which) -> kioskContext.getPreferenceStore()
                        .putBoolean(R.string.pref_storage_missing_path_warning_shown, true))
                .create();
    }
}
