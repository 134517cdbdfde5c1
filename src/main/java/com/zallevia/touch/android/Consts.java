package com.zallevia.touch.android;

/**
 * SDCARD_DIR is built from APP_NAME, so renaming the app also moves its sdcard folder.
 */
public interface Consts {

	/** Name of the application */
	public static final String APP_NAME = "CARLTouch";

	/** Folder of this application on the user's sdcard */
	public static final String SDCARD_DIR = "/" + Consts.APP_NAME;
}
