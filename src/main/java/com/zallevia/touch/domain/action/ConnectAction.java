/*
 * Carries connection settings from construction to execution: the constructor serializes a
 * Connection built from the context and entity id into details, and perform rebuilds it from
 * details and saves its server info to preferences.
 */
package com.zallevia.touch.domain.action;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zallevia.touch.domain.Action;
import com.zallevia.touch.domain.Connection;
import com.zallevia.touch.dto.JSONUtils;

import org.json.JSONException;

public class ConnectAction extends Action {

	public ConnectAction() {
	}
	
	public ConnectAction(Context context, String entityId) {
		try{
			Connection connection = new Connection(context, entityId);
			this.details = JSONUtils.toJSONObject(connection);
		} catch (JSONException e){
			throw new RuntimeException(e);
		}
	}

	@Override
	public void perform(SQLiteDatabase db, Context context) {
		try{
			Connection connection = JSONUtils.fromJSONObject(this.details, Connection.class);
			connection.saveServerInfoToPreferences(context);
		} catch (JSONException e){
			// JSON errors are rethrown unchecked, so malformed details abort perform instead of
			// being skipped.
			throw new RuntimeException(e);
		}
	}
	
}
