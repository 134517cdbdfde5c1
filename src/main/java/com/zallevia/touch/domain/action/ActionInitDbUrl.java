/*
 * Action carrying the relative path of a database to download; it acts only in download mode.
 */
package com.zallevia.touch.domain.action;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.connection.DbDownloadAndReplaceHandler;
import com.zallevia.touch.android.utils.Log;
import com.zallevia.touch.domain.Action;

import org.json.JSONException;

public class ActionInitDbUrl extends Action {
	public static final String URL = "url";
	
	@Override
	public void perform(SQLiteDatabase db, Context context) {
		// The server URL and the path are joined as they are, with no separator added. A missing
		// url detail is logged and shown as an initialisation error instead of starting a
		// download.
		if (Prefs.dbDownloadProcess()) {
			try {
				String path = details.getString(URL);
				String url = Prefs.httpServerURL() + path;
				DbDownloadAndReplaceHandler.startDbDownload(context, url, true);
			} catch (JSONException e) {
				Log.e("CARLTouch", e.getMessage(), e);
				DbDownloadAndReplaceHandler.showInitError(e.getMessage());
			}
		}
	}
	

}
