/*
 * Lists stock movements and lets the user start a new stock operation from the add menu item. It
 * tells the shared list base class which fragment to show, which sort settings to read from Prefs,
 * and which drawer title and navigation entry to select. Tapping add opens a popup that holds only
 * the operations the user's Prefs allow. Picking one looks up a fixed drawer entry and simulates a
 * click on it, so the new operation opens exactly as it would from the drawer.
 */
package com.zallevia.touch.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.SortInfo;
import com.zallevia.touch.android.utils.IListDialogListener;
import com.zallevia.touch.android.utils.ListDialogFragment;
import com.zallevia.touch.android.utils.PopupUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stock Movement List Activity.
 *
 */
public class StockMovementListActivity extends AbstractEntityListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setIcon(R.drawable.ic_stock_mvt_histo);
    }

    /** {@inheritDoc} */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean result = super.onPrepareOptionsMenu(menu);
        // Add is shown only while the drawer is closed and Prefs grants stock movement access.
        boolean drawerOpen = drawerLayout.isDrawerOpen(drawerList);
        addMenuItem.setVisible(!drawerOpen &&
                Prefs.stockMovementMenuAccess()
        );

        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The base handling runs first; false is returned whatever item was chosen.
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case R.id.add:
                displayStockMvtType(item);
                break;
            default:
                break;
        }
        return false;
    }

    private void displayStockMvtType(final MenuItem item) {
        List<ListDialogFragment.LabelRef> stockmenuLabels = new ArrayList<>();
        // Each choice is added only when its Prefs check passes, in the order out, in, move,
        // inventory. If none pass, the popup still opens with an empty list.
        if(Prefs.issueMenuAccess()) {
            stockmenuLabels.add(new ListDialogFragment.LabelRef(this.getApplicationContext(),R.string.stock_mvt_out_list));
        }
        if(Prefs.entryMenuAccess())
            stockmenuLabels.add(new ListDialogFragment.LabelRef(this.getApplicationContext(),R.string.stock_mvt_in_list));
        if(Prefs.locationChangeMenuAccess())
            stockmenuLabels.add(new ListDialogFragment.LabelRef(this.getApplicationContext(),R.string.stock_mvt_move));
        if(Prefs.inventoryMenuAcess())
            stockmenuLabels.add(new ListDialogFragment.LabelRef(this.getApplicationContext(),R.string.stock_inventory_spontaneous));

        PopupUtils.displayPopupWithList(getFragmentManager(),Prefs.label(R.string.stock_create_title),stockmenuLabels,
                new IListDialogListener() {
                    @Override
                    public void onListItemSelected(View view, String value, int position, int reference, String id) {
                        Map<String, String> drawerItem = null;
                        // The reference is the string id of the chosen label. Each id maps to a
                        // fixed drawer position (7 out, 8 in, 9 move, 10 inventory) that
                        // getItemByItemPosition resolves against drawerData. The adapter locals
                        // are read but not used.
                        switch(reference) {
                            case R.string.stock_inventory_spontaneous:
                                StockMovementListActivity.DrawerAdapter adapter = (DrawerAdapter) drawerList.getAdapter();
                                drawerItem = DrawerAdapter.getItemByItemPosition(drawerData,10);
                                break;
                            case R.string.stock_mvt_in_list:
                                StockMovementListActivity.DrawerAdapter adapter2 = (DrawerAdapter) drawerList.getAdapter();
                                drawerItem = DrawerAdapter.getItemByItemPosition(drawerData,8);
                                break;
                            case R.string.stock_mvt_move:
                                StockMovementListActivity.DrawerAdapter adapter3 = (DrawerAdapter) drawerList.getAdapter();
                                drawerItem = DrawerAdapter.getItemByItemPosition(drawerData,9);
                                break;
                            case R.string.stock_mvt_out_list:
                                StockMovementListActivity.DrawerAdapter adapter4 = (DrawerAdapter) drawerList.getAdapter();
                                drawerItem = DrawerAdapter.getItemByItemPosition(drawerData,7);
                                break;
                        }
                        // An unmatched reference leaves drawerItem null and nothing happens.
                        // Otherwise the entry's index in drawerData is passed as both position and
                        // id, as if the user had tapped that drawer row.
                        if(drawerItem != null) {
                            int positionInDrawer = drawerData.indexOf(drawerItem);
                            drawerList.performItemClick(item.getActionView(),positionInDrawer, positionInDrawer);
                        }
                    }
                });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Extras from the new intent are merged into the activity's current intent, so later
        // getIntent() reads see them. The displayed list fragment is then flagged with reinit.
        if(intent.getExtras() != null) {
            getIntent().putExtras(intent.getExtras());
        }
        displayedListFragment.reinit = true;
    }

    @Override
    public int getSortOrderChoiceTitleStringId() {
        return R.string.stock_movement_sort_order_choice_title;
    }

    @Override
    public Class<? extends AbstractEntityListFragment> getFragmentClass() {
        return StockMovementListFragment.class;
    }

    @Override
    public int getSelectedTitle() {
        return 6;
    }

    @Override
    public String getSecondarySortAttribute() {
        // All sort values are read from Prefs at call time, so a change in preferences applies on
        // the next call.
        return Prefs.stockMovementSecondarySortAttribute();
    }

    @Override
    public boolean getSecondarySortOrderDesc() {
        return Prefs.stockMovementSecondarySortOrderDesc();
    }

    @Override
    public String getDefaultSort() {
        return Prefs.stockMovementSortOrder();
    }

    @Override
    public SortInfo[] getSortInfo() {
        // Sort choices for stock movements are built by SortInfo from Prefs, using this activity.
        return SortInfo.fromPrefsStockMovement(this);
    }

    @Override
    protected String getFirstTabLabel() {
        return Prefs.label(R.string.menu_in_progress);
    }

    @Override
    protected int getNavigationItem() {
        return 6;
    }
}
