/*
 * Integer lifecycle states for connections: stopped, starting, started, stopping.
 */
package com.zallevia.touch.android.connection;

public interface ConnectionStatus {

	int STOPPED = 0;
	int STARTING = 1;
	int STARTED = 2;
	int STOPPING = 3;

}
