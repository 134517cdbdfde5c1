/*
 * Receives a positive-button click along with a tag string.
 */
package com.zallevia.touch.android.utils;

public interface IEditTextDialogListener {

	void onPositiveButtonClicked(String tag);
	
}
