package com.zallevia.touch.android.scan;

/**
 * Interface to use to wrap barcode reader service to manage their life cycles.
 * The reception of the barcode is executed by the
 * {@link ScanVisitable#onScanResultReceived}.
 *
 * @see ScanManagerFactory#create
 */
public interface ScanManager {

	/**
	 * Starts delivering scans to the activity. unregister undoes this.
	 */
	void register();

	void unregister();
}
