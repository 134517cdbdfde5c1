/*
 * Materials list screen built on AbstractEntityListActivity. It supplies the fragment class, tab
 * label and sort settings from preferences, and adds two menu actions. Add opens a blank material
 * in edit mode. Filter opens the material filter editor for a result, and a RESULT_OK reply
 * reloads the list cache with the first visible element selected.
 */
package com.zallevia.touch.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.SortInfo;
import com.zallevia.touch.dto.EntityType;

public class MaterialsListActivity extends AbstractEntityListActivity {

    /**
     * Marks the filter editor's reply in onActivityResult; the same field is used when starting
     * it.
     */
    public static int MATERIAL_FILTER_REQUEST_CODE = 3615;

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean res = super.onPrepareOptionsMenu(menu);
        // Both items are hidden while the navigation drawer is open, and Add also needs the
        // materialCreate preference.
        boolean drawerOpen = drawerLayout.isDrawerOpen(drawerList);
        filterMenuItem.setVisible(!drawerOpen);
        filterMenuItem.setTitle(Prefs.label(R.string.materials_filter));
        addMenuItem.setVisible(!drawerOpen && Prefs.materialCreate());
        return res;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The base class handles the item first; afterwards only the add and filter ids start an
        // activity, and the method returns false in every case.
        super.onOptionsItemSelected(item);
        if (item.getItemId() == R.id.add) {
            Intent intent = new Intent(this,SimpleDetailActivity.class). putExtra("extraEntityType",EntityType.MATERIAL.value)
            .putExtra("extraEntityCreate",true).putExtra("extraIsSynthesis",false).
            putExtra("extraIsEdit",true);
            startActivity(intent);
        } else {
            if (item.getItemId() == R.id.filter) {
                // The editor is opened with the fixed filter id that MaterialFilterFragment loads
                // and saves.
                Intent intentFilter = new Intent(this, SimpleDetailActivity.class)
                       .putExtra("extraEntityType",EntityType.MATERIAL_FILTER.value)
                       .putExtra("extraEntityId",MaterialFilterFragment.UNIQUE_MATERIAL_FILTER_ID);
                startActivityForResult(intentFilter, MATERIAL_FILTER_REQUEST_CODE);
            }
        }
        return false;
    }
    
    @Override
    public int getSortOrderChoiceTitleStringId() {
        return R.string.materials_sort_order_choice_title;
    }

    @Override
    public Class<? extends AbstractEntityListFragment> getFragmentClass() {
        return MaterialsListFragment.class;
    }

    @Override
    public int getSelectedTitle() {
        return 3;
    }

    @Override
    protected String getFirstTabLabel() {
        return Prefs.label(R.string.menu_materials);
    }

    @Override
    public String getSecondarySortAttribute() {
        return Prefs.matSecondarySortAttribute();
    }

    @Override
    public boolean getSecondarySortOrderDesc() {
        return Prefs.matSecondarySortOrderDesc();
    }

    @Override
    public String getDefaultSort() {
        return Prefs.matSortOrder();
    }

    @Override
    public SortInfo[] getSortInfo() {
        return SortInfo.fromPrefsMaterial(this);
    }

    @Override
    protected int getNavigationItem() {
       return 3;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply from the filter editor reloads the list, which a successful or
        // failed save both send; leaving by Up sets no result, so the list is not reloaded.
        if (requestCode == MaterialsListActivity.MATERIAL_FILTER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            TabBehavior tabBehavior = TabBehavior.create().selectFirstVisibleElement();
            // The cache is reloaded so that the saved filter takes effect, and the first visible
            // element is selected.
            displayedListFragment.reloadCache(tabBehavior);
        }
    }
}
