/*
 * Runs a three-step wizard that builds one timesheet Occupation: the user picks a technician, then
 * an hour type, then enters a duration, date and comment. Each step fragment calls back into
 * onFragmentAction, which stores the chosen technician and hour type in fields, narrows the
 * hour-type search to that technician through the step's bundle, and can skip the hour-type step
 * when the technician has a default one. The last step assembles the Occupation from the stored
 * fields and returns it to the caller, while cancel or home returns RESULT_CANCELED. Steps must
 * run in order, since the duration step reads fields set by the earlier ones.
 */
package com.zallevia.touch.android.activity;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.dao.HourTypeDAO;
import com.zallevia.touch.android.dao.TechHourTypeDAO;
import com.zallevia.touch.android.utils.DateUtils;
import com.zallevia.touch.android.utils.adapter.SearchHourTypeResultItem;
import com.zallevia.touch.android.utils.adapter.SearchTechnicianResultItem;
import com.zallevia.touch.android.utils.database.DataBaseHelper;
import com.zallevia.touch.domain.HourType;
import com.zallevia.touch.domain.Occupation;
import com.zallevia.touch.domain.Task;
import com.zallevia.touch.domain.TechHourType;
import com.zallevia.touch.dto.HourTypeDTO;
import com.zallevia.touch.dto.SearchType;
import com.zallevia.touch.dto.TechnicianDTO;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class TimeSheetLineListActivity extends AbstractWizardActivity<Object> implements ISimpleDialogListener {

	public final static int REQUEST_CODE = 21354649;

	/**
	 * Extras read in onCreate: the start duration in decimal hours and the start date in
	 * milliseconds, both copied into the duration step's bundle.
	 */
	public final static String EXTRA_INIT_FROM_DURATION = "occupationDateFromDuration";
	public final static String EXTRA_INIT_FROM_DATE = "occupationDateFromDate";
	
	public final static String ACTION_CANCEL = "cancel";

	/**
	 * Result extra key under which the finished Occupation is returned to the caller with
	 * RESULT_OK.
	 */
	public final static String EXTRA_OCCUPATION = "occupation";
	public final static String EXTRA_TASK = "task";
	public final static String PREVIOUS_RESULT_TECHNICIAN_ID = "technicianId";

	/** Technician currently selected in the list. */
	protected String selectedTechnicianId;
	/**
	 * Code and description are copied from the chosen search item and later placed on the
	 * Occupation's TechnicianDTO.
	 */
	protected String selectedTechnicianCode;
	protected String selectedTechnicianDescription;
	/** Hour type currently selected in the list. */
	protected String selectedHourTypeId;
	/**
	 * Filled either from the technician's default hour type or from the hour-type step, then used
	 * for the Occupation's HourTypeDTO.
	 */
	protected String selectedHourTypeCode;
	protected String selectedHourTypeDescription;

	/** Current task (passed as parameter when creating the activity). */
	protected Task task;

	public TimeSheetLineListActivity() {
		// The steps run in this order: technician, hour type, duration. The bundles passed to
		// setBundles below match that order by index, so getBundles().get(1) is the hour-type
		// bundle and get(2) is the duration bundle.
		super(TimeSheetTechnicianLineListFragment.class, TimeSheetHourTypeLineListFragment.class, TimeSheetDurationFragment.class);

		// create bundle for technicians
		Bundle bundleTechnicians = new Bundle();

		// set the parameter for the SearchResultListFragment
		bundleTechnicians.putString("searchType", SearchType.TIMESHEET_TECHNICIANS.value);
		// Both search steps search locally in wizard mode. The hour-type bundle gets a
		// searchContext later, once a technician is picked.
		bundleTechnicians.putString("searchAttributeName", null);
		bundleTechnicians.putSerializable("usageType", SearchResultListFragment.UsageType.WIZARD);
		bundleTechnicians.putSerializable("searchServerType", SearchResultListFragment.SearchServerType.LOCAL);
		// there is no possibility to use manual entry
		bundleTechnicians.putBoolean("manualCodeInput", false);

		// create bundle for hour types
		Bundle bundleHourTypes = new Bundle();

		// set the parameter for the SearchResultListFragment
		bundleHourTypes.putString("searchType", SearchType.TIMESHEET_HOUR_TYPES.value);
		bundleHourTypes.putString("searchAttributeName", null);
		bundleHourTypes.putSerializable("usageType", SearchResultListFragment.UsageType.WIZARD);
		bundleHourTypes.putSerializable("searchServerType", SearchResultListFragment.SearchServerType.LOCAL);
		// there is no possibility to use manual entry
		bundleHourTypes.putBoolean("manualCodeInput", false);

		// bundle for the duration step, filled in onCreate
		Bundle bundleDuration = new Bundle();

		setBundles(bundleTechnicians, bundleHourTypes, bundleDuration);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();

		// With no extras, task stays null and the duration bundle is left empty.
		if(extras != null) {
			task = (Task)intent.getSerializableExtra(EXTRA_TASK);

			//init durations
			Bundle bundleDuration = getBundles().get(2);
			// EXTRA_INIT_FROM_DURATION is in decimal hours, so it goes through
			// DateUtils.decimalHourToMillisecondes before it is stored as a long. A missing value
			// reads as 0.0, and a missing date reads as 0.
			bundleDuration.putLong("duration", DateUtils.decimalHourToMillisecondes(extras.getDouble(EXTRA_INIT_FROM_DURATION)));
			bundleDuration.putLong("dateAndTime", Long.valueOf(extras.getLong(EXTRA_INIT_FROM_DATE)));
		}

		// The step bundles are filled before super.onCreate runs, and the step titles are set
		// after it, in the same technician, hour type, duration order.
		super.onCreate(savedInstanceState);

		setStepTitles(Prefs.label(R.string.time_sheet_step_technician_title),
				Prefs.label(R.string.time_sheet_step_hour_type_title),
				Prefs.label(R.string.time_sheet_step_duration_title));
	}

	@Override
	protected int getActionBarIcon(boolean hasConflicts) {
		return R.drawable.ic_app_action_bar;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Builds the shared entity-list action bar menu, then hides its search and sort items,
		// which this wizard does not use.
		AbstractEntityListActivity.createMenuActionBar(this, menu);
		// hide search action
		menu.findItem(R.id.search_menuitem).setVisible(false);
		menu.findItem(R.id.sort_icon).setVisible(false);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		boolean consumed = false;

		switch (itemId) {
		// The up button closes the wizard without calling setResult, so the caller gets Android's
		// default RESULT_CANCELED.
		case android.R.id.home: {
			finish();
			consumed = true;
			break;
		}
		default:
			consumed = super.onOptionsItemSelected(item);
		}

		return consumed;
	}



	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);	
	}

	public void onNegativeButtonClicked(int requestCode) {
	}

	public void onPositiveButtonClicked(int requestCode) {
	}


	@Override
	public void onHomePressed() {
		// Home goes through the same cancel branch as ACTION_CANCEL, which sets RESULT_CANCELED
		// explicitly.
		onFragmentAction(null, ACTION_CANCEL, null);
	}
	
	@Override
	public void onFragmentAction(Fragment context, String actionId, Object data) {
		// Each step fragment reports a picked item with the "item" action. The fragment's class
		// tells which step it came from, and the type of the data object depends on that step.
		if ("item".equals(actionId)) {

			// we check the type of the calling fragment
			// as all calling fragments will pass here
			if (context instanceof TimeSheetTechnicianLineListFragment) {

				// calling fragment for technician selection

				SearchTechnicianResultItem item = (SearchTechnicianResultItem)data;
				selectedTechnicianId = item.getId();
				selectedTechnicianCode = item.getTechnicianCode();
				selectedTechnicianDescription = item.getTechnicianDesc();

				// restrict the hour type search to the selected technician
				HashMap<String, String> ctxMap = new HashMap<String, String>();
				// The hour-type step will then search hour types only in this technician's
				// context.
				ctxMap.put("technicianId", selectedTechnicianId);
				getBundles().get(1).putSerializable("searchContext", ctxMap);

				// get the default hour type
				List<TechHourType> techHourTypes = TechHourTypeDAO.findTechHourTypeByTechnicianId(DataBaseHelper.getReadableDatabase(this), selectedTechnicianId);
				// If a default hour type exists, nextStep is called here and again after the loop,
				// moving two steps from technician straight to duration. Otherwise only the call
				// after the loop runs and the hour-type step is shown. Only the first default
				// found is used.
				for (TechHourType techHourType : techHourTypes) {
					if (techHourType.defaultHourType != null && techHourType.defaultHourType) {
						selectedHourTypeId = techHourType.hourTypeId;
						HourType hourType = HourTypeDAO.getHourType(DataBaseHelper.getReadableDatabase(this), selectedHourTypeId);
						selectedHourTypeCode = hourType.code;
						selectedHourTypeDescription = hourType.description;
						// default hour type found: skip the hour type selection step
						nextStep();
						break;
					}
				}
				// proceed to next step
				nextStep();
			} else if (context instanceof TimeSheetHourTypeLineListFragment) {

				// calling fragment for hour type selection

				// save the selected hour type
				SearchHourTypeResultItem item = (SearchHourTypeResultItem)data;
				// Code and description are read from the hour-type table by ID rather than taken
				// from the search item.
				selectedHourTypeId = item.getId();
				HourType hourType = HourTypeDAO.getHourType(DataBaseHelper.getReadableDatabase(this), selectedHourTypeId);
				selectedHourTypeCode = hourType.code;
				selectedHourTypeDescription = hourType.description;
				//proceed to next step : duration
				nextStep();
			} else if (context instanceof TimeSheetDurationFragment) {

				// calling fragment for duration input

				// pass result to the calling activity
				TimeSheetDurationFragment.TimeSheetDurationInfo timeSheetDurationInfo = (TimeSheetDurationFragment.TimeSheetDurationInfo)data;

				Intent resultIntent = new Intent();

				Occupation occupation = new Occupation();
				resultIntent.putExtra(EXTRA_OCCUPATION, occupation);
				occupation.technicianId = selectedTechnicianId;

				occupation.technician = new TechnicianDTO();
				occupation.technician.code = selectedTechnicianCode;
				occupation.technician.description = selectedTechnicianDescription;
				
				occupation.hourTypeId = selectedHourTypeId;
				
				occupation.hourType = new HourTypeDTO();
				occupation.hourType.code = selectedHourTypeCode;
				occupation.hourType.description = selectedHourTypeDescription;
				
				// convert duration in long (milliseconds) to double hours
				Calendar calendarTime = DateUtils.getCalendarUTC();
				calendarTime.setTimeInMillis(timeSheetDurationInfo.getDurationDuration());
				occupation.duration = ((calendarTime.get(Calendar.HOUR_OF_DAY) * 1.0) + ((calendarTime.get(Calendar.MINUTE) * 1.0) / 60 ) );

				occupation.occupationDate = timeSheetDurationInfo.getDurationDateAndTime();
				occupation.comment = timeSheetDurationInfo.getDurationComment();

				// The occupation goes back to the caller in resultIntent under EXTRA_OCCUPATION
				// and is not stored here.
				setResult(RESULT_OK, resultIntent);
				finish();
			}
		} else if ("back".equals(actionId)) {
			// "back" defers to the normal back handling instead of returning a result.
			onBackPressed();
		} else if (ACTION_CANCEL.equals(actionId)) {
			setResult(RESULT_CANCELED);
			finish();
		}

	}

	@Override
	public void onLastFragmentAction(Object... objects) {

	}

}
