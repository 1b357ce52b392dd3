/*
 * Shows a spinning progress dialog while a request runs. The request id and the title and message
 * resource ids travel in the fragment's arguments, set by newInstance, so the dialog can be
 * rebuilt from them whenever the fragment is re-created.
 */
package com.raltalor.purple.android.commons.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.raltalor.purple.android.commons.ActionBarConfigProvider;

/**
 * A progress dialog for a request. Cancelling it reports RESULT_CANCELED to the activity, when
 * that takes dialog results, which then drops the request.
 */
public class LoadingDialogFragment extends DialogFragment {

    public static final String TAG = LoadingDialogFragment.class.getSimpleName();

    private static final String ARG_REQUEST_ID = "requestId";
    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";

    /**
     * Only this method sets the arguments. A fragment built with the bare constructor has none,
     * and getRequestId and onCreateDialog would then throw.
     */
    public static LoadingDialogFragment newInstance(final String requestId, final int titleRes, final int messageRes) {
        final Bundle args = new Bundle();
        args.putString(ARG_REQUEST_ID, requestId);
        args.putInt(ARG_TITLE, titleRes);
        args.putInt(ARG_MESSAGE, messageRes);
        final LoadingDialogFragment fragment = new LoadingDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public String getRequestId() {
        return getArguments().getString(ARG_REQUEST_ID);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(getArguments().getInt(ARG_TITLE));
        // The title goes in as a resource id, while the message is turned into text first. Both
        // are read from the arguments anew each time the dialog is built.
        dialog.setMessage(getString(getArguments().getInt(ARG_MESSAGE)));
        dialog.setIndeterminate(true);
        return dialog;
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        super.onCancel(dialog);
        if (getActivity() instanceof ActionBarConfigProvider) {
            ((ActionBarConfigProvider) getActivity()).onDialogResult(this, Activity.RESULT_CANCELED);
        }
    }
}
