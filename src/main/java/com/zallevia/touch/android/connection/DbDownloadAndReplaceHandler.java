package com.zallevia.touch.android.connection;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.widget.Toast;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.TouchApplication;
import com.zallevia.touch.android.activity.DbDownloadActivity;
import com.zallevia.touch.android.activity.IdentificationActivity;
import com.zallevia.touch.android.dao.ActorDAO;
import com.zallevia.touch.android.service.DbDownloadService;
import com.zallevia.touch.android.service.HttpServices;
import com.zallevia.touch.android.service.SyncService;
import com.zallevia.touch.android.utils.Log;
import com.zallevia.touch.android.utils.database.DataBaseHelper;
import com.zallevia.touch.domain.Connection;
import com.zallevia.touch.domain.action.ActionDbDownloaded;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.HttpClient;

/**
 * Static entry points for each step of the database download and replace flow. Screen updates go
 * through DbDownloadActivity, and only while it is in the foreground.
 */
public class DbDownloadAndReplaceHandler implements Serializable {

	// Global initiation
	public static void initProcess(
		final Context ctx,
		final String serverURL,
		final String syncServerURL,
		final String login,
		final String pwd,
		final ConnectionInfoListener parentConnectionInfoListener)
	{
		// Save given parameters to preferences
		Prefs.setHttpServerURL(serverURL);
		Prefs.setSyncServerURL(syncServerURL);
		Prefs.setUserLogin(login);
		Prefs.setUserPassword(pwd);
		// Released in onAuthenticationFailed(), onConnectionFailed(), onObsoleteVersion() or in user manual cancellation
		Prefs.setDbDownloadProcess(true);

		// Full automatic synchronization
		Prefs.setAutoSyncEnabled(true);
		Prefs.setKeepAliveTimeout(20000);

		// Start sync service
		SyncService.ensureServiceIsStartedOrStoppedAsNeeded(ctx);

		// Try to connect to server
		ConnectionInfoListener connectionInfoListener = new ConnectionInfoListener() {

			@Override
			public void onAuthenticationFailed() {
				// Released associated to setDbDownloadProcess(true)
				Prefs.setDbDownloadProcess(false);
				parentConnectionInfoListener.onAuthenticationFailed();
			}

			// Order matters: the local database is cleared before the new one is requested, and
			// the blocking screen is shown before the parent is notified.
			@Override
			public void onAuthenticationSucceeded() {
				// here app version and database version are valid

				// Clear local database
				clearLocalDatabase(ctx);

				// Give back hand to SyncService to communicate with mobile info and ask new database
				askCarlSourceForNewDatabase(ctx);

				// Start DbDownloadActivity to prevent user interaction
				showDbDownloadActivity(ctx);

				parentConnectionInfoListener.onAuthenticationSucceeded();
			}

			@Override
			public void onConnectionFailed() {
				// Released associated to setDbDownloadProcess(true)
				Prefs.setDbDownloadProcess(false);
				parentConnectionInfoListener.onConnectionFailed();
			}

			@Override
			public void onObsoleteVersion() {
				// Released associated to setDbDownloadProcess(true)
				Prefs.setDbDownloadProcess(false);
				parentConnectionInfoListener.onObsoleteVersion();
			}

		};

		// The connection check runs off the UI thread. Its result reaches the listener from
		// onPostExecute.
		new ConnectionAsyncTask(ctx, connectionInfoListener).execute();
	}

	// Step 0 - Clear local database
	public static void clearLocalDatabase(Context ctx) {
		SQLiteDatabase db = DataBaseHelper.getWritableDatabase(ctx);
		DataBaseHelper.dropAndCreateAllTables(db, ctx, true, false);
	}

	// Step 1 - Give back hand to SyncService to communicate with mobile info and ask new database
	private static void askCarlSourceForNewDatabase(Context ctx) {
		Prefs.DBId();
		SyncService.forceAskForDB(ctx);
	}

	// Step 1 bis - Show DbDownloadActivity to prevent user interaction
	private static void showDbDownloadActivity(Context ctx) {
		Intent intent = new Intent(ctx, DbDownloadActivity.class);
		intent.putExtra("InformationText", Prefs.label(R.string.db_download_generating));
		intent.putExtra("ActionButtonText", Prefs.label(R.string.db_download_cancel));
		intent.putExtra("ButtonClickAction", DbDownloadActivity.ButtonClickAction.CancelInit.name());
		ctx.startActivity(intent);
	}

