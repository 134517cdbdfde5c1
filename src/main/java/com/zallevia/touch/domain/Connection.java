package com.zallevia.touch.domain;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.utils.Installation;
import com.zallevia.touch.android.utils.PasswordUtils;
import com.zallevia.touch.dto.ConnectionDTO;

/**
 * The connection payload: what the device tells the server about its user, installation, app and
 * device, and what the server answers about the user. ConnectionSendDB carries the same content
 * under its own type, through the static helpers below.
 */
public class Connection extends ConnectionDTO {

	public Connection() {
	}

	/**
	 * @param entityId the id of the server connection this payload is sent on
	 */
	public Connection(Context context, String entityId) {
		fill(this, context, entityId);
	}

	public void saveServerInfoToPreferences(Context context) {
		saveServerInfoToPreferences(this);
	}

	/**
	 * Fills the connection from Prefs and the device. The password is hashed as in the sync
	 * handshake, with the stored crypt method and salt.
	 */
	static void fill(ConnectionDTO connection, Context context, String entityId) {
		connection.id = entityId;
		connection.login = Prefs.userLogin();
		connection.password = PasswordUtils.hashedPassword(Prefs.userCryptMethod(), Prefs.userSalt(), Prefs.userPassword());
		connection.salt = Prefs.userSalt();
		connection.cryptMethod = Prefs.userCryptMethod();
		connection.userCode = Prefs.userCode();
		connection.installId = Installation.id(context);
		connection.IMEI = connection.installId;
		connection.DBId = Prefs.DBId();
		connection.syncServerURL = Prefs.syncServerURL();
		connection.httpServerURL = Prefs.httpServerURL();
		PackageInfo packageInfo = Prefs.getPackageInfo(context);
		connection.touchVersionCode = packageInfo.versionCode;
		connection.touchVersionName = packageInfo.versionName;
		connection.firstInstallTime = Prefs.firstInstallTime();
		connection.lastUpdateTime = Prefs.lastUpdateTime();
		connection.brand = Build.BRAND;
		connection.model = Build.MODEL;
		connection.androidVersion = Build.VERSION.RELEASE;
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		connection.operator = telephonyManager == null ? null : telephonyManager.getNetworkOperatorName();
		// The network subtype is the TelephonyManager network type that ConnectionType lists.
		NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		connection.connectionType = networkInfo == null ? null : networkInfo.getSubtype();
	}

	/**
	 * Stores what the server answered about the user and the app version it offers. A null value
	 * keeps what Prefs held before.
	 */
	static void saveServerInfoToPreferences(ConnectionDTO connection) {
		if (connection.salt != null) Prefs.setUserSalt(connection.salt);
		if (connection.cryptMethod != null) Prefs.setUserCryptMethod(connection.cryptMethod);
		if (connection.userCode != null) Prefs.setUserCode(connection.userCode);
		if (connection.userDescription != null) Prefs.setUserDescription(connection.userDescription);
		if (connection.actorId != null) Prefs.setActorId(connection.actorId);
		if (connection.technicianId != null) Prefs.setTechnicianId(connection.technicianId);
		if (connection.touchVersionCode != null) Prefs.setTouchVersionCodeAvailableOnServer(connection.touchVersionCode);
		if (connection.touchVersionName != null) Prefs.setTouchVersionNameAvailableOnServer(connection.touchVersionName);
	}

}
