/*
 * Shows a message that the kiosk failed to load, with a retry button that starts a new kiosk sync
 * through the activity's KioskContext.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.kiosk.KioskContext;

/**
 * Tells that the kiosk could not be loaded, and lets the user try again.
 */
public class KioskErrorDialog extends DialogFragment {

    public static final String TAG = KioskErrorDialog.class.getSimpleName();

    public static KioskErrorDialog newInstance() {
        return new KioskErrorDialog();
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.kiosk_load_failed)
                .setPositiveButton(R.string.retry, (dialog, which) -> {
                    // The context is looked up when the button is clicked; when the activity has
                    // none the click does nothing.
                    final KioskContext kioskContext = KioskContext.of(getActivity());
                    if (kioskContext != null) {
                        kioskContext.getKioskManager().triggerKioskSync();
                    }
                })
                .create();
    }
}