	// In case wrong URL
	public static void showInitError(final String message) {
		// If no DbDownloadActivity is in the foreground, the error is only logged, and neither the
		// toast nor the cancellation happens.
		final Activity aCtx = TouchApplication.getInstance().getDbDownloadActivity();
		if (aCtx == null) {
			Log.d("CARLTouch", "showInitError called but DbDownloadActivity is not in foreground");
		} else {
			Runnable run = new Runnable() {
				public void run() {
					Toast.makeText(aCtx, "URL error: " + message, Toast.LENGTH_LONG).show();
					DbDownloadAndReplaceHandler.cancelDbInit(aCtx);
				}
			};
			aCtx.runOnUiThread(run);
		}
	}

	// User click cancel before download has started
	public static void cancelDbInit(Context ctx) {
		// Unlike cancelDbDownload, this only stops the service, because no download has started
		// yet.
		DbDownloadService.stop();

		Prefs.clearAuthenticationStatus();
		SyncService.stop(ctx);

		// No download process : cancellation is user interaction
		Prefs.setDbDownloadProcess(false);
		Prefs.setConfigCompleted(false);

		Intent intent = new Intent(ctx, DbDownloadActivity.class);
		// The "Finish" extra makes DbDownloadActivity close before the identification screen
		// opens.
		intent.putExtra("Finish", true);
		ctx.startActivity(intent);
		launchIdentificationActivity(ctx);
	}

	static private void launchIdentificationActivity(Context ctx)  {
		// Start IdentificationActivity
		Intent intent = new Intent(ctx, IdentificationActivity.class);
		// BackAction 1 matches DbReinitHandler.changeUser with backToScan set to true.
		intent.putExtra("BackAction", 1);
		intent.putExtra("LangCode", ctx.getResources().getConfiguration().locale.getLanguage());
		intent.putExtra("ServerURL", Prefs.httpServerURL());
		intent.putExtra("Login", Prefs.userLogin());
		intent.putExtra("SyncServerURL", Prefs.syncServerURL());
		ctx.startActivity(intent);
	}

	// Step 3 - Start download of database
	public static void startDbDownload(Context ctx, String url, boolean fromScratch) {
		Map<String, Serializable> params = new HashMap();
		params.put("url", url);
		params.put("fromScratch", fromScratch);
		startDbDownload(ctx, params);
	}
	
	public static void startDbDownload(Context ctx, Map<String, Serializable> params) {

		String url = (String)params.get("url");
		// Both keys are expected. retryDbDownload gets only "url" from the retry params and passes
		// fromScratch itself.
		Boolean fromScratch = (Boolean)params.get("fromScratch");

		// Start DbDownloadService
		DbDownloadService.start(ctx, url, fromScratch);

		// Display 0% in ui
		updateDownloadProgress(0);
	}

	// Step 4 - Update download progress
	public static void updateDownloadProgress(final double pourcentage) {
		final Activity aCtx = TouchApplication.getInstance().getDbDownloadActivity();
		if (aCtx == null) {
			Log.d("CARLTouch", "updateDownloadProgress called but DbDownloadActivity is not in foreground");
		} else {
			Runnable run = new Runnable() {
				public void run() {
					Intent intent = new Intent(aCtx, DbDownloadActivity.class);

					String msg = Prefs.label(R.string.db_download_downloading);
					if (pourcentage>0) {
						// %2.0f rounds to a whole percent, e.g. 42.6 shows as "(43%)". A value of
						// 0 or less shows the label with an ellipsis instead.
						intent.putExtra("InformationText", String.format(msg + " (%2.0f%%)", pourcentage));
					} else {
						intent.putExtra("InformationText", msg + "…");
					}
					// Tricky part : use DbDownloadActivity for initialization too
					intent.putExtra("ActionButtonText", Prefs.label(R.string.db_download_cancel));
					intent.putExtra("ButtonClickAction", DbDownloadActivity.ButtonClickAction.CancelDl.name());
					// Each progress update restarts DbDownloadActivity with new extras rather than
					// touching its views directly.
					aCtx.startActivity(intent);
				}};
			aCtx.runOnUiThread(run);
		}

	}

