/*
 * Controls the connection lifecycle and sends outbound messages, reporting ConnectionStatus states
 * and an identifier.
 */
package com.zallevia.touch.android.connection;

public interface ServerConnector extends ConnectionStatus {

	void start();

	void stop();

	void sendMessage(String message);

	String getConnectionId();

}
