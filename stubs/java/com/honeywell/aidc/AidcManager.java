// Stand-in for the Honeywell AIDC SDK's AidcManager (device SDK, not served by any registry).
package com.honeywell.aidc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The connection to the device's data collection service. The app only uses it where that service
 * runs; here it connects at once, on the main looper as the service's callback would.
 */
public final class AidcManager {

	/** Told once the connection is made. */
	public interface CreatedCallback {
		void onCreated(AidcManager aidcManager);
	}

	private AidcManager() {
	}

	public static void create(Context context, final CreatedCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onCreated(new AidcManager());
			}
		});
	}

	public BarcodeReader createBarcodeReader() {
		return new BarcodeReader();
	}
}
