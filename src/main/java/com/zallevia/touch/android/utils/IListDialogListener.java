/*
 * Receives a selected list item's view, label, position, id and tag.
 */
package com.zallevia.touch.android.utils;

import android.view.View;

public interface IListDialogListener {

	void onListItemSelected(View view, String label, int position, int id, String tag);
	
}
