/*
 * Opens the transfer dialog in task mode, with the actor prompt as label and Cancel/OK texts; the
 * returned object is a plain TransferDialogFragment.
 */
package com.zallevia.touch.android.utils;

import android.content.Context;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;

public class TaskTransferDialogFragment extends TransferDialogFragment {
	
	public static TransferDialogFragment create(String title, TransferListener listener, Context ctx){
		return create(title, Prefs.label(R.string.task_transfer_actor), listener, Prefs.label(R.string.cancel), Prefs.label(R.string.ok), true);
	}
}
