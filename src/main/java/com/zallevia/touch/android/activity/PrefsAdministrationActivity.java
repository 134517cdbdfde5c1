/*
 * Shows the general administration preferences: the maximum age of old data, the task sort order,
 * the default action type, the horizon, and the primary and secondary sorts. The activity hosts
 * the fragment and, while resumed, registers it for shared preference changes and connection
 * status. Either event, and each resume, rebuilds the summaries on the UI thread from current
 * preference values. The sort-order list takes its entries and values from SortInfo on every
 * refresh, so its choices follow what SortInfo returns for the context.
 */
package com.zallevia.touch.android.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.SortInfo;
import com.zallevia.touch.android.connection.ConnectionStatusListener;
import com.zallevia.touch.android.service.SyncService;
import com.zallevia.touch.android.utils.LabelUtils;

@SuppressWarnings("deprecation")
public class PrefsAdministrationActivity extends CarlPreferenceActivity {

	private AdministrationPreferenceFragment preferenceFragment;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(Prefs.label(R.string.menu_preferences));

		
		preferenceFragment = new AdministrationPreferenceFragment();

		getFragmentManager().beginTransaction().replace(android.R.id.content, preferenceFragment).commit();
	}

	@Override
	protected void onResume() {
	    super.onResume();
		    Prefs.sharedPrefs().registerOnSharedPreferenceChangeListener(preferenceFragment);
		    SyncService.addListener(preferenceFragment);
	    // The activity is the context handed on to SortInfo.fromPrefsTask.
	    preferenceFragment.refreshPrefsSummaries(this);
	}

	@Override
	protected void onPause() {
	    super.onPause();
	    SyncService.removeListener(preferenceFragment);
	    Prefs.sharedPrefs().unregisterOnSharedPreferenceChangeListener(preferenceFragment);
	}

	public static class AdministrationPreferenceFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener, ConnectionStatusListener {

		private EditTextPreference oldDataMaxAge;
		private ListPreference tasksSortOrder;
		private Preference actionType;
		private Preference primarySort;
		private Preference secondarySort;
		private Preference horizon;
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
		    super.onCreate(savedInstanceState);
		    // Inflated first, because createPrefs looks up each preference by key.
		    addPreferencesFromResource(R.xml.prefs_administration);
		    createPrefs(getActivity());
		}

		protected void createPrefs(Context context) {
			
			// getting preferences
	      PreferenceCategory prefGen = (PreferenceCategory) findPreference("prefs_gen");
	      prefGen.setTitle(Prefs.label(R.string.prefs_gen));

			// The casts require the entries with these keys in the preference XML to be an
			// EditTextPreference and a ListPreference, or a ClassCastException is thrown here.
			oldDataMaxAge = (EditTextPreference) findPreference("old_data_max_age");
			oldDataMaxAge.setTitle(Prefs.label(R.string.prefs_gen_max_age));

			oldDataMaxAge.setDialogTitle(Prefs.label(R.string.prefs_gen_max_age));
			
			tasksSortOrder = (ListPreference)findPreference("tasks_sort_order");
			tasksSortOrder.setTitle(Prefs.label(R.string.prefs_gen_sort_order));
			tasksSortOrder.setDialogTitle(Prefs.label(R.string.prefs_gen_sort_order));
			
			actionType = findPreference("default_action_type");
			actionType.setTitle(Prefs.label(R.string.prefs_gen_action_type));
			
			horizon =findPreference("horizon");
			horizon.setTitle(Prefs.label(R.string.prefs_gen_horizon));
			
			primarySort = findPreference("primary_sort");
			primarySort.setTitle(Prefs.label(R.string.prefs_gen_primary_sort));
			
			secondarySort = findPreference("secondary_sort");
			secondarySort.setTitle(Prefs.label(R.string.prefs_gen_secondary_sort));
		}

	    @Override
		public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
	    	getActivity().runOnUiThread(new Runnable() {
				public void run() {
					refreshPrefsSummaries(getActivity());
				};
			});
	    }

	    @Override
		public void onConnectionStatusChanged(int newStatus) {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					refreshPrefsSummaries(getActivity());
				};
			});
		}

	    private void setSummary(Preference preference, Object value) {
			// A null value clears the summary to an empty string.
			if (value != null) {
				preference.setSummary(value.toString());
			} else {
				preference.setSummary("");
			}
		}

		public void refreshPrefsSummaries(Context context) {
			
            SortInfo[] sortInfos = SortInfo.fromPrefsTask(context);

            String currentSortOrder = Prefs.taskSortOrder();
			String currentSortLabel = null;

			String[] sortOrderLabels = new String[sortInfos.length];
            String[] sortOrderKeys = new String[sortInfos.length];

            // Labels and keys are filled in parallel, so index i pairs a shown label with its
            // stored value. If no key equals the stored sort order, the summary is empty.
            for (int i = 0; i < sortInfos.length; i++) {
				SortInfo sortInfo = sortInfos[i];
				sortOrderLabels[i] = sortInfo.label;
				sortOrderKeys[i] = sortInfo.key;
				
				// If several keys equal the stored order, the last match gives the label.
				if (currentSortOrder != null && currentSortOrder.equals(sortInfo.key)) {
					currentSortLabel = sortInfo.label;
				}
			}

			tasksSortOrder.setEntries(sortOrderLabels);
			tasksSortOrder.setEntryValues(sortOrderKeys);
			setSummary(tasksSortOrder, currentSortLabel);

			setSummary(actionType, Prefs.defaultActionTypeCode());
		
			int oldDataMaxAgePrefValue = Prefs.oldDataMaxAge();
			// Only values above 1 take the plural label. Example: 7 formats prefs_days with 7,
			// while 1, and also 0, format prefs_day.
			setSummary(oldDataMaxAge, LabelUtils.format(Prefs.label((oldDataMaxAgePrefValue > 1 ? R.string.prefs_days : R.string.prefs_day)), oldDataMaxAgePrefValue));
			
			int horizonDays = Prefs.horizon();
			// A zero or negative horizon shows an empty summary.
			if(horizonDays > 0) {
				setSummary(horizon,LabelUtils.format(Prefs.label((horizonDays > 1 ? R.string.prefs_days : R.string.prefs_day)), horizonDays));
			}
			else {
				setSummary(horizon, null);
			}
			
			String primarySortAttribute = Prefs.taskPrimarySortAttribute();
			if(primarySortAttribute.length() > 0) {
				String primarySortDescription = Prefs.taskPrimarySortDescription();
				boolean primarySortOrderDesc = Prefs.taskPrimarySortOrderDesc();
				// The summary is the stored description followed by the localized ascending or
				// descending word.
				setSummary(primarySort, primarySortDescription + " " + (primarySortOrderDesc ? Prefs.label(R.string.prefs_gen_desc_sort) : Prefs.label(R.string.prefs_gen_asc_sort)));
			}
			else {
				setSummary(primarySort, null);
			}
			
			String secondarySortAttribute = Prefs.taskSecondarySortAttribute();
			// A null or empty secondary attribute shows an empty summary.
			if(secondarySortAttribute != null && secondarySortAttribute.length() > 0) {
				String secondarySortDescription = Prefs.taskSecondarySortDescription();
				boolean secondarySortOrderDesc = Prefs.taskSecondarySortOrderDesc();
				setSummary(secondarySort, secondarySortDescription + " " + (secondarySortOrderDesc ? Prefs.label(R.string.prefs_gen_desc_sort) : Prefs.label(R.string.prefs_gen_asc_sort)));
			}
			else {
				setSummary(secondarySort, null);
			}
		}
	}
}
