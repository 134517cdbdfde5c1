package com.zallevia.touch.android.utils;

import com.zallevia.touch.android.TouchApplication;

/**
 * Last resort for an error that cannot be stored in the database log: it goes to the system log
 * and to a notification that lets the user share it. It never calls Log.reportLog, and it never
 * throws, so Log.reportLog can fall back on it.
 */
public class LogAndNotify {

	public static int e(String tag, String msg, Throwable tr) {
		int ret = android.util.Log.e(tag, msg, tr);
		try {
			NotificationUtils.displayErrorToShare(TouchApplication.getInstance(), System.currentTimeMillis(),
					Thread.currentThread().getName(), tag, msg, android.util.Log.getStackTraceString(tr));
		} catch (Exception e) {
			android.util.Log.e(tag, "Unable to notify the error", e);
		}
		return ret;
	}

}
