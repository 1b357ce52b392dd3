/*
 * Builds an alert dialog listing the category names that CategoryProvider reads. Picking one
 * stores its key and tags through the kiosk manager and reports a positive result, while
 * cancelling reports a negative one. Both results reach the parent fragment only when it
 * implements ActionBarConfigProvider.
 */
package com.raltalor.purple.android.kiosk.purple.categories;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.commons.ActionBarConfigProvider;
import com.raltalor.purple.android.kiosk.KioskContext;
import com.raltalor.purple.android.kiosk.purple.KioskManagerImpl;

import java.util.Collections;
import java.util.List;

/**
 * Lets the user choose the category of a kiosk app. The choice, or the cancel, is reported to the
 * fragment that shows the dialog.
 */
public class CategorySelectionDialog extends DialogFragment {

    public static final String TAG = CategorySelectionDialog.class.getSimpleName();

    public static CategorySelectionDialog newInstance() {
        return new CategorySelectionDialog();
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final KioskContext kioskContext = KioskContext.of(getActivity());
        // blockingGet reads the file on the thread that creates the dialog, which is the main
        // thread. A read error yields the same empty list as a missing file, because only the list
        // is taken from the state and the error is dropped.
        final CategoryList list = new CategoryProvider(kioskContext.getFileManager()).getCategoryState().blockingGet().getCategoryList();
        final List<CategoryItem> categories = list != null ? list.getCategories() : Collections.<CategoryItem>emptyList();
        final String[] names = new String[categories.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = categories.get(i).getName();
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.kiosk_category_selection_title)
                .setItems(names, (dialog, which) -> {
                    // which is the index of the tapped row; it matches categories because names
                    // was filled in the same order.
                    final CategoryItem category = categories.get(which);
                    ((KioskManagerImpl) kioskContext.getKioskManager()).saveSelectedCategory(category.getKey(), category.getTags());
                    report(DialogInterface.BUTTON_POSITIVE);
                })
                .create();
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        super.onCancel(dialog);
        report(DialogInterface.BUTTON_NEGATIVE);
    }

    private void report(final int resultCode) {
        // Without such a parent, including when there is no parent at all, the result is dropped.
        if (getParentFragment() instanceof ActionBarConfigProvider) {
            ((ActionBarConfigProvider) getParentFragment()).onDialogResult(this, resultCode);
        }
    }
}
