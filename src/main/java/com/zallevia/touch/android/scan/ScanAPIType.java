/*
 * Lists the supported scanner APIs. Each constant pairs the ScanManager class that
 * ScanManagerFactory builds through its first public constructor with a check of whether that API
 * is present on the device.
 */
package com.zallevia.touch.android.scan;

import android.content.Context;
import android.content.Intent;

import com.zallevia.touch.android.utils.Intents;

public enum ScanAPIType {
	UNITECH(UnitechScanBroadcastReceiver.class) {
		@Override
		public boolean isAvailable(final Context context) {
			final Intent intent = new Intent(UnitechScanBroadcastReceiver.START_SERVICE_ACTION);
			return Intents.isBroadcastAvailable(context, intent);
		}
	},
	HONEYWELL(HoneywellServiceBinder.class) {
		@Override
		public boolean isAvailable(final Context context) {
			return Intents.isServiceRunning(context, HoneywellServiceBinder.START_SERVICE_ACTION);
		}
	},
	PANASONIC_TOUGHPAD(PanasonicToughpadListener.class) {
		@Override
		public boolean isAvailable(final Context context) {
			// This check also connects the Toughpad API and may record PANASONIC_TOUGHPAD as the
			// scan API.
			return PanasonicToughpadListener.initialize(context);
		}
	};
	private Class<?> clazz;

	public Class<?> getClazz() {
		return this.clazz;
	}

	ScanAPIType(final Class<?> activityClazz) {
		this.clazz = activityClazz;
	}

	public abstract boolean isAvailable(final Context context);
}
