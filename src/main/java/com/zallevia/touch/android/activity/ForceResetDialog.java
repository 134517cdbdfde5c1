/*
 * Shows a cancelable yes/no dialog about a reset, with its title, message and button texts taken
 * from Prefs labels. newInstance stores the two click listeners, and onCreateDialog attaches them
 * to the buttons.
 */
package com.zallevia.touch.android.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;

public class ForceResetDialog extends DialogFragment {

	/**
	 * Kept only in fields, not in the arguments bundle, so they exist only on the instance
	 * returned by newInstance.
	 */
	private DialogInterface.OnClickListener positiveClickListener;
	private DialogInterface.OnClickListener negativeClickListener;

	public static ForceResetDialog newInstance(DialogInterface.OnClickListener positiveClickListener, DialogInterface.OnClickListener negativeClickListener) {
		ForceResetDialog instance = new ForceResetDialog();
		instance.positiveClickListener = positiveClickListener;
		instance.negativeClickListener = negativeClickListener;
		return instance;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		Context ctx = getActivity();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(Prefs.label(R.string.prefs_reset_dialog_title));
		builder.setMessage(Prefs.label(R.string.prefs_reset_dialog_detail));
		// Cancelling with back or an outside tap dismisses the dialog without calling either
		// listener.
		builder.setCancelable(true);
		builder.setPositiveButton(Prefs.label(R.string.prefs_reset_dialog_yes), positiveClickListener);
		builder.setNegativeButton(Prefs.label(R.string.prefs_reset_dialog_no), negativeClickListener);

		return builder.create();
	}

}
