/*
 * Runs the connection settings screen: it edits the login, password, server URLs and sync options,
 * reads a scanned configuration code, and offers a data reset. onCreate commits a preference
 * fragment, and the fragment's onActivityCreated calls createPrefs and then initListeners on the
 * activity, so the preference fields are set only from that point on. Edits to the URL, login or
 * password, and a scanned code that changes a value, post tryConnection. tryConnection checks the
 * network and the required values, then calls DbReinitHandler.changeUser, asking first if actions
 * are pending. While the screen is resumed, preference and connection-status changes refresh the
 * summaries.
 */
package com.zallevia.touch.android.activity;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.widget.Toast;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.connection.ConnectionStatusListener;
import com.zallevia.touch.android.connection.DbReinitHandler;
import com.zallevia.touch.android.dao.ActionDAO;
import com.zallevia.touch.android.service.HttpServices;
import com.zallevia.touch.android.service.SyncService;
import com.zallevia.touch.android.utils.CarlTouchSimpleDialogFragment;
import com.zallevia.touch.android.utils.Log;
import com.zallevia.touch.android.utils.PopupUtils;
import com.zallevia.touch.android.utils.TextUtils;
import com.zallevia.touch.android.utils.database.DataBaseHelper;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

import org.apache.http.client.methods.HttpGet;

public class PrefsConnectionActivity extends CarlActivity implements SharedPreferences.OnSharedPreferenceChangeListener, ConnectionStatusListener, ISimpleDialogListener {

	/**
	 * Intent extra read in onCreate; its value decides what onBackPressed does.
	 */
	public static final String EXTRA_BACK_ACTION = "BackAction";
	public static final int BACK_ACTION_NORMAL = 0;
	public static final int BACK_ACTION_SCAN = 1;

	/**
	 * Request code given to the reset confirmation dialog and checked in onPositiveButtonClicked
	 * to recognise its answer.
	 */
	private static final int EVENT_RESET = 43537;

	/**
	 * Assigned in createPrefs and null until the fragment's onActivityCreated has run, so
	 * refreshPrefsSummaries must not be reached before then.
	 */
	private EditTextPreference userLogin, userPassword, httpServerURL, syncServerURL;
	private Preference userCode;
	private CheckBoxPreference autoSyncEnabled;
	private Preference lastSync;
	private Preference scanConf;
	/**
	 * Holds the fragment whose preferences createPrefs looks up; the fragment assigns itself here
	 * before the lookups.
	 */
	private PreferenceFragment preferenceFragment;

	/* Action run after going back from this activity to the previous one */
	private int backAction;

	public PrefsConnectionActivity() {
		setAdjustOrientation(false);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Callers that pass no extra get BACK_ACTION_NORMAL, the usual back behaviour.
		backAction = getIntent().getIntExtra(EXTRA_BACK_ACTION, BACK_ACTION_NORMAL);
		setTitle(Prefs.label(R.string.menu_preferences));
		preferenceFragment = new ConnectionPrefsFragment();
		// Preferences are not available yet after this commit; they are looked up later, from the
		// fragment's onActivityCreated.
		getFragmentManager().beginTransaction().replace(android.R.id.content, preferenceFragment).commit();
	}

