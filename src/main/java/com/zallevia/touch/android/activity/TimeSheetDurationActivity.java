/*
 * Hosts TimeSheetDurationFragment in a popup-style screen with an up-navigation action bar, and
 * turns the fragment's outcome into an activity result. The intent extras become the fragment's
 * arguments. The fragment calls onFragmentAction with 'item' and the entered values, which are
 * packed into an Occupation under EXTRA_OCCUPATION with RESULT_OK. It can also call it with
 * 'cancel', which gives RESULT_CANCELED.
 */
package com.zallevia.touch.android.activity;

import android.app.ActionBar;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.utils.DateUtils;
import com.zallevia.touch.android.utils.TabletUtils;
import com.zallevia.touch.domain.Occupation;

import java.util.Calendar;

/**
 * An activity representing occupation duration choice.
 * 
 */
public class TimeSheetDurationActivity extends CarlActivity  {

	public static final int REQUEST_CODE = 21354650;

	public static final String EXTRA_OCCUPATION = "occupation";

	/**
	 * Set only on first creation; after a recreation the restored fragment is used and this field
	 * stays null.
	 */
	protected TimeSheetDurationFragment fragment;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		TabletUtils.setActivityAsPopupIfNeeded(this);

		setContentView(R.layout.entity_detail_fragment_container);

		// On a forcément un actionBar
		ActionBar actionBar = getActionBar();
		actionBar.setIcon(R.drawable.ic_app_action_bar);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		String title = Prefs.label(R.string.occupation_popup_title);
		actionBar.setTitle(title);

		// A recreated activity keeps its restored fragment, which reads its saved values.
		if (savedInstanceState != null) {
			return;
		}
		fragment = new TimeSheetDurationFragment();
		// The fragment reads its date, duration and comment from these extras under its own EXTRA_
		// keys.
		fragment.setArguments(getIntent().getExtras());

		getFragmentManager()
		.beginTransaction()
		.replace(R.id.fragment_container, fragment)
		.commit();
	}

	protected void cancel() {
		setResultAndFinish(RESULT_CANCELED);


	}

	protected void setResultAndFinish(int resultCode) {
		setResult(resultCode);
		finish();
	}

	/**
	 * Called by TimeSheetDurationFragment when the user validates ('item') or confirms going back
	 * ('cancel'); any other action is ignored.
	 */
	public void onFragmentAction(Fragment fragment, String action, Object item) {
		if ("item".equals(action)) {

			TimeSheetDurationFragment.TimeSheetDurationInfo timeSheetDurationInfo = (TimeSheetDurationFragment.TimeSheetDurationInfo) item;

			Intent resultIntent = new Intent();
			// NOTA BENE : la durée retournée par le fragment est en millisecondes,
			// il faut la convertir pour obtenir la durée "normale"
			Occupation occupation = new Occupation();
			resultIntent.putExtra(EXTRA_OCCUPATION, occupation);

			// The duration is read back as the hour and minute of a UTC calendar set to that many
			// milliseconds, which gives decimal hours. For example, 5400000 ms is 01:30 UTC, so
			// duration = 1 + 30/60 = 1.5. Only hour of day and minute are read, so the value
			// covers hours 0 to 23 and whole minutes.
			Calendar calendarTime = DateUtils.getCalendarUTC();
			calendarTime.setTimeInMillis(timeSheetDurationInfo.getDurationDuration());
			occupation.duration = calendarTime.get(Calendar.HOUR_OF_DAY) * 1.0 
					+ (calendarTime.get(Calendar.MINUTE) * 1.0)/(60.0);
			// The chosen date and time, in epoch milliseconds.
			occupation.occupationDate = timeSheetDurationInfo.getDurationDateAndTime();
			occupation.comment = timeSheetDurationInfo.getDurationComment();
			setResult(RESULT_OK, resultIntent);
			finish();

		} else if ("cancel".equals(action)) {
			cancel();
		}
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			// L'utilisateur appuie sur le bouton "retour"
			finish();
			consumed = true;
			break;
		default:
			consumed = super.onOptionsItemSelected(item);
			break;
		}
		return consumed;
	}
}
