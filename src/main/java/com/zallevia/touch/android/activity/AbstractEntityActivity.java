package com.zallevia.touch.android.activity;

import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;

import com.zallevia.touch.android.R;
import com.zallevia.touch.android.detail.ProcessViewHandler;
import com.zallevia.touch.android.utils.TabletUtils;
import com.zallevia.touch.android.utils.database.DataBaseHelper;

/**
 * An activity representing the abstract form of specific entity. It's add a
 * common base showed in all entity based list and detail activity.
 */
public abstract class AbstractEntityActivity extends CarlActivity {

	/** ADB writable. */
	public SQLiteDatabase dbWritable = null;

	/** ADB readable. */
	public SQLiteDatabase dbReadable = null;

	/** Layout inflator. */
	public LayoutInflater inflater = null;

	/** Process View Handler. */
	public ProcessViewHandler processViewHandler;

	/**
	 * Read and written only through the getter and setter below.
	 */
	protected boolean preventSwitchToPreparedInventoryLines;

	/* ------------------------------------------------- */

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs right after super.onCreate, so the window is adjusted before subclasses continue
		// their own setup.
		TabletUtils.setActivityAsPopupIfNeeded(this);

		// Shared connection
		this.dbWritable = DataBaseHelper.getWritableDatabase(this);
		// Both handles are fetched once here. Subclasses use these fields instead of opening their
		// own.
		this.dbReadable = DataBaseHelper.getReadableDatabase(this);

		// Layout inflator.
		this.inflater = LayoutInflater.from(this);
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reapplies the popup window setup when the configuration changes without the activity
		// being recreated.
		TabletUtils.updateWindowPopupIfNeeded(this, newConfig);
	}

	/* ------------------------------------------- */

	/**
	 * Display or hide the action bar list.
	 * 
	 * @param menu
	 *            menu.
	 * @param visible
	 *            activate or hide.
	 */
	protected void setListActionVisibility(final Menu menu, final boolean visible) {
		// The menu must already hold all four ids, because findItem returns null for a missing one
		// and setVisible would then throw.
		menu.findItem(R.id.search_menuitem).setVisible(visible);
		menu.findItem(R.id.add).setVisible(visible);
		menu.findItem(R.id.sort_icon).setVisible(visible);
		menu.findItem(R.id.filter).setVisible(visible);
	}

	public boolean isPreventSwitchToPreparedInventoryLines() {
		return this.preventSwitchToPreparedInventoryLines;
	}

	public void setPreventSwitchToPreparedInventoryLines(final boolean preventSwitchToPreparedInventoryLines) {
		this.preventSwitchToPreparedInventoryLines = preventSwitchToPreparedInventoryLines;
	}

	/**
	 * The activity intent displayed entity parameter key.
	 */
	public static final String EXTRA_DISPLAYED_ENTITY = "entity";

	/**
	 * The activity intent list extras parameter key.
	 */
	public static final String EXTRA_ENTITY_LIST = "entity_list";

}
