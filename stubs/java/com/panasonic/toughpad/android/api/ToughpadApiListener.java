// Stand-in for the Panasonic Toughpad SDK's ToughpadApiListener (device SDK, not served by any registry).
package com.panasonic.toughpad.android.api;

/** Told when the connection to the device's API is made or lost. */
public interface ToughpadApiListener {

	void onApiConnected(int version);

	void onApiDisconnected();
}
