/*
 * Adds a neutral-button callback, also receiving a tag, to the positive one.
 */
package com.zallevia.touch.android.utils;

public interface IEditTextOccupationDialogListener extends IEditTextDialogListener {

	void onNeutralButtonClicked(String tag);
	
}
