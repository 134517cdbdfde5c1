/*
 * Shows an About preference screen: the installed version, the version reported by the server, the
 * installation id, a support link, and one entry that either checks for a newer version or opens
 * the update page. The activity puts a preference fragment in its content. While resumed, it
 * registers that fragment for shared preference changes and connection status, and both refresh
 * the summaries on the UI thread. Checking for an update runs ConnectionAsyncTask, which connects
 * to the server twice, saving the server info each time, then refreshes the screen from
 * preferences.
 */
package com.zallevia.touch.android.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.widget.Toast;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.connection.ConnectionStatusListener;
import com.zallevia.touch.android.service.HttpServices;
import com.zallevia.touch.android.service.SyncService;
import com.zallevia.touch.android.utils.Installation;
import com.zallevia.touch.android.utils.Intents;
import com.zallevia.touch.android.utils.PopupUtils;
import com.zallevia.touch.android.utils.TextUtils;
import com.zallevia.touch.domain.Connection;

import org.apache.http.client.HttpClient;

@SuppressWarnings("deprecation")
public class PrefsAboutActivity extends CarlPreferenceActivity {

	
	private MyPreferenceFragment preferenceFragment;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTitle(Prefs.label(R.string.menu_preferences));
		
		preferenceFragment = new MyPreferenceFragment();
		// onResume dereferences the preferences that the fragment's onCreate looks up, so the
		// fragment must be created by then.
		getFragmentManager().beginTransaction().replace(android.R.id.content, preferenceFragment).commit();
		
	}

	@Override
	protected void onResume() {
	    super.onResume();
	    // Registered here and removed in onPause, so the fragment hears changes only while the
	    // screen is resumed. The explicit refresh catches anything that changed while it was
	    // paused.
	    Prefs.sharedPrefs().registerOnSharedPreferenceChangeListener(preferenceFragment);
	    SyncService.addListener(preferenceFragment);
	    preferenceFragment.refreshPrefsSummaries();
	}

	@Override
	protected void onPause() {
	    super.onPause();
	    // Undone in the reverse order of registration.
	    SyncService.removeListener(preferenceFragment);
	    Prefs.sharedPrefs().unregisterOnSharedPreferenceChangeListener(preferenceFragment);
	}

	public static class MyPreferenceFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener, ConnectionStatusListener {
				
		/**
		 * Created with the fragment, so posted work runs on the thread that built it, here the
		 * activity's onCreate thread.
		 */
		private final Handler handler = new Handler();

		/**
		 * The installed version code is filled by createPrefs. Until then it stays 0, and
		 * isNewVersionAvailable would compare against 0.
		 */
		private int versionCode = 0;

		private Preference launchUpdate = null;	//Check/Update version
		private Preference gotoSupportWebSite = null;	//Link to online help

		private Preference intalledVersionName = null;	//Installed version name
		private Preference touchVersionNameAvailableOnServer = null;	//Version available on server
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
		    super.onCreate(savedInstanceState);
		    // Preferences must be inflated before createPrefs looks them up, and createPrefs must
		    // run before initListeners attaches click listeners to them.
		    addPreferencesFromResource(R.xml.prefs_about);
			createPrefs();
			initListeners();
		}

	    @Override
		public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
	    	// The refresh is moved onto the UI thread because it changes preference views.
	    	getActivity().runOnUiThread(new Runnable() {
				public void run() {
					refreshPrefsSummaries();
				};
			});
	    }

	    @Override
		public void onConnectionStatusChanged(final int newStatus) {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					refreshPrefsSummaries();
				};
			});
		}

		public void refreshPrefsSummaries() {
			
			getActivity();
			
			
            setSummary(gotoSupportWebSite, Prefs.label(R.string.app_support_url));
			setSummary(touchVersionNameAvailableOnServer, TextUtils.parseVersionCodeToString(Prefs.touchVersionCodeAvailableOnServer()));

			// The title tells what a click will do: open the update page or search for a new
			// version.
			if (isNewVersionAvailable()) {
				launchUpdate.setTitle(Prefs.label(R.string.prefs_touch_launch_update));
			} else {
				launchUpdate.setTitle(Prefs.label(R.string.prefs_touch_search_update));
			}

		}
		
		protected void setSummary(Preference preference, Object value) {
			// A null value gives an empty summary, clearing any earlier text.
			preference.setSummary(value == null ? "" : value.toString());
		}
		
		protected void createPrefs() {

			Context context = getActivity();
			PackageInfo packageInfo = Prefs.getPackageInfo(context);
			versionCode = packageInfo.versionCode;
			
			// getting preferences
      PreferenceCategory prefTouchAbout = (PreferenceCategory) findPreference("prefs_touch_about");
      prefTouchAbout.setTitle(Prefs.label(R.string.prefs_touch_about));

			launchUpdate = findPreference("launch_update");
			launchUpdate.setTitle(Prefs.label(R.string.prefs_touch_search_update));
		
			gotoSupportWebSite = findPreference("goto_support_website");
			gotoSupportWebSite.setTitle(Prefs.label(R.string.prefs_touch_support_site));
			gotoSupportWebSite.setSummary(Prefs.label(R.string.app_support_url));

			intalledVersionName = findPreference("intalled_version_name");
			intalledVersionName.setTitle(Prefs.label(R.string.prefs_touch_installed_version_name));
			// Shows the same code that isNewVersionAvailable compares against the server's.
			intalledVersionName.setSummary(TextUtils.parseVersionCodeToString(versionCode));
			touchVersionNameAvailableOnServer = findPreference("touch_version_name_available_on_server");
			touchVersionNameAvailableOnServer.setTitle(Prefs.label(R.string.prefs_touch_server_version_name));

			Preference installationId = (Preference)findPreference("installation_id");
			installationId.setSummary(Installation.id(context));
		}
		
		protected void initListeners() {

			launchUpdate.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) {
					Context context = getActivity();
					// Example: server 120 and installed 115 open the update URL when connected, or
					// show the no-network popup. A server code of 115 or lower runs a connection
					// instead, to refresh the server info.
					if (isNewVersionAvailable()) {
						if (HttpServices.isConnected(context)) {
							Intents.openURL(context, Prefs.applicationUpdateURL());
						} else {
							PopupUtils.displaySimplePopup(context, Prefs.label(R.string.msg_no_network));
						}
					} else {
						// try new connection
						tryConnection();
					}
	                // Returning true marks the click as handled.
	                return true;
	            }
	        });

			gotoSupportWebSite.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) {
					Context context = getActivity();
					String helpLabelURL = Prefs.label(R.string.app_support_url);
					Intents.openURL(context, helpLabelURL);
					return true;
	            }
	        });
		}

		protected boolean isNewVersionAvailable() {
			int serverVersionCode = Prefs.touchVersionCodeAvailableOnServer();
			// Strictly greater: equal codes mean no update.
			return serverVersionCode > versionCode;
		}
		
		protected void tryConnection() {
						
			final Context context = getActivity();
			
			//		Test connection.
			if (!HttpServices.isConnected(context)) {
				PopupUtils.displaySimplePopup(context, Prefs.label(R.string.msg_no_network));
			} else {
				
				// Kept so the anonymous Runnable passes the fragment, not itself, to the task.
				final MyPreferenceFragment fragment = this;
				
				handler.post(new Runnable() {
					public void run() {
						String httpServerURL = Prefs.httpServerURL();
						String userLogin = Prefs.userLogin();
						String userPassword = Prefs.userPassword();
						// All three stored connection settings must be present. Otherwise nothing
						// happens and no message is shown.
						if (httpServerURL != null && userLogin != null && userPassword != null) {
							
							new ConnectionAsyncTask(fragment).execute();
						}
					}
				});
			}
		}
	}
	
	/**
	 * Reads the fragment's activity as its context at each step, for the dialog, the connection
	 * and the toast.
	 */
	protected static class ConnectionAsyncTask extends AsyncTask<Void, Void, Boolean> {
		
		private ProgressDialog dialog;
		
		private MyPreferenceFragment fragment;
		
		public ConnectionAsyncTask(MyPreferenceFragment fragment) {
			this.fragment = fragment;
		}
		
		@Override
		protected void onPreExecute() {		
			Context ctx = fragment.getActivity();
			
			// An indeterminate dialog that stays up until onPostExecute dismisses it.
			dialog = ProgressDialog.show(ctx, "", Prefs.label(R.string.server_connection_running), true);
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			Context ctx = fragment.getActivity();
			
			HttpClient httpClient = HttpServices.newHttpClient();

			Connection connectionResult = HttpServices.connect(ctx, httpClient);
			// A null result means the connection failed. The first success saves the server info
			// before a second connect with the same client, and true is returned only when both
			// succeed.
			if (connectionResult != null) {
				connectionResult.saveServerInfoToPreferences(ctx);
				
				// Test reconnect
				connectionResult = HttpServices.connect(ctx, httpClient);
				if(connectionResult != null) {
					connectionResult.saveServerInfoToPreferences(ctx);
					
					return true;
				}
			}
			
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			
			final Context ctx = fragment.getActivity();
			
			dialog.dismiss();
			
			//Notify the user that the connection worked.
			if (Boolean.TRUE.equals(result)) {
				// On success the summaries are re-read from preferences, so the newly saved server
				// version shows.
				fragment.refreshPrefsSummaries();
			} else {
				// On failure, the error toast appears only when no authentication status is
				// stored; otherwise it stays silent.
				if (Prefs.authenticationStatus() == null) {
					Toast.makeText(ctx, R.string.server_connection_error, Toast.LENGTH_LONG).show();
				}
			}
		}
	}
}
