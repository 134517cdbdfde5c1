/*
 * Drives Panasonic Toughpad barcode readers through ToughpadApi, both to detect them and to
 * deliver scans to an activity. The static initialize is a probe: it connects the API, selects
 * PANASONIC_TOUGHPAD as the application's scan API if any reader is listed, and then destroys the
 * API. An instance's register connects with itself as listener, and onApiConnected then starts one
 * EnableReaderTask per reader, which enables the reader in the background and attaches this
 * listener. unregister clears listeners, disables the readers and destroys the API.
 */
package com.zallevia.touch.android.scan;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.zallevia.touch.android.TouchApplication;
import com.panasonic.toughpad.android.api.ToughpadApi;
import com.panasonic.toughpad.android.api.ToughpadApiListener;
import com.panasonic.toughpad.android.api.barcode.BarcodeData;
import com.panasonic.toughpad.android.api.barcode.BarcodeListener;
import com.panasonic.toughpad.android.api.barcode.BarcodeReader;
import com.panasonic.toughpad.android.api.barcode.BarcodeReaderManager;

import java.util.List;

public class PanasonicToughpadListener<T extends Activity & ScanVisitable> implements ScanManager, BarcodeListener, ToughpadApiListener {

	private final T visitableActivity;

	public static boolean initialize(final Context context) {
		boolean initSuccessfull;
		try {
			ToughpadApi.initialize(context.getApplicationContext(), new ToughpadApiListener() {

				@Override
				public void onApiConnected(final int errorcode) {
					try {
						final List<BarcodeReader> readers = BarcodeReaderManager.getBarcodeReaders();
						if (!readers.isEmpty()) {
							TouchApplication.getInstance().setScanAPI(ScanAPIType.PANASONIC_TOUGHPAD);
						}
					} catch (final Exception e) {
						Log.e("CARLTouch", "PanasonicToughpadListener - onApiConnected - Readers could not be enabled.", e);
					}
					// The probe destroys the API once it has checked, whether or not a reader was
					// found.
					ToughpadApi.destroy();
				}

				@Override
				public void onApiDisconnected() {
					// Nothing to do
				}
			});
			// True only means initialize did not throw; whether a reader exists is decided in
			// onApiConnected, which records it through setScanAPI.
			initSuccessfull = true;
		} catch (final Exception e) {
			Log.e("CARLTouch", "PanasonicToughpadListener - API could not be properly initialize.", e);
			initSuccessfull = false;
		}
		return initSuccessfull;
	}

	public PanasonicToughpadListener(final T visitableActivity) {
		this.visitableActivity = visitableActivity;
	}

	@Override
	public void register() {
		try {
			ToughpadApi.initialize(this.visitableActivity.getApplicationContext(), this);
		} catch (final Exception e) {
			Log.e("CARLTouch", "PanasonicToughpadListener - an error occured while initializing ToughpadApi.", e);
		}
	}

	@Override
	public void unregister() {
		try {
			final List<BarcodeReader> readers = BarcodeReaderManager.getBarcodeReaders();
			for (final BarcodeReader reader : readers) {
				reader.clearBarcodeListener();
				reader.disable();
			}
		} catch (final Exception e) {
			Log.e("CARLTouch", "PanasonicToughpadListener - an error occured while disabling barcode listeners.", e);
		}
		// Destroying sits in its own try so it still runs when disabling the readers fails.
		try {
			ToughpadApi.destroy();
		} catch (final Exception e) {
			Log.e("CARLTouch", "PanasonicToughpadListener - an error occured while destroying ToughpadApi.", e);
		}
	}

	@Override
	public void onRead(final BarcodeReader barcodeReader, final BarcodeData barcodeData) {
		// Null data is ignored; otherwise the text is passed to the activity on its UI thread.
		if (barcodeData != null) {
			this.visitableActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					PanasonicToughpadListener.this.visitableActivity.onScanResultReceived(barcodeData.getTextData());
				}
			});
		}
	}

	@Override
	public void onApiConnected(final int errorcode) {
		try {
			final List<BarcodeReader> readers = BarcodeReaderManager.getBarcodeReaders();
			for (final BarcodeReader reader : readers) {
				// Enabling runs in a separate background task for each reader, each call to enable
				// being given a 10000 ms timeout.
				final EnableReaderTask enableReaderTask = new EnableReaderTask();
				enableReaderTask.execute(reader);
			}
		} catch (final Exception e) {
			Log.e("CARLTouch", "PanasonicToughpadListener - an error occured while enabling barcode listeners.", e);
		}
	}

	@Override
	public void onApiDisconnected() {
		// Nothing to do
	}

	private class EnableReaderTask extends AsyncTask<BarcodeReader, Void, Void> {

		@Override
		protected Void doInBackground(final BarcodeReader... params) {
			try {
				final BarcodeReader barcodeReader = params[0];
				// A reader that is already enabled is left as it is and gets no listener from this
				// task.
				if (!barcodeReader.isEnabled()) {
					barcodeReader.enable(10000L);
					barcodeReader.addBarcodeListener(PanasonicToughpadListener.this);
				}
			} catch (final Exception e) {
				Log.e("CARLTouch", "PanasonicToughpadListener - Reader could not be enabled.", e);
			}
			return null;
		}
	}
}
