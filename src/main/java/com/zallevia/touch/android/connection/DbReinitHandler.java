/*
 * Wipes local user state and sends the app back to the identification screen. reinit calls
 * changeUser with the current login, returns to scan and does not reuse the password. changeUser
 * first disables auto sync and stops SyncService. It then clears notifications, authentication and
 * config flags, the local database and the documents directory. Last, it starts
 * IdentificationActivity in a fresh task.
 */
package com.zallevia.touch.android.connection;

import android.content.Context;
import android.content.Intent;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.TouchApplication;
import com.zallevia.touch.android.activity.IdentificationActivity;
import com.zallevia.touch.android.service.SyncService;
import com.zallevia.touch.android.utils.FileUtils;
import com.zallevia.touch.android.utils.Log;
import com.zallevia.touch.android.utils.NotificationUtils;

import java.io.File;
import java.io.Serializable;

public class DbReinitHandler implements Serializable {

	public static void reinit() {
		changeUser(true, Prefs.userLogin(), false);
	}

	public static void changeUser(final boolean backToScan, final String defaultLogin, final boolean reusePassword) {
		Log.d("CARLTouch", "reinitialization width defaultLogin=" + defaultLogin + " and clear database");
		final Context ctx = TouchApplication.getInstance();

		Prefs.setAutoSyncEnabled(false);
		SyncService.stop(ctx);
		try {
			// Waits one second after stopping sync, before the database is cleared. An interrupt
			// only yields and the reset goes on.
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			Thread.yield();
		}

		NotificationUtils.clearNewTasksNotification(ctx);
		Prefs.clearAuthenticationStatus();
		Prefs.setConfigCompleted(false);
		Prefs.setDatabaseDownloaded(false);
		DbDownloadAndReplaceHandler.clearLocalDatabase(ctx);

		File file = new File(FileUtils.documentsDir());
		FileUtils.deleteFile(file);
		String defaultLoginNN = (defaultLogin == null) ? "" : defaultLogin;
		// The password is carried over only when reuse is asked for and a login exists. For
		// example, reusePassword true with a null login gives "" as the login and no Password
		// extra.
		String password = (reusePassword && ! defaultLoginNN.isEmpty()) ? Prefs.userPassword() : null;

		// Start IdentificationActivity
		Intent intent = new Intent(ctx, IdentificationActivity.class);
		// BackAction is 1 when returning to scan and 2 otherwise.
		intent.putExtra("BackAction", (backToScan) ? 1 : 2);
		intent.putExtra("LangCode", ctx.getResources().getConfiguration().locale.getLanguage());
		intent.putExtra("ServerURL", Prefs.httpServerURL());
		intent.putExtra("SyncServerURL", Prefs.syncServerURL());
		intent.putExtra("Login", defaultLoginNN);
		if (password != null) intent.putExtra("Password", password);
		// The context is the application, so NEW_TASK is needed to start an activity. CLEAR_TASK
		// removes existing activities, so identification starts a clean back stack.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		ctx.startActivity(intent);
	}

}