	/** Public and static, so the framework can create it again by name when it restores the activity. */
	public static class ConnectionPrefsFragment extends PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.prefs_connection);
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// Preferences exist only after the fragment's onCreate has inflated them, so
			// lookups and listeners are set up here, on this fragment's preferences. On a restore
			// the restored fragment is set up first, then the one onCreate commits replaces it.
			PrefsConnectionActivity activity = (PrefsConnectionActivity) getActivity();
			activity.preferenceFragment = this;
			activity.createPrefs();
			activity.initListeners();
		}
	}

	private void createPrefs() {
		// Each key must match one in the inflated XML; findPreference returns null for an unknown
		// key, and the next call would then throw.
		final PreferenceCategory prefCnx = (PreferenceCategory) preferenceFragment.findPreference("prefs_cnx");
		prefCnx.setTitle(Prefs.label(R.string.prefs_cnx));

		scanConf = preferenceFragment.findPreference("scan_conf");
		scanConf.setTitle(Prefs.label(R.string.prefs_conf_title));
		scanConf.setSummary(Prefs.label(R.string.prefs_conf_summary));

		userLogin = (EditTextPreference) preferenceFragment.findPreference("user_login");
		userLogin.setTitle(Prefs.label(R.string.prefs_cnx_user_login));
		userLogin.setDialogTitle(Prefs.label(R.string.prefs_cnx_user_login));

		userPassword = (EditTextPreference) preferenceFragment.findPreference("user_password");
		userPassword.setTitle(Prefs.label(R.string.prefs_cnx_user_password));
		userPassword.setDialogTitle(Prefs.label(R.string.prefs_cnx_user_password));

		userCode = preferenceFragment.findPreference("user_code");
		userCode.setTitle(Prefs.label(R.string.prefs_cs_user_code));

		httpServerURL = (EditTextPreference) preferenceFragment.findPreference("server_http_url");
		httpServerURL.setTitle(Prefs.label(R.string.prefs_cnx_server_url));
		httpServerURL.setDialogTitle(Prefs.label(R.string.prefs_cnx_server_url));

		syncServerURL = (EditTextPreference) preferenceFragment.findPreference("server_sync_url");
		syncServerURL.setTitle(Prefs.label(R.string.prefs_cs_sync_url));
		syncServerURL.setDialogTitle(Prefs.label(R.string.prefs_cs_sync_url));

		autoSyncEnabled = (CheckBoxPreference) preferenceFragment.findPreference("auto_sync_enabled");
		autoSyncEnabled.setTitle(Prefs.label(R.string.prefs_sync_auto));
		autoSyncEnabled.setSummaryOn(Prefs.label(R.string.prefs_sync_auto_on));
		autoSyncEnabled.setSummaryOff(Prefs.label(R.string.prefs_sync_auto_off));

		// Kept local because nothing else here reads it; its checked value is saved by the
		// preference framework without a listener.
		CheckBoxPreference mobileDocumentSyncEnabled = (CheckBoxPreference) preferenceFragment.findPreference("mobile_document_sync_enabled");
		mobileDocumentSyncEnabled.setTitle(Prefs.label(R.string.prefs_sync_documents));
		mobileDocumentSyncEnabled.setSummaryOn(Prefs.label(R.string.prefs_sync_documents_on));
		mobileDocumentSyncEnabled.setSummaryOff(Prefs.label(R.string.prefs_sync_documents_off));

		lastSync = preferenceFragment.findPreference("last_sync");
		lastSync.setTitle(Prefs.label(R.string.prefs_sync_last));

		// The reset entries are appended only when Prefs.configAndDatabaseReady() is true, so the
		// reset preference exists only in that case.
		boolean displayResetCategory = Prefs.configAndDatabaseReady();
		if (displayResetCategory) {
			preferenceFragment.addPreferencesFromResource(R.xml.prefs_reset_datas);
			final Preference reset = preferenceFragment.findPreference("reset");
			reset.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) {
					askForReset();
					return true;
				}
			});
		}
	}

	/**
	 * Preference change listeners run before the new value is saved, and returning true saves it;
	 * work posted on this main-thread handler runs afterwards, so it reads the new value from
	 * Prefs.
	 */
	private final android.os.Handler handler = new android.os.Handler();

	private void initListeners() {

		autoSyncEnabled.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object value) {
				handler.post(new Runnable() {
					public void run() {
						// Posted so the service check sees the saved checkbox value, not the
						// previous one.
						SyncService.ensureServiceIsStartedOrStoppedAsNeeded(PrefsConnectionActivity.this);
					}
				});
				return true;
			}
		});

		scanConf.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				// Starts an external barcode scanner; its answer comes back in onActivityResult
				// under RESULT_SCAN_CONFIG.
				Intent intent = new Intent("com.google.zxing.client.android.SCAN");
				try {
					startActivityForResult(intent, RESULT_SCAN_CONFIG);
				} catch (ActivityNotFoundException e) {
					// Thrown when no app handles the scan intent; the user gets a popup and the
					// click still counts as handled.
					Log.e("CARLTouch", e.getMessage(), e);
					PopupUtils.displaySimplePopup(PrefsConnectionActivity.this, Prefs.label(R.string.msg_activity_not_found_excep));
				}
				return true;
			}
		});

		httpServerURL.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object value) {
				handler.post(new Runnable() {
					public void run() {
						tryConnection();
					}
				});
				return true;
			}
		});

		userLogin.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Still the stored, previous login, since the new one is not saved yet;
				// re-entering the same login makes no connection attempt.
				String previousValue = Prefs.userLogin();
				if (previousValue == null || !previousValue.equals(newValue)) {
					handler.post(new Runnable() {
						public void run() {
							tryConnection();
						}
					});
				}
				return true;
			}
		});

		userPassword.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object value) {
				handler.post(new Runnable() {
					public void run() {
						tryConnection();
					}
				});
				return true;
			}
		});
	}

	@Override
	public void onBackPressed() {
		// When opened from the no-configuration scan flow, going back reopens that screen and
		// closes this one instead of returning to the previous activity.
		if (backAction == BACK_ACTION_SCAN) {
			startActivity(new Intent(this, ScanWhenNoConfigActivity.class));
			finish();
		} else {
			super.onBackPressed();
		}
	}

	public static final int RESULT_SCAN_CONFIG = 1;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case RESULT_SCAN_CONFIG:
				if (resultCode == RESULT_OK) {
					// Cancelled scans are ignored; on success the scanner puts the decoded text in
					// the "SCAN_RESULT" extra.
					onConfigScanned(data.getStringExtra("SCAN_RESULT"));
				}
				break;
		}
	}

	/**
	 * Returning true tells the caller this screen handled the scanned configuration.
	 */
	@Override
	public boolean onScanResultReceived(String content) {
		onConfigScanned(content);
		// we treated this configuration
		return true;
	}

	private void onConfigScanned(String content) {
		String previousServerURL = Prefs.httpServerURL();
		String newServerURL = null;
		String previousLogin = Prefs.userLogin();
		String newLogin = previousLogin;
		String previousSyncServerURL = Prefs.syncServerURL();
		String newSyncServerURL = previousSyncServerURL;
		// Splits on '?' and '='; for example "A?userLogin=B?syncServerURL=C" gives [A, userLogin,
		// B, syncServerURL, C], so index 0 is the server URL, 2 the login and 4 the sync URL.
		String[] values = content.split("[?=]");
		SharedPreferences.Editor edit = Prefs.sharedPrefs().edit();
		// save the server url first
		if (values.length >= 1) {
			// Checked before anything is saved: HttpGet throws IllegalArgumentException for a URL
			// it cannot parse, and the early return then leaves all settings unchanged.
			newServerURL = values[0];
			try {
				new HttpGet(newServerURL);
			} catch (IllegalArgumentException e) {
				Log.e("CARLTouch", "The given URL is not valid.", e);
				Toast.makeText(this, Prefs.label(R.string.error_qrcode_configuration_format), Toast.LENGTH_SHORT).show();
				return;
			}
			edit.putString("server_http_url", newServerURL);
		}
		// we might have a login also...
		if (values.length >= 3 && values[1].equals("userLogin")) {
			// Taken only when the second token is exactly "userLogin"; otherwise newLogin keeps
			// the stored login.
			newLogin = values[2];
			edit.putString("user_login", newLogin);
		}
		// or we might have a sync url also...
		if (values.length >= 5 && values[3].equals("syncServerURL")) {
			// Read only when at least five tokens exist and the fourth is "syncServerURL";
			// otherwise the stored sync URL is kept.
			newSyncServerURL = values[4];
			edit.putString("server_sync_url", newSyncServerURL);
		}

		// commit writes synchronously, so the posted tryConnection below reads the scanned values;
		// the write also fires onSharedPreferenceChanged, which refreshes the summaries.
		edit.commit();

		// update the connection if something changed
		if (!TextUtils.areEquals(previousLogin, newLogin) || !TextUtils.areEquals(previousServerURL, newServerURL) || !TextUtils.areEquals(previousSyncServerURL, newSyncServerURL)) {
			// A connection is attempted only if the login, server URL or sync URL differs from
			// what was stored before the scan.
			handler.post(new Runnable() {
				public void run() {
					tryConnection();
				}
			});
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Mirrors onResume, so the listeners are registered only while the screen is in the
		// foreground.
		SyncService.removeListener(this);
		Prefs.sharedPrefs().unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Prefs.sharedPrefs().registerOnSharedPreferenceChangeListener(this);
		SyncService.addListener(this);
		refreshPrefsSummaries();
	}

	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// runOnUiThread runs at once on the UI thread and otherwise posts to it, so the summaries
		// are always updated on the UI thread.
		runOnUiThread(new Runnable() {
			public void run() {
				refreshPrefsSummaries();
			}
		});
	}

	public void onConnectionStatusChanged(int newStatus) {
		runOnUiThread(new Runnable() {
			public void run() {
				refreshPrefsSummaries();
			}
		});
	}

	/**
	 * Summaries come from Prefs, not from the widgets; the password is shown only as set or unset,
	 * never as its text.
	 */
	public void refreshPrefsSummaries() {
		setSummary(userLogin, Prefs.userLogin());
		setSummary(userCode, Prefs.userCode());
		setSummary(lastSync, SyncService.connectionStatusLabel(this));
		String password = Prefs.userPassword();
		// A password made only of spaces counts as unset.
		if (password == null || password.trim().length() <= 0) {
			setSummary(userPassword, Prefs.label(R.string.prefs_password_unset));
		}
		else {
			setSummary(userPassword, Prefs.label(R.string.prefs_password_set));
		}
		setSummary(httpServerURL, Prefs.httpServerURL());
		setSummary(syncServerURL, Prefs.syncServerURL());
		// Once authenticated, the connection fields are disabled, and nothing on this screen
		// enables them again.
		if (Prefs.authenticated()) {
			httpServerURL.setEnabled(false);
			syncServerURL.setEnabled(false);
			userLogin.setEnabled(false);
			userPassword.setEnabled(false);
		}
	}

	/**
	 * A null value clears the summary rather than showing "null".
	 */
	private static void setSummary(Preference pref, Object value) {
		if (value != null) {
			pref.setSummary(value.toString());
		} else {
			pref.setSummary("");
		}
	}

	public void tryConnection() {
		// are we connected with the internet connexion
		if (!HttpServices.isConnected(this)) {
			// Without a network the user gets a popup and no connection attempt follows.
			PopupUtils.displaySimplePopup(this, Prefs.label(R.string.msg_no_network));
		} else {
			final PrefsConnectionActivity activity = this;
			// The checks run in a further posted task, after the code that called tryConnection
			// has finished.
			handler.post(new Runnable() {
				private boolean isFilled(String str) {
					return str != null && !str.trim().isEmpty();
				}

				public void run() {
					// we have all required informations, we can try to connect
					if (isFilled(Prefs.httpServerURL()) && isFilled(Prefs.userLogin()) && isFilled(Prefs.userPassword())) {
						// Runs only when the server URL, login and password are all non-blank; the
						// sync URL is not required.
						DialogInterface.OnClickListener validatedListener = new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								DbReinitHandler.changeUser(false, Prefs.userLogin(), true);
							}
						};
						DialogInterface.OnClickListener cancelledListener = new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								onBackPressed();
							}
						};
						SQLiteDatabase db = DataBaseHelper.getReadableDatabase(activity);
						// Pending actions need confirmation through ForceResetDialog, and
						// cancelling leaves through onBackPressed; with none, the accept listener
						// runs directly with a null dialog, which it does not use.
						if (ActionDAO.getNumberOfPendingActions(db) > 0) {
							ForceResetDialog.newInstance(validatedListener, cancelledListener).show(PrefsConnectionActivity.this.getFragmentManager(), "forceReset");
						} else {
							validatedListener.onClick(null, 0);
						}
					}
				}
			});
		}
	}

	/**
	 * EVENT_RESET as the request code lets onPositiveButtonClicked tell this confirmation apart
	 * from other dialogs.
	 */
	private void askForReset() {
		// ask for a confirm
		CarlTouchSimpleDialogFragment.createBuilder(this, getFragmentManager()).setRequestCode(EVENT_RESET).setTitle(Prefs.label(R.string.prefs_reset_dialog_title))
				.setMessage(Prefs.label(R.string.prefs_reset_dialog_detail)).setPositiveButtonText(Prefs.label(R.string.prefs_reset_dialog_yes))
				.setNegativeButtonText(Prefs.label(R.string.prefs_reset_dialog_no)).show();
	}

	@Override
	public void onPositiveButtonClicked(int requestCode) {
		// Answers to other request codes are ignored.
		if (requestCode == EVENT_RESET) {
			// reset the database
			DbReinitHandler.changeUser(false, Prefs.userLogin(), true);
			// Uses the application context because this activity finishes right after the toast is
			// shown.
			Toast.makeText(getApplicationContext(), Prefs.label(R.string.prefs_reset_done), Toast.LENGTH_LONG).show();
			// we are done, close this activity
			finish();
		}
	}

	/**
	 * Declining the reset needs no action; the dialog just closes.
	 */
	@Override
	public void onNegativeButtonClicked(int requestCode) {
	}

}
