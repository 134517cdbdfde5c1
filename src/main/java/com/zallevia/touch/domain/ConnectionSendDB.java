package com.zallevia.touch.domain;

import android.content.Context;

import com.zallevia.touch.dto.ConnectionSendDBDTO;

/**
 * A Connection sent under its own type, which asks the server for a new database.
 */
public class ConnectionSendDB extends ConnectionSendDBDTO {

	public ConnectionSendDB() {
	}

	public ConnectionSendDB(Context context, String entityId) {
		Connection.fill(this, context, entityId);
	}

	public void saveServerInfoToPreferences(Context context) {
		Connection.saveServerInfoToPreferences(this);
	}

}
