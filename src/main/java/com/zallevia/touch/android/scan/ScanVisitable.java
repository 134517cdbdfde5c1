package com.zallevia.touch.android.scan;

/**
 * Receives the result of scan events.
 *
 * @see ScanManager
 */
public interface ScanVisitable {

	/**
	 * This method is executed during the scan event receiving.
	 *
	 * @param barcode code of scanned barcode
	 */
	boolean onScanResultReceived(String barcode);

}
