/*
 * Adds free-text message delivery to connection status callbacks.
 */
package com.zallevia.touch.android.connection;

public interface ConnectionListener extends ConnectionStatusListener {

	void onMessage(String message);

}
