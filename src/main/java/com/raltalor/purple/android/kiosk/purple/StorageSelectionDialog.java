/*
 * Lists the issue manager's storage paths and, when one is tapped, saves that storage's id as the
 * default storage preference. The text shown and the id stored come from the same list index.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.content.StoragePath;
import com.raltalor.purple.android.kiosk.KioskContext;

import java.util.List;

/**
 * Lets the user choose the storage the issues are downloaded to.
 */
public class StorageSelectionDialog extends DialogFragment {

    public static final String TAG = StorageSelectionDialog.class.getSimpleName();

    public static StorageSelectionDialog newInstance() {
        return new StorageSelectionDialog();
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final KioskContext kioskContext = KioskContext.of(getActivity());
        final List<StoragePath> storages = kioskContext.getIssueManager().getStoragePaths();
        // The paths are copied in list order, so the index which that the click listener receives
        // points back to the same StoragePath in storages.
        final String[] paths = new String[storages.size()];
        for (int i = 0; i < paths.length; i++) {
            paths[i] = storages.get(i).getPath();
        }
        // An empty list gives a dialog with a title and no items. Closing it without a choice
        // leaves the stored default unchanged.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.kiosk_storage_selection_title)
                .setItems(paths, (dialog, which) -> kioskContext.getPreferenceStore()
                        .putString(R.string.pref_settings_default_storage, storages.get(which).getId()))
                .create();
    }
}
