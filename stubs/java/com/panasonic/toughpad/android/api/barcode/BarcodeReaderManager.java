// Stand-in for the Panasonic Toughpad SDK's BarcodeReaderManager (device SDK, not served by any registry).
package com.panasonic.toughpad.android.api.barcode;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The device's barcode readers: none off a Toughpad. The list is the device's own, so adding a
 * {@link BarcodeReader} to it stands for a device that has one.
 */
public final class BarcodeReaderManager {

	private static final List<BarcodeReader> READERS = new CopyOnWriteArrayList<BarcodeReader>();

	private BarcodeReaderManager() {
	}

	public static List<BarcodeReader> getBarcodeReaders() {
		return READERS;
	}
}
