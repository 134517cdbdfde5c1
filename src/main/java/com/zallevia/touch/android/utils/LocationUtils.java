/*
 * Static helpers that read the device's last known position and format the straight-line distance
 * to a coordinate as localized meters or kilometers.
 */
package com.zallevia.touch.android.utils;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;

public class LocationUtils {
	
	/**
	 * Picks the best enabled provider with no accuracy requirement and returns its cached last
	 * fix, which may be null; it also returns null when no provider is enabled.
	 */
	public static Location getCurrentLocation(Context c) {
		LocationManager lm2 = (LocationManager) c.getSystemService("location");
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.NO_REQUIREMENT);
		String bestProvider2 = lm2.getBestProvider(criteria, true);
		if (bestProvider2 != null) {
		 return lm2.getLastKnownLocation(bestProvider2);
		}
		return null;
	}

	public static String computeDistance(Location currentLocation, double eqptLatitude, double eqptLongitude, float[] tmpBuffer) {
		StringBuilder buf = new StringBuilder();
		// -------- distance calculation --------
		double currentLatitude  = currentLocation.getLatitude();
		double currentLongitude = currentLocation.getLongitude();
		Location.distanceBetween(currentLatitude,currentLongitude,eqptLatitude,eqptLongitude,tmpBuffer);
		int distanceInMeters = Math.round(tmpBuffer[0]);
		// Below 1000 m the rounded meters print; otherwise whole kilometers, truncated. For
		// example, 1999.6 m rounds to 2000 and prints 2 km, while 1999.4 m gives 1 km.
		if (distanceInMeters < 1000) {
			buf.append(distanceInMeters)
			.append(' ')
			.append(Prefs.label(R.string.meter));
		} else {
			int distanceInKm = distanceInMeters/ 1000;
			buf.append(distanceInKm)
			.append(' ')
			.append(Prefs.label(R.string.kilometer));
		}
		return buf.toString();
	}

}
