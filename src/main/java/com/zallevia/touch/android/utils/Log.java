/*
 * Static logging facade: the level methods and constants pass straight through to
 * android.util.Log, while reportLog stores a log entry in the app database by recording a
 * CreateAction for a new LogDTO. If building or recording that entry throws, reportLog falls back
 * to LogAndNotify.e, which is the only place its tag is used.
 */
package com.zallevia.touch.android.utils;

import android.content.Context;

import com.zallevia.touch.android.TouchApplication;
import com.zallevia.touch.android.utils.database.DataBaseHelper;
import com.zallevia.touch.domain.action.CreateAction;
import com.zallevia.touch.dto.LogDTO;
import com.zallevia.touch.dto.LogExceptionDTO;

import java.util.Date;

public class Log{

	/**
	 * Each wrapper returns android.util.Log's result, the number of bytes written.
	 */
	public static int e(String tag, String msg, Throwable tr) {
		return android.util.Log.e(tag,msg,tr);
	}
	public static int e(String tag, String msg) {
		return android.util.Log.e(tag,msg);
	}
	public static int w(String tag, String msg, Throwable tr) {
		return android.util.Log.w(tag,msg,tr);
	}
	public static int w(String tag,  String msg) {
		return android.util.Log.w(tag,msg);
	}
	public static int i(String tag, String msg,Throwable tr) {
		return android.util.Log.i(tag,msg,tr);
	}
	public static int i(String tag,String msg) {
		return android.util.Log.i(tag,msg);
	}
	public static int d(String tag,String msg, Throwable tr) {
		return android.util.Log.d(tag,msg,tr);
	}	
	public static int d(String tag, String msg) {
		return android.util.Log.d(tag,msg);
	}
	public static int v(String tag, String msg, Throwable tr) {
		return android.util.Log.v(tag,msg,tr);
	}
	public static int v(String tag, String msg) {
		return android.util.Log.v(tag,msg);
	}
	/**
	 * Checks to see whether or not a log for the specified tag is loggable at the specified level.
	 */
	public static boolean isLoggable(String tag, int level) {
		return android.util.Log.isLoggable(tag, level);
	}
	
	public static void reportLog(LogDTO.LogLevel type,String tag,String msg) {
		// Same as the four-argument form with no exception attached.
		reportLog(type, tag, msg, null);
	}
	public static void reportLog(LogDTO.LogLevel type,String tag,String msg, Throwable tr) {
		try {
			// The timestamp is epoch milliseconds from the current clock; exception details are
			// wrapped only when tr is non-null.
			LogDTO logDTO = new LogDTO(new Date().getTime(), type, msg, Thread.currentThread().getName(), 
					(tr == null ? null : new LogExceptionDTO(tr)));
			logDTO.id = IDGeneration.getNextId();
			Context context = TouchApplication.getInstance().getApplicationContext();
			
			CreateAction action = new CreateAction(logDTO);
			// The entry is recorded on the writable database obtained from the application
			// context, not from a caller-supplied one.
			action.record(DataBaseHelper.getWritableDatabase(context));
		} catch (Exception e) {
			// the log could not be stored, fall back to the system log
			LogAndNotify.e(tag, msg, tr);
		}
	}

	  /**
	   * Level constants mirror android.util.Log so callers can pass them to isLoggable without
	   * importing the platform class.
	   */
	  public static final int VERBOSE = android.util.Log.VERBOSE;
	  public static final int DEBUG   = android.util.Log.DEBUG;
	  public static final int INFO    = android.util.Log.INFO;
	  public static final int WARN    = android.util.Log.WARN;
	  public static final int ERROR   = android.util.Log.ERROR;
	  public static final int ASSERT  = android.util.Log.ASSERT;

	
}
