// Stand-in for the Honeywell AIDC SDK's BarcodeReader (device SDK, not served by any registry).
package com.honeywell.aidc;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A reader of the device's one scanner. The reader that claimed the scanner gets its reads:
 * {@link #scan(String)} stands for the device reading a barcode.
 */
public class BarcodeReader {

	/** Told of each read of the reader. */
	public interface BarcodeListener {
		void onBarcodeEvent(BarcodeReadEvent event);

		void onFailureEvent(BarcodeFailureEvent event);
	}

	private static BarcodeReader claimed;

	private final List<BarcodeListener> listeners = new CopyOnWriteArrayList<BarcodeListener>();

	BarcodeReader() {
	}

	/** Takes the scanner, from whatever reader held it. */
	public void claim() throws ScannerUnavailableException {
		synchronized (BarcodeReader.class) {
			claimed = this;
		}
	}

	public void release() {
		synchronized (BarcodeReader.class) {
			if (claimed == this) {
				claimed = null;
			}
		}
	}

	/** The stand-in scanner reads every symbology, so its settings change nothing. */
	public void setProperty(String name, String value) throws UnsupportedPropertyException {
	}

	public void setProperties(Map<String, Object> values) {
	}

	public void addBarcodeListener(BarcodeListener listener) {
		listeners.add(listener);
	}

	public void removeBarcodeListener(BarcodeListener listener) {
		listeners.remove(listener);
	}

	/**
	 * The scanner reads data: the reader that claimed it tells its listeners, on the calling
	 * thread. A read with no claiming reader is lost.
	 *
	 * @return whether a reader had claimed the scanner
	 */
	public static boolean scan(String data) {
		BarcodeReader reader;
		synchronized (BarcodeReader.class) {
			reader = claimed;
		}
		if (reader == null) {
			return false;
		}
		for (BarcodeListener listener : reader.listeners) {
			listener.onBarcodeEvent(new BarcodeReadEvent(data));
		}
		return true;
	}
}
