/*
 * Drives a Unitech scanner through broadcasts. register sends the base class's start,
 * keyboard-emulation-off and init intents and then a terminator setting. Scans come back as data
 * broadcasts whose text extra is passed to the activity.
 */
package com.zallevia.touch.android.scan;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Receiver for unitech device scan events.
 *
 * @param <T> type the activity using the broadcast.
 */
public class UnitechScanBroadcastReceiver<T extends Activity & ScanVisitable> extends ScanBroadcastReceiver {

	public static final String START_SERVICE_ACTION = "unitech.scanservice.start";

	public UnitechScanBroadcastReceiver(final Activity visitable) {
		super(visitable);
	}

	@Override
	public void register() {
		super.register();

		final Intent intent = new Intent();
		intent.setAction("unitech.scanservice.terminator");
		// Sent after the base register, so it follows the start, keyboard and init broadcasts; the
		// terminator extra is an empty string.
		intent.putExtra("terminator", "");
		this.applicationContext.sendBroadcast(intent);
	}

	@Override
	protected String extractScanResult(final Intent intent) {
		// Reads the scanned text from the text extra of the data broadcast.
		return intent.getExtras().getString("text");
	}

	@Override
	protected Intent createBroadcastReadyIntent() {
		final Intent intent = new Intent();
		intent.setAction("unitech.scanservice.init");
		intent.putExtra("enable", true);
		return intent;
	}

	@Override
	protected Intent createDesactivateKeyboardEmulationIntent() {
		final Intent intent = new Intent();
		intent.setAction("unitech.scanservice.scan2key_setting");
		intent.putExtra("scan2key", false);
		return intent;
	}

	@Override
	protected Intent createStartScanServiceIntent() {
		final Intent intent = new Intent();
		intent.setAction(START_SERVICE_ACTION);
		intent.putExtra("close", true);
		return intent;
	}

	@Override
	protected IntentFilter createIntentFilter() {
		return new IntentFilter("unitech.scanservice.data");
	}
}
