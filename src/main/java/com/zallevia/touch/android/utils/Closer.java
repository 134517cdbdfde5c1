package com.zallevia.touch.android.utils;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closes a resource quietly: null is ignored and an IOException is only logged.
 */
public class Closer {

	public static void close(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				Log.w("CARLTouch", "Error while closing " + closeable, e);
			}
		}
	}

}
