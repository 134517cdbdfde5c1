/*
 * Runs a two-step wizard that records a measure on a task process: first a local search list of
 * measure points, then an input form for the chosen point. The constructor builds one argument
 * bundle per step. onCreate adds the required task ids and, when a measure point id is passed in,
 * pre-fills the input bundle from the database. Choosing a point copies its limits and
 * descriptions into that bundle before moving to the next step. Submitting the form writes the
 * point, correction and value to the task process and finishes the wizard with both ids as its
 * result. Cancelling always goes through a confirmation dialog.
 */
package com.zallevia.touch.android.activity;

import android.app.Fragment;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.dao.MeasurePointDAO;
import com.zallevia.touch.android.dao.TaskProcessDAO;
import com.zallevia.touch.android.utils.CarlTouchSimpleDialogFragment;
import com.zallevia.touch.android.utils.PopupUtils;
import com.zallevia.touch.android.utils.adapter.SearchMeasureResultListAdapter;
import com.zallevia.touch.android.utils.database.DataBaseHelper;
import com.zallevia.touch.domain.MeasurePoint;
import com.zallevia.touch.domain.TaskProcess;
import com.zallevia.touch.dto.SearchType;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

public class MeasureInputActivity extends
		AbstractWizardActivity<Object> implements ISimpleDialogListener {

	/**
	 * Request code for the cancel confirmation dialog, checked in onPositiveButtonClicked.
	 */
	protected static final int EVENT_CANCEL = 1;

	public static final String EXTRA_TASK_PROCESS_ID = "taskProcessId";
	public static final String EXTRA_TASK_ID = "taskId";
	public static final String EXTRA_MEASURE_POINT_ID = "measurePointId";


	public static final String ACTION_ITEM = "item";

	public static final String ACTION_CANCEL = "cancel";

	public static final int REQUEST_CODE = 2164;

	protected String taskProcessId;
	protected String taskId;
	protected String selectedMeasureId;

	/**
	 * Step one gets a local, wizard-mode measure point search with manual code input turned off.
	 * Step two starts with an empty bundle that is filled either in onCreate or when a point is
	 * chosen.
	 */
	public MeasureInputActivity() {
		super(SearchMeasureResultListFragment.class, MeasureInputFragment.class);

		Bundle bundleItem = new Bundle();
		bundleItem.putString("searchType",
				SearchType.MEASURE_POINT.value);

		bundleItem.putString("searchType",
				SearchType.MEASURE_POINT.value);
		bundleItem.putString(
				"searchAttributeName", null);

		bundleItem.putSerializable("usageType",
				SearchResultListFragment.UsageType.WIZARD);

		bundleItem.putSerializable(
				"searchServerType",
				SearchResultListFragment.SearchServerType.LOCAL);

		bundleItem.putBoolean(
				"manualCodeInput", false);

		Bundle bundleInput = new Bundle();

		setBundles(bundleItem, bundleInput);

	}

	/**
	 * Both extras are required; if either is missing this throws before any bundle is touched or
	 * the superclass is set up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// On verifie les STATE qui sont necessaires pour le Wizard
		if (!getIntent().hasExtra(EXTRA_TASK_PROCESS_ID) || !getIntent().hasExtra(EXTRA_TASK_ID)) {
			throw new IllegalArgumentException(
					"Unable to get the process task id or task id.");
		}
		taskProcessId = getIntent().getStringExtra(EXTRA_TASK_PROCESS_ID);
		taskId = getIntent().getStringExtra(EXTRA_TASK_ID);

		// On initialise le premier bundle d'arguments pour le premier Fragment
		// (liste d'items)
		Bundle bundleItem = getBundles().get(0);
		bundleItem.putString(EXTRA_TASK_ID, taskId);
		bundleItem.putString(EXTRA_TASK_PROCESS_ID, taskProcessId);

		// On initialise le deuxieme bundle d'arguments (fragment own)
		if (getIntent().hasExtra(EXTRA_MEASURE_POINT_ID)) {
			// Pre-selected point: the measure point is loaded and used without a null check, so
			// the id must exist in the database. valMaxi, previousValue and the equipment fields
			// are only put when present.
			selectedMeasureId = getIntent().getStringExtra(EXTRA_MEASURE_POINT_ID);

			SQLiteDatabase db = DataBaseHelper.getWritableDatabase(this);
			MeasurePoint refMeasurePoint = MeasurePointDAO
					.getCompleteMeasurePoint(db, selectedMeasureId);

			final Bundle bundleInput = getBundles().get(1);
			bundleInput.putDouble("valMini",
					refMeasurePoint.valMini);
			if (refMeasurePoint.valMaxi != null) {
				bundleInput.putDouble("valMaxi",
						refMeasurePoint.valMaxi);
			}
			if (refMeasurePoint.previousValue != null) {
				bundleInput.putDouble("previousValue",
						refMeasurePoint.previousValue);
			}
			bundleInput.putString("description",
					refMeasurePoint.description);
			bundleInput.putString("unit",
					refMeasurePoint.unit);
			bundleInput.putString("code",
					refMeasurePoint.code);
			bundleInput.putBoolean("decreaseProhibits",
					refMeasurePoint.decreaseProhibits);
			if (refMeasurePoint.box != null) {
				bundleInput.putString("eqpCode",
						refMeasurePoint.box.code);
				bundleInput.putString("eqpDescription",
						refMeasurePoint.box.description);
			}
			bundleInput.putInt("decimale",
					refMeasurePoint.decimale);
		}

		// Called only after both bundles have been filled in.
		super.onCreate(savedInstanceState);

		// Et zeou avec les titres statiques...
		setStepTitles(Prefs.label(R.string.measure_input_step_select_measure_point_title),
				Prefs.label(R.string.measure_input_step_input_title));
		getActionBar().setTitle(
				Prefs.label(R.string.measure_input_wizard_title));
	}

	@Override
	protected int getActionBarIcon(boolean hasConflicts) {
		return hasConflicts ? R.drawable.ic_work_conflict
				: R.drawable.ic_work_play;
	}

	@Override
	public void onHomePressed() {
		onFragmentAction(null, ACTION_CANCEL, null);
	}

	@Override
	public void onFragmentAction(Fragment fragment, String action, Object item) {

		if (ACTION_ITEM.equals(action)) {
			if (fragment instanceof SearchResultListFragment) {
				SearchMeasureResultListAdapter.SearchMeasureResultItem measureItem = (SearchMeasureResultListAdapter.SearchMeasureResultItem) item;
				selectedMeasureId = measureItem.getId();
				Bundle bundleInput = getBundles().get(1);
				// Unlike onCreate, absent optional values are removed here, so choosing a point
				// with maximum 100, going back and choosing one with no maximum does not leave 100
				// in the form.
				bundleInput.putDouble("valMini",
						measureItem.getValMini());
				if (measureItem.getValMaxi() != null) {
					bundleInput.putDouble("valMaxi",
							measureItem.getValMaxi());
				} else {
					bundleInput.remove("valMaxi");
				}
				if (measureItem.getPreviousValue() != null) {
					bundleInput.putDouble("previousValue",
							measureItem.getPreviousValue());
				} else {
					bundleInput.remove("previousValue");
				}
				bundleInput.putString("description",
						measureItem.getDescription());
				bundleInput.putString("unit",
						measureItem.getUnit());
				bundleInput.putString("code",
						measureItem.getCode());
				bundleInput.putBoolean("decreaseProhibits",
						measureItem.getDecreaseProhibits());
				bundleInput.putString("eqpCode",
						measureItem.getEquipmentCode());
				bundleInput.putString("eqpDescription",
						measureItem.getEquipmentDescription());
				bundleInput.putInt("decimale",
						measureItem.getDecimale());

				// On "finit" l'affichage du premier Fragment
				nextStep();
			} else if (fragment instanceof MeasureInputFragment) {
				// Final step: the stored task process gets the selected point, the correction and
				// the value, each saved by its own DAO update, and the result carries both task
				// ids back to the caller.
				MeasureInputFragment.MeasureInputInfo inputInfo = (MeasureInputFragment.MeasureInputInfo) item;
				SQLiteDatabase db = DataBaseHelper.getWritableDatabase(this);
				TaskProcess taskProcess = TaskProcessDAO.getTaskProcess(db, taskProcessId);

				taskProcess.measurePointId = selectedMeasureId;

				taskProcess.correction = inputInfo.getCorrection();
				taskProcess.value = inputInfo.getValue();

				TaskProcessDAO.updateMeasurePoint(db, taskProcess);
				TaskProcessDAO.updateCorrection(db, taskProcess);
				TaskProcessDAO.updateValue(db, taskProcess,
						taskProcess.value);

				PopupUtils.displaySimplePopup(this,
						Prefs.label(R.string.measure_input_measure_saved));

				Intent resultIntent = new Intent();
				resultIntent.putExtra(EXTRA_TASK_PROCESS_ID, taskProcessId);
				resultIntent.putExtra(EXTRA_TASK_ID, taskId);
				finishWizardAndNotify(resultIntent);
			}
		} else if ("back".equals(action)) {
			onBackPressed();
		} else if (ACTION_CANCEL.equals(action)) {
			// Cancelling only asks for confirmation here; the wizard ends in
			// onPositiveButtonClicked.
			CarlTouchSimpleDialogFragment.createBuilder(this, getFragmentManager())
					.setRequestCode(EVENT_CANCEL)
					.setMessage(Prefs.label(R.string.msg_confirm_cancel_input))
					.setPositiveButtonText(Prefs.label(R.string.ok))
					.setNegativeButtonText(Prefs.label(R.string.cancel))
					.show();
		}
	}

	@Override
	public void onLastFragmentAction(Object... objects) {
	}

	@Override
	public void onPositiveButtonClicked(int requestCode) {
		// Only a confirmed cancel closes the wizard; a negative answer does nothing, so the user
		// stays on the current step.
		if (requestCode == EVENT_CANCEL) {
			cancelWizardAndNotify();
		}
	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {
	}
}