	// Step 4 bis - Update decompress progress
	public static void updateDecompressProgress(final double pourcentage) {
		final Activity aCtx = TouchApplication.getInstance().getDbDownloadActivity();
		if (aCtx == null) {
			Log.d("CARLTouch", "updateDecompressProgress called but DbDownloadActivity is not in foreground");
		} else {
			Runnable run = new Runnable() {
				public void run() {
					Intent intent = new Intent(aCtx, DbDownloadActivity.class);

					String msg = Prefs.label(R.string.db_download_installing);
					if (pourcentage>0) {
						intent.putExtra("InformationText", String.format(msg + " (%2.0f%%)", pourcentage));
					} else {
						intent.putExtra("InformationText", msg + "…");
					}
					// Tricky part : use DbDownloadActivity for initialization too
					intent.putExtra("ActionButtonText", Prefs.label(R.string.db_download_cancel));
					intent.putExtra("ButtonClickAction", DbDownloadActivity.ButtonClickAction.CancelDl.name());
					aCtx.startActivity(intent);
				}};
			aCtx.runOnUiThread(run);
		}

	}

	// Step 5bis - If error, user can relaunch download from same address
	public static void showRetryDbDownload(final String url) {
		final Activity aCtx = TouchApplication.getInstance().getDbDownloadActivity();
		if (aCtx == null) {
			Log.d("CARLTouch", "showRetryDbDownload called but DbDownloadActivity is not in foreground");
		} else {
			Runnable run = new Runnable() {
				public void run() {
					Intent intent = new Intent(aCtx, DbDownloadActivity.class);
					intent.putExtra("InformationText", Prefs.label(R.string.db_download_error));

					// Tricky part : use DbDownloadActivity for initialization too
					intent.putExtra("ActionButtonText", Prefs.label(R.string.db_download_retry));
					intent.putExtra("ButtonClickAction", DbDownloadActivity.ButtonClickAction.Retry.name());

					// Hold params for Retry button click action
					Map<String, Serializable> params = new HashMap<String, Serializable>();
					params.put("url", url);
					// The cast to HashMap selects the Serializable putExtra overload, and
					// retryDbDownload expects a HashMap back.
					intent.putExtra("ButtonClickParams", (HashMap) params);

					aCtx.startActivity(intent);
				}};
			aCtx.runOnUiThread(run);
		}
	}
						
	// User click cancel button when download or unzip or replace database operation is in progress
	public static void cancelDbDownload(Context ctx) {
		DbDownloadService.deleteAllAndStop();

		Prefs.clearAuthenticationStatus();
		SyncService.stop(ctx);

		// No download process : cancellation is user interaction
		Prefs.setDbDownloadProcess(false);
		Prefs.setConfigCompleted(false);

		Intent intent = new Intent(ctx, DbDownloadActivity.class);
		intent.putExtra("Finish", true);
		ctx.startActivity(intent);
		launchIdentificationActivity(ctx);
	}

	// User click retry button while error on database download
	public static void retryDbDownload(Context ctx, HashMap params) {

		String url = (String)params.get("url");

		// A retry always resumes with fromScratch false.
		startDbDownload(ctx, url, false); // start again with same url
	}

