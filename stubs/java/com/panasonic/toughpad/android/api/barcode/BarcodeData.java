// Stand-in for the Panasonic Toughpad SDK's BarcodeData (device SDK, not served by any registry).
package com.panasonic.toughpad.android.api.barcode;

/** One barcode read. */
public class BarcodeData {

	private final String textData;

	BarcodeData(String textData) {
		this.textData = textData;
	}

	public String getTextData() {
		return textData;
	}
}
