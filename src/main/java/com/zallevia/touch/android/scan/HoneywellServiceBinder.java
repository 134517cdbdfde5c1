/*
 * Connects a Honeywell barcode reader to an activity and passes each decoded barcode to it. The
 * constructor asks AidcManager to create itself, and only in that creation callback is the reader
 * built, set to automatic trigger control, given its symbology and notification properties, and
 * registered. register claims the reader and adds this object as listener, and unregister releases
 * it and removes the listener. Both do nothing until the callback has set barcodeReader. Read
 * events are forwarded to the activity's onScanResultReceived on its UI thread.
 */
package com.zallevia.touch.android.scan;

import android.app.Activity;

import com.zallevia.touch.android.utils.Log;
import com.honeywell.aidc.AidcManager;
import com.honeywell.aidc.BarcodeFailureEvent;
import com.honeywell.aidc.BarcodeReadEvent;
import com.honeywell.aidc.BarcodeReader;
import com.honeywell.aidc.ScannerUnavailableException;
import com.honeywell.aidc.UnsupportedPropertyException;

import java.util.HashMap;
import java.util.Map;

public class HoneywellServiceBinder<T extends Activity & ScanVisitable> implements BarcodeReader.BarcodeListener, ScanManager {

	public static final String START_SERVICE_ACTION = "com.intermec.datacollectionservice.DataCollectionService";

	/**
	 * Null until the AidcManager callback runs, which is why register and unregister check it.
	 */
	private BarcodeReader barcodeReader;

	private final T visitableActivity;

	public HoneywellServiceBinder(final T visitableActivity) {
		this.visitableActivity = visitableActivity;

		AidcManager.create(visitableActivity.getApplicationContext(), new AidcManager.CreatedCallback() {
			@Override
			public void onCreated(final AidcManager aidcManager) {
				HoneywellServiceBinder.this.barcodeReader = aidcManager.createBarcodeReader();
				try {
					// A failure here is only logged; the remaining properties are still applied
					// and the reader is still registered.
					HoneywellServiceBinder.this.barcodeReader.setProperty("TRIG_CONTROL_MODE", "autoControl");
				} catch (final UnsupportedPropertyException e) {
					Log.e("CARLTouch", e.getMessage(), e);
				}
				final Map<String, Object> properties = new HashMap<>();
				// Set Symbologies On/Off
				properties.put("DEC_CODE128_ENABLED", true);
				properties.put("DEC_GS1_128_ENABLED", true);
				properties.put("DEC_QR_ENABLED", true);
				properties.put("DEC_CODE39_ENABLED", true);
				properties.put("DEC_DATAMATRIX_ENABLED", true);
				properties.put("DEC_UPCA_ENABLE", true);
				properties.put("DEC_EAN13_ENABLED", false);
				properties.put("DEC_AZTEC_ENABLED", false);
				properties.put("DEC_CODABAR_ENABLED", false);
				properties.put("DEC_I25_ENABLED", false);
				properties.put("DEC_PDF417_ENABLED", false);
				// Set Max Code 39 length
				properties.put("DEC_CODE39_MAX_LENGTH", 10);
				properties.put("DEC_WINDOW_MODE", true);
				// Enable bad read response
				properties.put("NTF_BAD_READ_ENABLED", true);
				properties.put("DEC_QR_ENABLED", true);
				HoneywellServiceBinder.this.barcodeReader.setProperties(properties);
				// Registering from the callback covers any register call made before the reader
				// existed, which would have been skipped.
				register();
			}
		});
	}

	@Override
	public void onBarcodeEvent(final BarcodeReadEvent barcodeReadEvent) {
		this.visitableActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Runs on the UI thread so the activity can update its views.
				HoneywellServiceBinder.this.visitableActivity.onScanResultReceived(barcodeReadEvent.getBarcodeData());
			}
		});
	}

	@Override
	public void onFailureEvent(final BarcodeFailureEvent barcodeFailureEvent) {
		// Nothing to do here
	}

	@Override
	public void register() {
		if (this.barcodeReader != null) {
			try {
				// If the claim fails, the error is logged and the listener is added anyway.
				this.barcodeReader.claim();
			} catch (final ScannerUnavailableException e) {
				Log.e("CARLTouch", e.getMessage(), e);
			}
			this.barcodeReader.addBarcodeListener(this);
		}
	}

	@Override
	public void unregister() {
		if (this.barcodeReader != null) {
			this.barcodeReader.release();
			this.barcodeReader.removeBarcodeListener(this);
		}
	}
}
