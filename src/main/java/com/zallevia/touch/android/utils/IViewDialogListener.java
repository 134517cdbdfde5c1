/*
 * Receives a positive-button click without any arguments.
 */
package com.zallevia.touch.android.utils;

public interface IViewDialogListener {

	void onPositiveButtonClicked();
	
}
