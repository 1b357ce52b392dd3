/*
 * Shows a modal message dialog with a title and one OK button. newInstance places the title and
 * message in the fragment's arguments, onCreate reads them back, and onCreateDialog builds the
 * AlertDialog from them. onStart then colours the platform title and divider views.
 */
package com.raltalor.purple.android.app.purple.connect.manager;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.app.purple.InjectableDialogFragment;
import com.raltalor.purple.android.app.purple.PurpleActivityComponent;
import com.raltalor.purple.android.commons.view.ViewUtils;

public class MessageDialogFragment extends InjectableDialogFragment {
	public static final String TAG = MessageDialogFragment.class.getSimpleName();
	private static final String ARG_MESSAGE = "dialog_message";
	private static final String ARG_TITLE = "dialog_title";
	private String message;
	private String title;

	/**
	 * Left empty, so this dialog receives no injected dependencies.
	 */
	@Override
	protected void injectComponent(PurpleActivityComponent component) {
	}

	/**
	 * Arguments are kept across fragment recreation, so the title and message persist when the
	 * screen is rebuilt.
	 */
	public static MessageDialogFragment newInstance(String title, String message) {
		MessageDialogFragment fragment = new MessageDialogFragment();
		Bundle args = new Bundle();
		args.putString(ARG_TITLE, title);
		args.putString(ARG_MESSAGE, message);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arguments = getArguments();
		// Assumes an argument bundle is present, as newInstance always sets one. Creating the
		// fragment another way leaves getArguments null.
		this.title = arguments.getString(ARG_TITLE);
		this.message = arguments.getString(ARG_MESSAGE);
		// Blocks dismissal with the back button, so the user must press OK.
		setCancelable(false);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// A null listener on the positive button still closes the dialog when it is pressed.
		AlertDialog dialog = new AlertDialog.Builder(getActivity())
				.setTitle(this.title)
				.setMessage(this.message)
				.setPositiveButton(R.string.ok, null)
				.create();
		// setCancelable(false) covers the back button; this line also ignores taps outside the
		// dialog.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	// Tints the platform dialog title and divider, where present, in the brand colour
	@Override
	public void onStart() {
		super.onStart();
		Resources resources = getResources();
		// getIdentifier returns 0 when the platform has no view with that ID, so findView can
		// yield null and the null checks skip tinting.
		TextView alertTitle = ViewUtils.findView(getDialog(), resources.getIdentifier("alertTitle", "id", "android"));
		if (alertTitle != null) {
			alertTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.purple));
		}
		View divider = ViewUtils.findView(getDialog(), resources.getIdentifier("titleDivider", "id", "android"));
		if (divider != null) {
			divider.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.purple));
		}
	}
}
