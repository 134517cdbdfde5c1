/*
 * Action reporting the status of an initial data load; perform reacts to it differently depending
 * on whether database download mode is on.
 */
package com.zallevia.touch.domain.action;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.TouchApplication;
import com.zallevia.touch.android.utils.Log;
import com.zallevia.touch.android.utils.database.DataBaseHelper;
import com.zallevia.touch.domain.Action;

import org.json.JSONException;

public class ActionInitDataStatus extends Action {
	
	public static final String STATUS_ATTRIBUT = "status";
	
	public enum Status {
		INPROGRESS,
		COMPLETE,
		CONF_COMPLETE
	}

	
	@Override
	public void perform(SQLiteDatabase db, Context context) {
		// In download mode only CONF_COMPLETE matters, and it marks the configuration as loaded.
		// Otherwise an INPROGRESS status first clears the database, and loading is marked as
		// started whatever the status.
		if (Prefs.dbDownloadProcess()) {
			// if configuration completed, set the flag
			if (hasStatus(Status.CONF_COMPLETE)) {
				TouchApplication.getInstance().setConfigurationLoaded();
			}
		} else {
			if (hasStatusInProgress())
				DataBaseHelper.clearDatabase(db);
			// mark database as loading
			TouchApplication.getInstance().setInitDataloadingStarted(db, this);
		}
	}
	

	/**
	 * Compares the status detail with the enum constant's name; a missing status is logged and
	 * counts as false. For example, status COMPLETE makes hasStatus(COMPLETE) true and
	 * hasStatusInProgress false.
	 */
	public boolean hasStatus(Status status) {
		boolean found = false;
		try {
			found = status.name().equals(details.getString(STATUS_ATTRIBUT));
		} catch (JSONException e) {
			Log.e("CARLTouch", e.getMessage(), e);
		}
		return found;
	}
	public boolean hasStatusInProgress() {
		return hasStatus(Status.INPROGRESS);
	}

	
	
}
