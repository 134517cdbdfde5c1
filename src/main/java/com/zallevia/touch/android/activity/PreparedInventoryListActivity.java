/*
 * Hosts the list of prepared inventories and supplies the base list activity with its fragment
 * class, first tab label, action bar icon and sort settings. Default sort order, secondary sort
 * attribute and direction all come from Prefs, and the sort choices are built from those
 * preferences.
 */
package com.zallevia.touch.android.activity;

import android.content.Intent;
import android.os.Bundle;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.SortInfo;

public class PreparedInventoryListActivity extends AbstractEntityListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setIcon(R.drawable.ic_stock_inventory_prepared);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Extras of a new intent are merged into the current one so later getIntent reads see
		// them; an intent without extras is ignored.
		if (intent.getExtras() != null) {
			getIntent().putExtras(intent.getExtras());
		}
	}

	@Override
	public int getSortOrderChoiceTitleStringId() {
		return R.string.prepared_inventory_sort_order_choice_title;
	}

	@Override
	public Class<? extends AbstractEntityListFragment> getFragmentClass() {
		return PreparedInventoryListFragment.class;
	}

	@Override
	public int getSelectedTitle() {
		return 11;
	}

	@Override
	protected String getFirstTabLabel() {
		return Prefs.label(R.string.menu_in_progress);
	}

	@Override
	public String getSecondarySortAttribute() {
		return Prefs.preparedInventorySecondarySortAttribute();
	}

	@Override
	public boolean getSecondarySortOrderDesc() {
		return Prefs.preparedInventorySecondarySortOrderDesc();
	}

	@Override
	public String getDefaultSort() {
		return Prefs.preparedInventorySortOrder();
	}

	@Override
	public SortInfo[] getSortInfo() {
		return SortInfo.fromPrefsPreparedInventory(this);
	}

	@Override
	protected int getNavigationItem() {
		return 11;
	}
}
