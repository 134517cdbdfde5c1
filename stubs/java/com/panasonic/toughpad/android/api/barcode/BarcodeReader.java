// Stand-in for the Panasonic Toughpad SDK's BarcodeReader (device SDK, not served by any registry).
package com.panasonic.toughpad.android.api.barcode;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One barcode reader of the device. {@link #read(String)} stands for the reader reading a
 * barcode: an enabled reader tells its listeners.
 */
public class BarcodeReader {

	private final List<BarcodeListener> listeners = new CopyOnWriteArrayList<BarcodeListener>();
	private volatile boolean enabled;

	public boolean isEnabled() {
		return enabled;
	}

	/** The stand-in reader is ready at once, well within the timeout. */
	public void enable(long timeoutMs) {
		enabled = true;
	}

	public void disable() {
		enabled = false;
	}

	public void addBarcodeListener(BarcodeListener listener) {
		listeners.add(listener);
	}

	public void clearBarcodeListener() {
		listeners.clear();
	}

	/**
	 * The reader reads text: when enabled, each listener gets it, on the calling thread.
	 *
	 * @return whether the reader was enabled
	 */
	public boolean read(String text) {
		if (!enabled) {
			return false;
		}
		BarcodeData data = new BarcodeData(text);
		for (BarcodeListener listener : listeners) {
			listener.onRead(this, data);
		}
		return true;
	}
}
