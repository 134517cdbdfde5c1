/*
 * Walks the user through downloading and installing a newer app package from the server. onCreate
 * proceeds only when the app is in the foreground and the device is online. launchUpdateProcess
 * then shows one or more confirmation popups, whose listeners either finish the activity or start
 * UpdateAndInstallAppTask. The task downloads the package to private storage and keeps it only if
 * its package name and signatures match the installed app. It then opens the system installer or
 * shows an error, and finishes the activity either way.
 */
package com.zallevia.touch.android.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.TouchApplication;
import com.zallevia.touch.android.dao.ActionDAO;
import com.zallevia.touch.android.service.HttpServices;
import com.zallevia.touch.android.utils.FileUtils;
import com.zallevia.touch.android.utils.LabelUtils;
import com.zallevia.touch.android.utils.PopupUtils;
import com.zallevia.touch.android.utils.TextUtils;
import com.zallevia.touch.android.utils.database.DataBaseHelper;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class UpdateAppActivity extends CarlActivity implements ISimpleDialogListener {

	public static final String PARAM_NEW_VERSION_APK = "newVersionApk";
	public static final String PARAM_DEVICE_INIT = "deviceInit";

	/**
	 * Compares the version code advertised by the server with the installed one. For example,
	 * server 42 against installed 41 gives true, while equal codes give false.
	 */
	public static boolean isNewVersionAvailableOnServer(Context ctx) {
		PackageInfo pInfo = Prefs.getPackageInfo(ctx);
		int versionCodeInstalled = pInfo.versionCode;
		int versionCodeBI = Prefs.touchVersionCodeAvailableOnServer();
		return versionCodeBI > versionCodeInstalled;
	}

	/**
	 * File name of the downloaded package inside the app's private files directory. The same name
	 * is used both for writing the file and for the install intent.
	 */
	private final static String APPLICATION_NAME = "CARLTouch.apk";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The popup time is recorded before the checks below, so it is updated even when the
		// activity finishes at once.
		Prefs.updateLastUpdatePopupDisplay();

		if(TouchApplication.getInstance().isAppForeground() && HttpServices.isConnected(this)){
			launchUpdateProcess();
		}else{
			finish();
		}
	}

	private void launchUpdateProcess() {
		// A major update shows a single-button dialog whose only choice is to download. Otherwise
		// the user can decline, and the message depends on whether the new package will need a
		// data reset.
		boolean majorUpdate = Prefs.serverVersionUpdatedTo5();
		if(majorUpdate){
			DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface arg0, int arg1)
				{
					final UpdateAndInstallAppTask downloadTask = new UpdateAndInstallAppTask(UpdateAppActivity.this);
					downloadTask.execute();
				}
			};
			AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(this);
			myAlertDialog.setMessage(Prefs.label(R.string.prefs_touch_update_major));
			myAlertDialog.setPositiveButton(Prefs.label(R.string.prefs_touch_update_major_button), okListener);
			myAlertDialog.show();
		}else{
			int newVersionApk = Prefs.touchVersionCodeAvailableOnServer();
			// The server version code is turned into a display string, which LabelUtils.format
			// inserts into the chosen label.
			String newVersion = TextUtils.parseVersionCodeToString(newVersionApk);
			boolean deviceInit = Prefs.apkUpdateWillRequireDataReset();

			String msg;

			if(deviceInit){
				msg = Prefs.label(R.string.prefs_touch_update_init_notif);
			}else{
				msg = Prefs.label(R.string.prefs_touch_update_notif);
			}
			msg = LabelUtils.format(msg, newVersion);

			showAlertPopup(msg, getOkListenerForUpdateNotifPopup(deviceInit), getCancelListener());
		}
	}

	private void showAlertPopup(String msg, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
		String okLabel = Prefs.label(R.string.ok);
		String cancelLabel = Prefs.label(R.string.cancel);

		AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(this);
		myAlertDialog.setMessage(msg);
		myAlertDialog.setPositiveButton(okLabel, okListener);
		myAlertDialog.setNegativeButton(cancelLabel, cancelListener);
		myAlertDialog.show();
	}

	@Override
	public void onPositiveButtonClicked(int requestCode) {
	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {
	}

	/**
	 * Cancel in any of these popups closes the activity without downloading.
	 */
	private DialogInterface.OnClickListener getCancelListener() {
		DialogInterface.OnClickListener listener =
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int which) {
				dialog.dismiss();
				finish();
			}
		};
		return listener;
	}

	private DialogInterface.OnClickListener getOkListenerForUpdateNotifPopup(final boolean deviceInit) {
		DialogInterface.OnClickListener listener =
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int which) {
				dialog.dismiss();
				SQLiteDatabase db = DataBaseHelper.getReadableDatabase(UpdateAppActivity.this);
				// When the update resets data and actions are still pending locally, a second
				// confirmation is shown before downloading. Its cancel button also ends the
				// activity.
				if (deviceInit 
						&& (ActionDAO.getNumberOfPendingActions(db) > 0)){
					showAlertPopup(Prefs.label(R.string.prefs_reset_dialog_detail), getOkListenerForPendingActionsPopup(), getCancelListener());
				}else{
					final UpdateAndInstallAppTask downloadTask = new UpdateAndInstallAppTask(UpdateAppActivity.this);
					downloadTask.execute();
				}
			}
		};
		return listener;
	}

	private DialogInterface.OnClickListener getOkListenerForPendingActionsPopup() {
		DialogInterface.OnClickListener listener =
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int which) 
			{
				dialog.dismiss();
				final UpdateAndInstallAppTask downloadTask = new UpdateAndInstallAppTask(UpdateAppActivity.this);
				downloadTask.execute();
			}
		};
		return listener;
	}

	/**
	 * Downloads the package off the main thread behind a progress dialog the user cannot dismiss,
	 * checks it, then asks the system to install it. The Boolean result tells onPostExecute which
	 * way to go.
	 */
	private class UpdateAndInstallAppTask extends AsyncTask<String, Integer, Boolean> {
		private ProgressDialog mDialog;
		private Context ctx;

		public UpdateAndInstallAppTask(Context ctx) {
			this.ctx = ctx;
			ProgressDialog mDialog = new ProgressDialog(UpdateAppActivity.this);
			mDialog.setMessage(Prefs.label(R.string.prefs_touch_dl_in_progress));
			mDialog.setCancelable(false);
			this.mDialog = mDialog;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialog.show();
		}

		private File getApkFile() {
			return new File(ctx.getFilesDir(), APPLICATION_NAME);
		}

		/**
		 * Accepts the downloaded archive only if it parses as a package, has this app's package
		 * name, carries at least one signature, and has signatures equal to those of the installed
		 * app. A failed package lookup counts as a rejection.
		 */
		private boolean isSignedLikeInstalledApp(File apkFile) {
			try {
				PackageManager pm = ctx.getPackageManager();
				PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
				PackageInfo installedInfo = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);
				return archiveInfo != null
						&& ctx.getPackageName().equals(archiveInfo.packageName)
						&& archiveInfo.signatures != null && archiveInfo.signatures.length > 0
						&& Arrays.equals(archiveInfo.signatures, installedInfo.signatures);
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}

		@Override
		protected Boolean doInBackground(String... params) {
			HttpURLConnection c = null;
			FileOutputStream fos = null;
			InputStream is = null;
			try {
				String apkUrl = Prefs.applicationUpdateURL();
				URL url = new URL(apkUrl);
				c = (HttpURLConnection) url.openConnection();
				c.setRequestMethod("GET");
				c.connect();

				File outputFile = getApkFile();
				fos = new FileOutputStream(outputFile);

				is = c.getInputStream();

				// Copies the response in 1024-byte chunks until read returns -1 at the end of the
				// stream.
				byte[] buffer = new byte[1024];
				int len1 = 0;
				while ((len1 = is.read(buffer)) != -1) {
					fos.write(buffer, 0, len1);
				}
				// The streams are closed before the signature check so that the whole file is on
				// disk. The close calls in finally also cover the error paths.
				fos.close();
				is.close();

				// A file that fails the check is deleted and the task reports failure.
				if (!isSignedLikeInstalledApp(outputFile)) {
					outputFile.delete();
					return false;
				}
				// The file is made readable by all so that the system installer, which runs in
				// another process, can open it from this app's private directory.
				outputFile.setReadable(true, false);

			} catch (IOException e) {
				return false;
			} finally {
				FileUtils.closeQuietly(fos);
				FileUtils.closeQuietly(is);
				if (c != null) {
					c.disconnect();
				}
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			this.mDialog.dismiss();
			// On success the package is handed to ACTION_VIEW with the Android package MIME type.
			// On failure, including any IOException during the download, an error popup is shown.
			// The activity finishes in both cases.
			if (result) {
				Intent promptInstall = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(getApkFile()),
						"application/vnd.android.package-archive");
				ctx.startActivity(promptInstall);
			} else {
				PopupUtils.displaySimplePopup(ctx, Prefs.label(R.string.prefs_touch_update_error));
			}
			finish();
		}
	}
}
