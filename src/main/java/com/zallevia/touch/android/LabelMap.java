package com.zallevia.touch.android;

/**
 * Gives the resource name of a string id, the name under which a server label overrides it (see
 * Prefs.label and Prefs.setLabel).
 */
public class LabelMap {

	public static String resName(int resId) {
		return TouchApplication.getInstance().getResources().getResourceEntryName(resId);
	}

}
