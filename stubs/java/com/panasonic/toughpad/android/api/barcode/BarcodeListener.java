// Stand-in for the Panasonic Toughpad SDK's BarcodeListener (device SDK, not served by any registry).
package com.panasonic.toughpad.android.api.barcode;

/** Told of each read of a reader it was added to. */
public interface BarcodeListener {

	void onRead(BarcodeReader reader, BarcodeData data);
}