	// Step 6 - When unzip and replacements are over, finalize the new database and notify the server
	public static void databaseReplaced(Context ctx, String url) {
		// DATABASE_VERSION is passed to SQLiteOpenHelper. Opening runs onCreate on a file with no
		// version set, or onUpgrade if its version is lower.
		SQLiteOpenHelper dataBaseHelper = new SQLiteOpenHelper(ctx, DataBaseHelper.DATABASE_NEW_NAME, null, DataBaseHelper.DATABASE_VERSION) {
			// Rebuild the measurePoint table and ensure the current user's actor exists
			@Override
			public void onCreate(SQLiteDatabase db) {
				// The rebuild keeps only the listed columns. Any other columns in the downloaded
				// measurePoint table are lost.
				db.execSQL("ALTER TABLE measurePoint RENAME TO measurePoint_TEMP");
				db.execSQL("CREATE TABLE measurePoint (id TEXT NOT NULL PRIMARY KEY, version INTEGER, code TEXT, unit TEXT, description TEXT, valMini NUMBER, valMaxi NUMBER, decimale INTEGER, boxId TEXT, materialId TEXT, previousValue NUMBER, decreaseProhibits INTEGER)");
				db.execSQL("INSERT INTO measurePoint SELECT id, version, code, unit, description, valMini, valMaxi, decimale, boxId, materialId, previousValue, decreaseProhibits FROM measurePoint_TEMP");
				db.execSQL("DROP TABLE IF EXISTS measurePoint_TEMP");
				String code = Prefs.userCode();
				// Falls back to the login when no user code is stored.
				if (code == null) {
					code = Prefs.userLogin();
				}
				ActorDAO.findOrcreateActor(db, code);
			}

			// Upgrade applies the same rebuild
			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				onCreate(db);
			}
		};

		// Opening the database triggers onCreate or onUpgrade
		SQLiteDatabase database = dataBaseHelper.getWritableDatabase();
		// The new file is closed before the completion action is recorded in the main database.
		database.close();

		// On success
		notifyCarlSourceOfDownloadComplete(ctx, url);

		TouchApplication.getInstance().setDatabaseLoaded();
	}

	public static void endProcessAndRestart(Context ctx) {
		// Short pause before restart
		try {
			// Blocks the calling thread for 3 seconds. If interrupted, it yields and restarts
			// anyway.
			Thread.sleep(3*1000);
		} catch (InterruptedException e1) {
			Thread.yield();
		}

		TouchApplication.getInstance().doRestart(ctx);
	}

	private static void notifyCarlSourceOfDownloadComplete(Context ctx, String url) {
		SQLiteDatabase db = DataBaseHelper.getWritableDatabase(ctx);
		new ActionDbDownloaded(url).record(db);
	}

	private static class ConnectionAsyncTask extends AsyncTask<Void, Void, Integer> {
		private final int STATE_CONNECTION_FAILED = 0;
		private final int STATE_AUTHENT_FAILED = 1;
		private final int STATE_AUTHENT_OK = 2;
		private final int STATE_OBSOLETE = 3;

		private ConnectionInfoListener listener;
		private Context ctx;

		public ConnectionAsyncTask(Context ctx, ConnectionInfoListener listener) {
			this.ctx = ctx;
			this.listener = listener;
		}

		@Override
		protected void onPreExecute() {
			// Reset all auth flag
			Prefs.clearAuthenticationStatus();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// This is the default when the first connect fails and the server has not moved to
			// version 5.
			int ret = STATE_CONNECTION_FAILED;

			HttpClient httpClient = HttpServices.newHttpClient();
			// Connection is done in two steps
			Connection connection = HttpServices.connect(ctx, httpClient);

			if (connection != null) {
				connection.saveServerInfoToPreferences(ctx);

				ret = STATE_AUTHENT_FAILED;
				connection = HttpServices.connect(ctx, httpClient);
				if (connection != null) {
					// here app version and database version are valid
					connection.saveServerInfoToPreferences(ctx);
					ret = STATE_AUTHENT_OK;
				}
			} else {
				// server updated to version 5: this app version is obsolete
				boolean start5 = Prefs.serverVersionUpdatedTo5();
				if (start5) {
					ret = STATE_OBSOLETE;
				}
			}
			return ret;
		}

		@Override
		protected void onPostExecute(Integer state) {
			// Every value doInBackground can return has a case, so exactly one listener callback
			// fires.
			switch (state) {
				case STATE_CONNECTION_FAILED:
					listener.onConnectionFailed();
					break;
				case STATE_AUTHENT_FAILED:
					listener.onAuthenticationFailed();
					break;
				case STATE_AUTHENT_OK:
					listener.onAuthenticationSucceeded();
					break;
				case STATE_OBSOLETE:
					listener.onObsoleteVersion();
					break;
			}
		}
	}

	public interface ConnectionInfoListener extends Serializable {
		void onAuthenticationSucceeded();
		void onAuthenticationFailed();
		void onConnectionFailed();
		void onObsoleteVersion();
	}

}
