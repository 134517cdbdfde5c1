// Stand-in for the Panasonic Toughpad SDK's ToughpadApi (device SDK, not served by any registry).
package com.panasonic.toughpad.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.panasonic.toughpad.android.api.barcode.BarcodeReaderManager;

/**
 * The connection to the device's API. A device is one with barcode readers: with none,
 * initialize throws, as off a Toughpad.
 */
public final class ToughpadApi {

	private ToughpadApi() {
	}

	/** Connects, then tells the listener on the main looper. */
	public static void initialize(Context context, final ToughpadApiListener listener) {
		if (BarcodeReaderManager.getBarcodeReaders().isEmpty()) {
			throw new IllegalStateException("No Toughpad device");
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onApiConnected(1);
			}
		});
	}

	/** Nothing stays bound to the stand-in device, so there is nothing to let go. */
	public static void destroy() {
	}
}
