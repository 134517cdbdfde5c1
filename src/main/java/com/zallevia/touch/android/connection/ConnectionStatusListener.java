package com.zallevia.touch.android.connection;

public interface ConnectionStatusListener {

	/**
	 * The new status is passed as a plain int.
	 */
	void onConnectionStatusChanged(int connectionStatus);

}
