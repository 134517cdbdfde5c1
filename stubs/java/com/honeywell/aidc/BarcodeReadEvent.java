// Stand-in for the Honeywell AIDC SDK's BarcodeReadEvent (device SDK, not served by any registry).
package com.honeywell.aidc;

/** One barcode read by a reader. */
public class BarcodeReadEvent {

	private final String barcodeData;

	BarcodeReadEvent(String barcodeData) {
		this.barcodeData = barcodeData;
	}

	public String getBarcodeData() {
		return barcodeData;
	}
}
