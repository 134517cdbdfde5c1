package com.zallevia.touch.android.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Hides the soft keyboard. Both forms do nothing when there is nothing to hide it from.
 */
public class KeyboardUtils {

	/**
	 * Hides the keyboard shown for the view that has the focus in the activity.
	 */
	public static void hideKeyboard(Activity activity) {
		if (activity != null) {
			View view = activity.getCurrentFocus();
			if (view == null) {
				view = activity.getWindow().getDecorView();
			}
			hideKeyboard(activity, view);
		}
	}

	/**
	 * Hides the keyboard shown for the edit text. The context may be null, for a fragment that is
	 * already detached: the edit text's own context is used then.
	 */
	public static void hideKeyboard(Context context, EditText editText) {
		if (editText != null) {
			hideKeyboard(context != null ? context : editText.getContext(), (View) editText);
		}
	}

	private static void hideKeyboard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

}
