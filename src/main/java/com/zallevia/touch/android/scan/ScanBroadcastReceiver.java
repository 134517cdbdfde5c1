package com.zallevia.touch.android.scan;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Base receiver for scan broadcast
 *
 * @param <T> the activity class
 */
public abstract class ScanBroadcastReceiver<T extends Activity & ScanVisitable> extends BroadcastReceiver implements ScanManager {

	protected T visitableActivity;

	protected Context applicationContext;

	/**
	 * The application context is used for both registering and unregistering, so the two calls
	 * match.
	 */
	public ScanBroadcastReceiver(final T visitableActivity) {
		this.visitableActivity = visitableActivity;
		this.applicationContext = visitableActivity.getApplicationContext();
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		// The extracted result is passed straight to the activity. Whether it can be null depends
		// on the subclass.
		this.visitableActivity.onScanResultReceived(extractScanResult(intent));
	}

	/**
	 * Registers the receiver.
	 */
	@Override
	public void register() {
		// The receiver is registered before the setup broadcasts are sent, so data broadcast in
		// response to them is not missed. The service is started first, then keyboard emulation is
		// turned off, then broadcast mode is signalled ready.
		this.applicationContext.registerReceiver(this, createIntentFilter());
		this.applicationContext.sendBroadcast(createStartScanServiceIntent());
		this.applicationContext.sendBroadcast(createDesactivateKeyboardEmulationIntent());
		this.applicationContext.sendBroadcast(createBroadcastReadyIntent());
	}

	/**
	 * Unregisters the receiver.
	 */
	@Override
	public void unregister() {
		// unregisterReceiver throws IllegalArgumentException if the receiver is not registered, so
		// call it once per register.
		this.applicationContext.unregisterReceiver(this);
	}

	/**
	 * Creates broadcast intent to activate the scan service.
	 *
	 * @return intent
	 */
	protected abstract Intent createStartScanServiceIntent();

	/**
	 * Creates broadcast intent to desactivate keyboard emulation
	 *
	 * @return intent
	 */
	protected abstract Intent createDesactivateKeyboardEmulationIntent();

	/**
	 * Creates broadcast intent to initialize scan broadcast
	 *
	 * @return intent
	 */
	protected abstract Intent createBroadcastReadyIntent();

	/**
	 * Creates intent filter to listen on specific action.
	 *
	 * @return the intent filter
	 */
	protected abstract IntentFilter createIntentFilter();

	/**
	 * Extracts the result of the scan.
	 *
	 * @param intent
	 * @return scan result
	 */
	protected abstract String extractScanResult(Intent intent);
}
