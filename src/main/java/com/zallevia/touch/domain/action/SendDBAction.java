/*
 * Mirrors the connect action for database sending: the constructor serializes a ConnectionSendDB
 * built from the context and entity id into details, and perform restores it from details and
 * saves its server info to preferences.
 */
package com.zallevia.touch.domain.action;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zallevia.touch.domain.Action;
import com.zallevia.touch.domain.ConnectionSendDB;
import com.zallevia.touch.dto.JSONUtils;

import org.json.JSONException;

public class SendDBAction extends Action {

	public SendDBAction() {
	}
	
	public SendDBAction(Context context, String entityId) {
		try{
			ConnectionSendDB connection = new ConnectionSendDB(context, entityId);
			this.details = JSONUtils.toJSONObject(connection);
		} catch (JSONException e){
			throw new RuntimeException(e);
		}
	}

	@Override
	public void perform(SQLiteDatabase db, Context context) {
		try{
			ConnectionSendDB connection = JSONUtils.fromJSONObject(this.details, ConnectionSendDB.class);
			connection.saveServerInfoToPreferences(context);
		} catch (JSONException e){
			// JSON errors become unchecked exceptions, so perform aborts on malformed details.
			throw new RuntimeException(e);
		}
	}
	
}
