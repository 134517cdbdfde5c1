/*
 * Entity list screen for location boxes. It gives AbstractEntityListActivity its fragment class,
 * tab label, sort settings from Prefs and navigation index. It also handles the add menu item,
 * which opens SimpleDetailActivity to create a new LOCATION_BOX in edit mode.
 */
package com.zallevia.touch.android.activity;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.SortInfo;
import com.zallevia.touch.dto.EntityType;

public class LocationBoxListActivity extends AbstractEntityListActivity {


    public LocationBoxListActivity() {
		super();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		final boolean res = super.onPrepareOptionsMenu(menu);
        // - le bouton ajout n'est visible que si le menu latéral est fermé
        // - et si les prefs permettent de créer un lieu
		boolean drawerOpen = drawerLayout.isDrawerOpen(drawerList);
		// The add item shows only when the side drawer is closed and the preferences allow
		// creating a location. With the drawer open, it is hidden whatever the preference says.
		addMenuItem.setVisible(! drawerOpen && Prefs.locationBoxCreate());

		return res;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// super handles every item first. This method returns false whether or not the item was
		// handled here.
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case R.id.add: {
			// The extras ask SimpleDetailActivity for a location box in create mode, as a plain
			// detail rather than a synthesis, with editing enabled.
			final Intent intent = new Intent(this, SimpleDetailActivity.class)
			.putExtra("extraEntityType", EntityType.LOCATION_BOX.value)
			.putExtra("extraEntityCreate", true)
            .putExtra("extraIsSynthesis", false)
            .putExtra("extraIsEdit", true);
			startActivity(intent);
			break;
		}
		}
		return false;
	}

	// Methode pour définir le titre de la boîte de dialogue choix d'ordre de tri
	@Override
	public int getSortOrderChoiceTitleStringId() {
		return R.string.locationbox_sort_order_choice_title;
	}
	
	@Override
	public Class<? extends AbstractEntityListFragment> getFragmentClass() {
		return LocationBoxListFragment.class;
	}
	
	@Override
	public int getSelectedTitle() {
        // Same value as getNavigationItem below.
        return 4;
	}
	
	@Override
	protected String getFirstTabLabel() {
		return Prefs.label(R.string.menu_locations);
	}

	@Override
	public String getSecondarySortAttribute() {
		return Prefs.locationBoxSecondarySortAttribute();
	}

	@Override
	public boolean getSecondarySortOrderDesc() {
		return Prefs.locationBoxSecondarySortOrderDesc();
	}

	@Override
	public String getDefaultSort() {
		return Prefs.locationBoxSortOrder();
	}

	@Override
	public SortInfo[] getSortInfo() {
		// Sort choices are built from the location box preferences for this activity.
		return SortInfo.fromPrefsLocationBox(this);
	}

	@Override
	protected int getNavigationItem() {
		return 4;
	}
}
