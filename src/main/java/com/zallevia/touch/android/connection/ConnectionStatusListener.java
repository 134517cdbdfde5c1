/*
 * Receives connection status changes. Its STATUS_ constants reuse the ConnectionStatus values, so
 * both sets of names compare equal.
 */
package com.zallevia.touch.android.connection;

public interface ConnectionStatusListener {

	int STATUS_DISCONNECTED = ConnectionStatus.STOPPED;
	int STATUS_CONNECTING = ConnectionStatus.STARTING;
	int STATUS_CONNECTED = ConnectionStatus.STARTED;
	int STATUS_DISCONNECTING = ConnectionStatus.STOPPING;

	void onConnectionStatusChanged(int connectionStatus);

}
