/*
 * Builds the transfer-to-actor dialog for prepared inventories by passing localized title, cancel
 * and OK labels to TransferDialogFragment.create.
 */
package com.zallevia.touch.android.utils;

import android.content.Context;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;

public class PreparedInventoryTansferDialogFragment extends TransferDialogFragment {

	public static TransferDialogFragment create(String defaultText, TransferListener listener, Context ctx) {
		return TransferDialogFragment.create(defaultText, Prefs.label(R.string.stock_preparedinventory_transfer_actor), 
				listener, Prefs.label(R.string.cancel), Prefs.label(R.string.ok), false);
	}
	
}
