package com.zallevia.touch.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.connection.DbReinitHandler;
import com.zallevia.touch.android.dao.TaskDAO;
import com.zallevia.touch.android.dao.TaskProcessDAO;
import com.zallevia.touch.domain.TaskProcess;
import com.zallevia.touch.domain.action.ActionCompleteProcess;
import com.zallevia.touch.dto.EntityType;
import com.zallevia.touch.dto.TaskDTO;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

/**
 * An activity representing the abstract form of specific entity. It's add a
 * common base showed in all entity based list and detail activity.
 */
public abstract class AbstractEntityDetailActivity extends AbstractEntityActivity implements ISimpleDialogListener {

	/** Current entity type */
	public EntityType entityType;

	/** List of all current displayed entity IDs */
	protected String[] entityListIDs = null;

	/** Activity container. */
	public ViewPager viewPager;

	/** Empty value. */
	public static final String EMPTY_VALUE = "";

	/** If true, it is not possible to slide. */
	boolean impossibleToSlide = false;

	/** The activity intent parameter key forbidding the slide. */
	public static final String EXTRA_IMPOSSIBLE_TO_SLIDE = "impossible_to_slide";

	/* ------------------------------------------------- */

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Get params from intent
		final Intent intent = getIntent();
		// getExtras() is null when the intent carries no extras, so this activity must always be
		// started with "extraEntityType" set.
		final String entityTypeString = intent.getExtras().getString("extraEntityType");
		this.entityType = EntityType.getEntityType(entityTypeString);
	}

	/* ------------------------------------------- */

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		super.onCreateOptionsMenu(menu);

		// Reuses the list screens' menu. The list-only actions are hidden only after
		// createMenuActionBar has added them.
		AbstractEntityListActivity.createMenuActionBar(this, menu);
		this.setListActionVisibility(menu, false);
		// On affiche "HOME" comme un BACK.
		this.getActionBar().setDisplayHomeAsUpEnabled(true);
		// Returning true lets the menu be shown.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		// On considere HOME comme la touche BACK.
			case android.R.id.home:
				// Home closes this activity, acting like Back rather than opening a parent screen.
				finish();
				break;
			// Click on the parameters menu.
			case R.id.parameter:
				AbstractEntityListActivity.actionMenuParameters(this);
				break;
			case R.id.help:
				AbstractEntityListActivity.actionMenuHelp(this);
				break;
			default:
				// Ids not handled here go to the superclass, and its answer is returned.
				handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	public void onPositiveButtonClicked(final int requestCode) {
		switch (requestCode) {
			// Must match the request code used when the dialog was shown. Only this code triggers
			// a user change, and other codes do nothing.
			case AbstractEntityListActivity.REQUEST_CODE_CHANGE_USER:
				DbReinitHandler.changeUser(true, EMPTY_VALUE, false);
				break;
			default:
				break;
		}
	}

	public void onNegativeButtonClicked(final int requestCode) {
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		switch (requestCode) {
		// Sound return
			case AbstractEntityListActivity.ACTIVITY_SET_RINGTONE:
				if (resultCode == Activity.RESULT_OK) { // NOPMD
					// data is read only on RESULT_OK. A null URI leaves the stored sound
					// unchanged.
					final Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
					if (uri != null) {
						Prefs.setSoundURI(uri.toString());
					}
				}
				break;

			case MeasureInputActivity.REQUEST_CODE:
				// The task and its process are looked up through the readable handle, and the
				// completion is recorded through the writable one.
				if (resultCode == Activity.RESULT_OK) { // NOPMD
					// Record the completion of the returned task process
					final TaskDTO task = TaskDAO.getTask(dbReadable, data
							.getStringExtra("taskId"));
					final TaskProcess taskProcess = TaskProcessDAO.getTaskProcess(dbReadable,
							data.getStringExtra("taskProcessId"));
					new ActionCompleteProcess(task, taskProcess).record(dbWritable);
				}
				break;

			default:
				break;
		}
	}

	/* ------------------------------------------- */

	/**
	 * The activity intent list extras parameter key.
	 */
	public static final String EXTRA_ENTITY_LIST = "entity_list";

	/**
	 * The activity intent displayed entity parameter key.
	 */
	public static final String EXTRA_DISPLAYED_ENTITY = "entity";

}
