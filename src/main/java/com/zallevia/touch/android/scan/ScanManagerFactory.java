package com.zallevia.touch.android.scan;

import android.app.Activity;

import com.zallevia.touch.android.TouchApplication;
import com.zallevia.touch.android.utils.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Factory to instantiate scan manager wrapper of the barcode reader service.
 *
 * @see TouchApplication#getScanAPI()
 * @see ScanManager
 */
public class ScanManagerFactory {

	/**
	 * Returns a ScanManager to manage barcode service of visitor and call back
	 * the visitable activity
	 *
	 * @param visitableActivity activity containing barcode reader component
	 * @param <T> type of the visitable activity
	 * @return scan manager
	 */
	public static <T extends Activity & ScanVisitable> ScanManager create(final T visitableActivity) {
		// Returns null when no scan API is selected or construction fails, so callers must handle
		// null.
		ScanManager scanManager = null;

		final ScanAPIType scanAPIType = TouchApplication.getInstance().getScanAPI();
		if (scanAPIType != null) {
			try {
				// The first public constructor is used. getConstructors has no defined order, so
				// each manager class must declare exactly one public constructor, taking the
				// activity.
				final Constructor<?> constructor = scanAPIType.getClazz().getConstructors()[0];
				scanManager = (ScanManager) constructor.newInstance(visitableActivity);
			} catch (final InvocationTargetException e) {
				Log.e("CARLTouch", e.getMessage());
			} catch (final InstantiationException e) {
				Log.e("CARLTouch", e.getMessage());
			} catch (final IllegalAccessException e) {
				Log.e("CARLTouch", e.getMessage());
			}
		}
		return scanManager;
	}
}
