/*
 * Builds Android intents for viewing a URL, e-mail, dialing and SMS. It also queries the package
 * and activity managers for whether an intent can be handled or a service is running. Only openURL
 * starts its intent; the other builders return it.
 */
package com.zallevia.touch.android.utils;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;

import java.util.List;

public class Intents {
	
	public static void openURL(Context context, String url) {
		try {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.w("CARLTouch", e.getMessage(),e);
			PopupUtils.displaySimplePopup(context, Prefs.label(R.string.msg_activity_not_found_excep));
		}
	}
	
	public static Intent mailTo(String mailAddress) {
		if (Log.isLoggable("CARLTouch", android.util.Log.DEBUG)) {
			Log.d("CARLTouch","Sending mail to: "+mailAddress);
		}
		Uri emailUri = Uri.parse("mailto:"+mailAddress);
		return new Intent(Intent.ACTION_SENDTO, emailUri);
	}
	
	public static Intent call(String phoneNumber) {
		if (Log.isLoggable("CARLTouch", android.util.Log.DEBUG)) {
			Log.d("CARLTouch","Sending call to: "+phoneNumber);
		}
		Uri phoneUri = Uri.parse("tel:"+phoneNumber);
		// ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
		return new Intent(Intent.ACTION_DIAL, phoneUri);
	}
	
	public static Intent sms(String phoneNumber, String message) {
		if (Log.isLoggable("CARLTouch", android.util.Log.DEBUG)) {
			Log.d("CARLTouch","Sending SMS to: "+phoneNumber);
		}
		
		Intent intent = new Intent(Intent.ACTION_SENDTO);
		// The number is URI-encoded in the data, while the raw number goes in the address extra.
		// With a null number, the data is just smsto:.
		intent.setData(Uri.parse("smsto:" + (phoneNumber != null ? Uri.encode(phoneNumber) : "")));

		// Add address
		if (phoneNumber != null) {
			intent.putExtra("address", phoneNumber);
		}

		// Add content
		if (message != null) {
			intent.putExtra("sms_body", message);
		}
		
		return intent;
	}
	
	public static boolean isIntentAvailable(Context context, Intent intent) {
		final PackageManager packageManager = context.getPackageManager();
		// MATCH_DEFAULT_ONLY keeps only activities that accept the default category, as used by
		// startActivity.
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}
	
	public static boolean isBroadcastAvailable(Context context, Intent intent) {
		final PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> activities = packageManager.queryBroadcastReceivers(intent, PackageManager.GET_RECEIVERS);
		return activities.size() > 0;
	}

	public static boolean isServiceRunning(Context context, String className) {
	    ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    // Integer.MAX_VALUE asks for all running services, and the match is on the full class
	    // name.
	    List<ActivityManager.RunningServiceInfo> runningServices = manager.getRunningServices(Integer.MAX_VALUE);
	    for (ActivityManager.RunningServiceInfo service : runningServices) {
	        if (className.equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}
}
