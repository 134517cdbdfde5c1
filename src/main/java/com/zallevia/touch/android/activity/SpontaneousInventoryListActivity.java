/*
 * Drives a spontaneous stock inventory. The user starts from an item or a location, and the
 * activity turns that choice into a set of location ids and an item code. It then shows a list of
 * inventory lines that can be ticked, edited through a form activity, or extended with extra items
 * or locations picked in a sub-activity. The selection lives in fields shared by the navigation
 * callbacks, while the lines themselves live in the adapter of the current list fragment. Saving
 * walks the ticked lines, gets or creates the item-location, item-warehouse and batch rows, then
 * writes and records one stock movement per line. A RESULT_CHAIN reply from the form keeps its
 * movement type, actor and comment and opens the form for the next unticked line.
 */
package com.zallevia.touch.android.activity;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ListFragment;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.TouchApplication;
import com.zallevia.touch.android.dao.ActorDAO;
import com.zallevia.touch.android.dao.BatchDAO;
import com.zallevia.touch.android.dao.ItemDAO;
import com.zallevia.touch.android.dao.ItemLocationDAO;
import com.zallevia.touch.android.dao.ItemWarehouseDAO;
import com.zallevia.touch.android.dao.LocationDAO;
import com.zallevia.touch.android.dao.MaterialDAO;
import com.zallevia.touch.android.dao.MovementTypeDAO;
import com.zallevia.touch.android.dao.SearchResultDAO;
import com.zallevia.touch.android.dao.StockMovementDAO;
import com.zallevia.touch.android.dao.WarehouseDAO;
import com.zallevia.touch.android.utils.CarlTouchSimpleDialogFragment;
import com.zallevia.touch.android.utils.PopupUtils;
import com.zallevia.touch.android.utils.TabletUtils;
import com.zallevia.touch.android.utils.TextUtils;
import com.zallevia.touch.android.utils.adapter.SearchBatchResultItem;
import com.zallevia.touch.android.utils.adapter.SearchResultItem;
import com.zallevia.touch.android.utils.adapter.SearchSpontaneousInventoryLineResultItem;
import com.zallevia.touch.android.utils.adapter.SearchSpontaneousInventoryResultListAdapter;
import com.zallevia.touch.android.utils.database.DataBaseHelper;
import com.zallevia.touch.domain.Actor;
import com.zallevia.touch.domain.Batch;
import com.zallevia.touch.domain.Item;
import com.zallevia.touch.domain.ItemLocation;
import com.zallevia.touch.domain.ItemWarehouse;
import com.zallevia.touch.domain.Location;
import com.zallevia.touch.domain.Material;
import com.zallevia.touch.domain.MovementType;
import com.zallevia.touch.domain.MovementTypeCategory;
import com.zallevia.touch.domain.SearchBatchResult;
import com.zallevia.touch.domain.StockMovement;
import com.zallevia.touch.domain.Warehouse;
import com.zallevia.touch.domain.action.CreateAction;
import com.zallevia.touch.dto.EntityType;
import com.zallevia.touch.dto.ItemDTOField;
import com.zallevia.touch.dto.MovementTypeDTO;
import com.zallevia.touch.dto.SearchType;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Hosts one list fragment at a time in R.id.fragment_container and acts as the listener for the
 * cancel confirmation dialog.
 */
public class SpontaneousInventoryListActivity extends CarlActivity implements ISimpleDialogListener {
	public static final String EXTRA_FROM_ADD_LOCATION = "fromAddLocation";
	/**
	 * Intent extra whose value, EXTRA_SOURCE_ITEM or EXTRA_SOURCE_LOCATION, picks the starting
	 * list in onCreate; it is also forwarded to the location list fragment and to the add-location
	 * sub-activity.
	 */
	public static final String EXTRA_NAME = "SOURCE";
	
	public static final String EXTRA_ITEM_CODE = "SOURCE_ITEM_CODE";
	public static final String EXTRA_SOURCE_ITEM = "item";
	
	public static final String EXTRA_LOCATION_ID = "SOURCE_LOCATION_ID";
	public static final String EXTRA_SOURCE_LOCATION = "location";
	
	/**
	 * Tag given to every fragment shown, so getCurrentFragment can find whichever list is on
	 * screen.
	 */
	private static final String FRAGMENT_TAG = "SpontaneousInventoryListTag";
	public static final String PARAMETER_INVENTORY_SPONTANEOUS = "spontaneous";
	public static final String PARAMETER_LOCATION_IDS = "locationIds";
	public static final String PARAMETER_ITEM_CODE = "itemCode";
	public static final String PARAMETER_ITEM_CODES = "itemCodes";
	public static final String EXTRA_MVT_TYPE = "mvtType";
	public static final String EXTRA_ACTOR = "actor";
	public static final String EXTRA_COMMENT = "comment";
	/**
	 * Form result meaning saved and go on to the next line; its value 2 stays clear of RESULT_OK
	 * (-1) and RESULT_CANCELED (0).
	 */
	public static final int RESULT_CHAIN = 2;
	
	/**
	 * Location ids the line list is filtered on; replaced wholesale by setSelectedLocations and
	 * emptied by clearList.
	 */
	private Set<String> selectedLocationIds;
	private String selectedItemCode;
	/**
	 * Values taken from a RESULT_CHAIN form reply and passed to the next form opened in chain
	 * mode; they stay set until another chain reply overwrites them.
	 */
	private MovementType chainMovementType;
	private String chainActor;
	private String chainComment;

	private View.OnClickListener cancelListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Init
		selectedLocationIds = new HashSet<String>();
		// Layout
		TabletUtils.setActivityAsPopupIfNeeded(this);
		setContentView(R.layout.entity_detail_fragment_container);
		// Actionbar
		ActionBar actionBar = getActionBar();
		actionBar.setIcon(R.drawable.ic_stock_inventory_spontaneous);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		String title = Prefs.label(R.string.stock_inventory_spontaneous);
		actionBar.setTitle(title);
		
		// The launching intent must carry EXTRA_NAME, since equals is called on its value.
		// Starting from an item shows the item catalogue first; if an item code came along,
		// setSelectedItem goes straight on to the line list, which sits on the back stack so Back
		// returns to the catalogue.
		if( getIntent().getExtras().getString(EXTRA_NAME).equals(EXTRA_SOURCE_ITEM) ) {
			showAllItems();
			String passedItemCode = getIntent().getExtras().getString(EXTRA_ITEM_CODE);
			if( TextUtils.isNotEmptyOrBlank(passedItemCode) ) {
				setSelectedItem(passedItemCode);
			}
		}else if( getIntent().getExtras().getString(EXTRA_NAME).equals(EXTRA_SOURCE_LOCATION) ) {
			// Starting from a location lists locations for no particular item (null code); a
			// passed location id becomes a one-element selection and opens the line list on top.
			showLocationForItem(null);
			String locationId = getIntent().getExtras().getString(EXTRA_LOCATION_ID);
			if( TextUtils.isNotEmptyOrBlank(locationId) ) {
				setSelectedLocations(new HashSet<String>(Collections.singleton(locationId)));
			}
		}
		
		// Annulation
		this.cancelListener = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The builder gets this activity, which implements ISimpleDialogListener, so OK
				// lands in onPositiveButtonClicked (clear and finish) and Cancel in
				// onNegativeButtonClicked, which does nothing.
				CarlTouchSimpleDialogFragment.createBuilder(SpontaneousInventoryListActivity.this, SpontaneousInventoryListActivity.this.getFragmentManager())
					.setMessage(Prefs.label(R.string.msg_confirm_cancel_input))
					.setPositiveButtonText(Prefs.label(R.string.ok))
					.setNegativeButtonText(Prefs.label(R.string.cancel))
					.show();
			}
		};
	}
	
	// ----------------------------------------------------------------------------
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Resizes the popup window after a configuration change, matching the
		// setActivityAsPopupIfNeeded call in onCreate.
		TabletUtils.updateWindowPopupIfNeeded(this, newConfig);		
	}
	
	// ----------------------------------------------------------------------------
	// --                            Display Lists                               --
	// ----------------------------------------------------------------------------

	private void showFragment(Fragment fragment, Bundle arguments, boolean addToBackStack) {
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragment.setArguments(arguments);
		// replace drops whatever list was shown before; only the line list asks for the back
		// stack, so Back from it returns to the picker list.
		fragmentTransaction.replace(R.id.fragment_container, fragment, FRAGMENT_TAG);
		if( addToBackStack ) fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	protected Fragment getCurrentFragment() {
		Fragment fragment = getFragmentManager().findFragmentByTag(FRAGMENT_TAG);
		// Falls back to the container id in case the fragment there was added without the tag.
		if(fragment == null) fragment = getFragmentManager().findFragmentById(R.id.fragment_container);
		return fragment;
	}

	public void showAllItems() {
		Bundle arguments = new Bundle();
		// Local search of items with warehouse stock, with no keyword and no manual code entry.
		arguments.putString("searchType", SearchType.ITEM_WITH_WAREHOUSE.value);
		arguments.putString("searchKeyword", "");
		arguments.putString("searchAttributeName", null);
		arguments.putSerializable("searchServerType", SearchResultListFragment.SearchServerType.LOCAL);
		arguments.putString("searchResultDescription", Prefs.label(R.string.stock_spontaneousinventory_item_subtitle));
		arguments.putString("searchTitreRegroupement", Prefs.label(R.string.stock_spontaneousinventory_item_catalog));
		arguments.putBoolean("manualCodeInput", false);
		SearchResultListFragment fragment = new SpontaneousInventoryArticleListFragment();
		showFragment(fragment, arguments, false);
	}

	protected void showLocationForItem(String itemCode) {
		Bundle arguments = new Bundle();
		arguments.putString(EXTRA_NAME, getIntent().getExtras().getString(EXTRA_NAME));
		arguments.putBoolean(EXTRA_FROM_ADD_LOCATION, false);
		arguments.putString("searchType", SearchType.DETAIL_STOCKAGE_MINI.value);
		arguments.putString("searchKeyword", "");
		// The context map is Serializable so it can travel in the Bundle; with a null item code it
		// holds only the spontaneous flag.
		HashMap<String, Serializable> context = new HashMap<String, Serializable>();
		if (itemCode != null) {
			context.put(ItemDTOField.code.name(), itemCode);
		}
		context.put(PARAMETER_INVENTORY_SPONTANEOUS,true);
		arguments.putSerializable("searchContext", context);
		arguments.putString("searchAttributeName", null);
		arguments.putSerializable("searchServerType", SearchResultListFragment.SearchServerType.LOCAL);
		arguments.putString("searchResultDescription", Prefs.label(R.string.stock_spontaneousinventory_location_subtitle));
		arguments.putString("searchTitreRegroupement", Prefs.label(R.string.stock_spontaneousinventory_item_catalog));
		arguments.putBoolean("manualCodeInput", false);
		SearchResultListFragment fragment = new SpontaneousInventoryLocationListFragment();
		showFragment(fragment, arguments, false);
	}

	protected void showSpontaneousInventoryLineList() {
		Bundle arguments = new Bundle();
		arguments.putString("searchType", SearchType.SPONTANEOUS_INVENTORY.value);
		arguments.putString("searchKeyword", "");
		arguments.putString("searchAttributeName", null);
		HashMap<String, Serializable> context = new HashMap<String, Serializable>();
		// A null or empty selection leaves the location filter out of the context rather than
		// passing an empty set.
		if (selectedLocationIds != null && selectedLocationIds.size() != 0) {
			context.put(PARAMETER_LOCATION_IDS, (Serializable) selectedLocationIds);
		}
		// An item code also sets provenance to ITEM_WITH_WAREHOUSE, marking a list reached from
		// the item catalogue.
		if (selectedItemCode != null) {
			context.put(PARAMETER_ITEM_CODE, selectedItemCode);
			arguments.putString("provenance", SearchType.ITEM_WITH_WAREHOUSE.value);
		}
		arguments.putSerializable("searchContext", context);
		arguments.putSerializable("searchServerType", SearchResultListFragment.SearchServerType.LOCAL);
		arguments.putString("searchResultDescription", Prefs.label(R.string.stock_spontaneousinventory_list_title));
		arguments.putBoolean("manualCodeInput", false);
		SpontaneousInventoryListFragment fragment = new SpontaneousInventoryListFragment();
		showFragment(fragment, arguments, true);
	}

	public void showAddItem() {
		// Casts the current fragment's adapter to the spontaneous inventory adapter, so the line
		// list must be on screen; lines without an item code are left out of the exclusion set.
		SearchSpontaneousInventoryResultListAdapter adapter = (SearchSpontaneousInventoryResultListAdapter) ((ListFragment) getCurrentFragment()).getListView().getAdapter();
		Set<String> codesToExclude = new HashSet<String>();
		for (SearchSpontaneousInventoryLineResultItem line : adapter.getAllItems()) {
			if (line.getItemCode() != null) {
				codesToExclude.add(line.getItemCode());
			}
		}
		Intent intent = new Intent(this, SpontaneousInventorySubActivity.class);
		intent.putExtra("provenance", SearchType.ITEM_WITH_WAREHOUSE.value);
		HashMap<String, Serializable> context = new HashMap<String, Serializable>();
		// codesToExclude is a HashSet, so the cast holds; the sub-activity gets the codes already
		// listed so they can't be added twice. Unlike the start screen, manual code input is
		// enabled here.
		context.put(PARAMETER_ITEM_CODES, (HashSet<String>) codesToExclude);
		intent.putExtra("searchContext", context);
		intent.putExtra("searchType", SearchType.ITEM_WITH_WAREHOUSE.value);
		intent.putExtra("searchKeyword", "");
		intent.putExtra("searchAttributeName", (String)null);
		intent.putExtra("searchServerType", SearchResultListFragment.SearchServerType.LOCAL);
		intent.putExtra("searchResultDescription", Prefs.label(R.string.stock_spontaneousinventory_item_subtitle));
		intent.putExtra("searchTitreRegroupement", Prefs.label(R.string.stock_spontaneousinventory_item_catalog));
		intent.putExtra("manualCodeInput", true);
		intent.putExtra("className", SpontaneousInventoryArticleListFragment.class.getName());
		startActivityForResult(intent, SpontaneousInventorySubActivity.REQUEST_CODE);
	}

	public void showAddLocation() {
		Set<String> locationIdsToExclude = new HashSet<String>();
		SearchSpontaneousInventoryResultListAdapter adapter = (SearchSpontaneousInventoryResultListAdapter) ((ListFragment) getCurrentFragment()).getListView().getAdapter();
		for (SearchSpontaneousInventoryLineResultItem line : adapter.getAllItems()) {
			// Every line's location id goes into the exclusion set, whatever its item.
			locationIdsToExclude.add(line.getLocationId());
		}
		Intent intent = new Intent(this, SpontaneousInventorySubActivity.class);
		intent.putExtra(EXTRA_NAME, getIntent().getExtras().getString(EXTRA_NAME));
		intent.putExtra(EXTRA_FROM_ADD_LOCATION,true);
		HashMap<String, Serializable> context = new HashMap<String, Serializable>();
		context.put(PARAMETER_LOCATION_IDS, (Serializable) locationIdsToExclude);
		context.put(PARAMETER_INVENTORY_SPONTANEOUS,true);
		intent.putExtra("searchContext", context);
		// Locations are chosen through a batch search; the choice comes back as RESULT_LOCATION
		// with a SearchBatchResultItem.
		intent.putExtra("searchType", SearchType.BATCH.value);
		intent.putExtra("searchKeyword", "");
		intent.putExtra("searchAttributeName", (String)null);
		intent.putExtra("searchServerType", SearchResultListFragment.SearchServerType.LOCAL);
		intent.putExtra("searchResultDescription", Prefs.label(R.string.stock_spontaneousinventory_location_subtitle));
		intent.putExtra("searchTitreRegroupement", Prefs.label(R.string.stock_spontaneousinventory_item_catalog));
		intent.putExtra("manualCodeInput", false);
		intent.putExtra("className", SpontaneousInventoryLocationListFragment.class.getName());
		startActivityForResult(intent, SpontaneousInventorySubActivity.REQUEST_CODE);
	}

	// ----------------------------------------------------------------------------
	// --                        Callbacks de la navigation                      --
	// ----------------------------------------------------------------------------

	public void setSelectedItem(String selectedItemCode) {
		// Derives the location set from the item's local batches: batches at L1, L1 and L2 give
		// the set {L1, L2}. An item with no batches gives an empty set, and the line list then
		// opens with no location filter.
		this.selectedItemCode = selectedItemCode;
		SQLiteDatabase database = DataBaseHelper.getReadableDatabase(this);
		SearchResultDAO.SearchParameters searchParams = new SearchResultDAO.SearchParameters(null);
		searchParams.setForInventorySpontaneous(true);
		searchParams.setCodeItem(selectedItemCode);
		List<SearchBatchResult> batchs = BatchDAO.findDetailedBatches(database, searchParams);
		Set<String> locationIds = new HashSet<String>(batchs.size());
		for( SearchBatchResult batch : batchs ) {
			locationIds.add(batch.locationId);
		}
		setSelectedLocations(locationIds);
	}

	public void setSelectedLocations(Set<String> selectedLocationIds) {
		// Keeps the given set itself, not a copy, and always opens the line list on the back
		// stack.
		this.selectedLocationIds = selectedLocationIds;
		showSpontaneousInventoryLineList();
	}

	// ----------------------------------------------------------------------------
	// --                        checkbox value changed                          --
	// ----------------------------------------------------------------------------

	public void onCheckboxClicked(BaseAdapter listAdapter, SearchSpontaneousInventoryLineResultItem click, boolean checkedBeforeClick) {
		// A ce stade, il ne doit plus y avoir de ligne vide
		if( click == null ) throw new IllegalStateException("Erreur technique, ce cas ne devrait pas arriver");

		// Unticking wipes every value entered for the line. Ticking without the form takes the
		// expected quantity as counted: expected 12.0 gives collected 12.0, and a null expected
		// quantity gives 0.0.
		if (checkedBeforeClick) {
			// Décoche
			click.setChecked(false);
			click.setCollectedQuantity(null);
			click.setMovementType(null);
			click.setActorCode(null);
			click.setComment(null);
			// Redraws the list so the checkbox and quantity show the new state.
			listAdapter.notifyDataSetChanged();
		} else {
			click.setChecked(true);
			Double collectedQty = click.getExpectedQuantity();
			if(collectedQty == null) collectedQty = Double.valueOf(0);
			click.setCollectedQuantity(collectedQty);
			listAdapter.notifyDataSetChanged();
		} 
	}

	public void showFormForLine(SearchSpontaneousInventoryLineResultItem click, boolean purpose) {
		// purpose true is chain mode: the form is prefilled with the last RESULT_CHAIN values and
		// always opens as a creation. Otherwise a ticked line opens in Edit and an unticked one in
		// Creation. Request code 1 routes the reply to the first branch of onActivityResult.
		Intent intent = new Intent(this, SpontaneousInventoryFormActivity.class);
		intent.putExtra("spontaneousInventoryItem", (Serializable)click);
		intent.putExtra("nextButtonDisplayed", displayNextButton(click));
		if(purpose){
			intent.putExtra("chainMvtType", chainMovementType);
			intent.putExtra("chainActorCode", chainActor);
			intent.putExtra("chainComment", chainComment);
			intent.putExtra("formType", SpontaneousInventoryFormFragment.FormType.Creation);
		}else{
			SpontaneousInventoryFormFragment.FormType formType = click.isChecked() ? SpontaneousInventoryFormFragment.FormType.Edit : SpontaneousInventoryFormFragment.FormType.Creation;
			intent.putExtra("formType", formType);
		}
		startActivityForResult(intent, 1);
	}

	private boolean displayNextButton(SearchSpontaneousInventoryLineResultItem itemToUpdate) {
		SearchSpontaneousInventoryResultListAdapter adapter = (SearchSpontaneousInventoryResultListAdapter) ((ListFragment) getCurrentFragment()).getListView().getAdapter();
		int counter = 0;
		SearchSpontaneousInventoryLineResultItem single = null;
		for (SearchSpontaneousInventoryLineResultItem item : adapter.getAllItems()) {
			if (!item.isChecked()) {
				counter++;
				single = item;
			}
		}
		// Shows Next only if another unticked line would remain: two or more unticked lines, or
		// exactly one that isn't the line being edited. Three lines with only the edited one
		// unticked give counter 1 and equal keys, so false.
		return counter >= 2 || (counter == 1 && !single.getKey().equals(itemToUpdate.getKey()));
	}

	/**
	 * Searches forward from the current line and wraps round to the start, never returning the
	 * current line itself; returns null when every other line is ticked.
	 */
	private SearchSpontaneousInventoryLineResultItem findNextUncheckedItem(SearchSpontaneousInventoryLineResultItem currentItem) {
		SearchSpontaneousInventoryResultListAdapter adapter = (SearchSpontaneousInventoryResultListAdapter) ((ListFragment) getCurrentFragment()).getListView().getAdapter();
		// Copies the lines into a list so they can be searched by position; indexOf relies on the
		// items' equals.
		List<SearchSpontaneousInventoryLineResultItem> items = new ArrayList<SearchSpontaneousInventoryLineResultItem>(adapter.getAllItems());
		int index = items.indexOf(currentItem);
		SearchSpontaneousInventoryLineResultItem nextUnchecked = null;
		for (int i = index+1; i<items.size(); i++) {
			SearchSpontaneousInventoryLineResultItem item = items.get(i);
			if (!item.isChecked()) {
				nextUnchecked = item;
				break;
			}
		}
		// The wrap-around pass runs only if the forward pass found nothing. If currentItem isn't
		// in the list, index is -1, the first pass covers every line and this one does nothing.
		for (int i = 0; nextUnchecked == null && i < index; i++) {
			SearchSpontaneousInventoryLineResultItem item = items.get(i);
			if (!item.isChecked()) {
				nextUnchecked = item;
				break;
			}
		}
		return nextUnchecked;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if( requestCode == 1 ) {
			// Any other result, such as a cancel, leaves the list untouched.
			if( !(resultCode == RESULT_OK || resultCode == RESULT_CHAIN) ) {
				return;
			}
			Bundle result = data.getExtras();
			// The form sends back the line plus any new batch number or material code typed in it;
			// updateItem applies them to the adapter.
			SearchSpontaneousInventoryLineResultItem itemInventory = (SearchSpontaneousInventoryLineResultItem)result.getSerializable("spontaneousInventoryItem");
			String newBatchNum = result.getString("newBatchNum");
			String newMaterialCode = result.getString("newMaterialCode");
			// A line coming back from the form counts as filled in, so it is ticked.
			itemInventory.setChecked(true);
			SearchSpontaneousInventoryResultListAdapter adapter = (SearchSpontaneousInventoryResultListAdapter) ((ListFragment) getCurrentFragment()).getListView().getAdapter();
			adapter.updateItem(itemInventory, newBatchNum, newMaterialCode);
			if( resultCode == RESULT_CHAIN ){
				// Chain values go into fields so the next form opened in chain mode starts from
				// them.
				chainMovementType = (MovementType) result.getSerializable(EXTRA_MVT_TYPE);
				chainActor = result.getString(EXTRA_ACTOR);
				chainComment = result.getString(EXTRA_COMMENT);
				SearchSpontaneousInventoryLineResultItem nextItem = findNextUncheckedItem(itemInventory);
				showFormForLine(nextItem,true);
			}
		}else if( requestCode == SpontaneousInventorySubActivity.REQUEST_CODE ) {
			// Other result codes from the sub-activity add nothing.
			if(resultCode==SpontaneousInventorySubActivity.RESULT_ITEM){
				SearchResultItem newItem = (SearchResultItem) data.getExtras().getSerializable("newItem");
				addItemToInventory(newItem);
			}else if(resultCode==SpontaneousInventorySubActivity.RESULT_LOCATION){
				SearchBatchResultItem newLocation = (SearchBatchResultItem) data.getExtras().getSerializable("newLocation");
				addLocationToInventory(newLocation);
			}
		}
	}
	
	/**
	 * Builds an unticked line for an item picked in the sub-activity, placed at one of the
	 * selected locations, with no expected quantity and the current user as actor.
	 */
	public void addItemToInventory(SearchResultItem addedItem){
		SearchSpontaneousInventoryResultListAdapter adapter = (SearchSpontaneousInventoryResultListAdapter) ((ListFragment) getCurrentFragment()).getListView().getAdapter();
	
		SearchSpontaneousInventoryLineResultItem addedLine = new SearchSpontaneousInventoryLineResultItem();
		addedLine.setBatchId(null);
		
		addedLine.setItemCode( addedItem.getCode() );
		addedLine.setItemDesc( addedItem.getDescription() );
		
		SQLiteDatabase database = DataBaseHelper.getReadableDatabase(this);
		// Item details are copied only when the item exists locally; otherwise those fields stay
		// unset.
		Item item = ItemDAO.getItemByCode(database, addedItem.getCode());
		if( item != null ){		
			addedLine.setItemRegistered(item.registered);
			addedLine.setItemBatch(item.batch);
			
			addedLine.setItemDecimal(item.decimal);
			addedLine.setUnit(item.unit);
		}
		// Needs at least one selected location id, since next() on an empty set throws
		// NoSuchElementException; the warehouse is taken from that location.
		Location location = LocationDAO.getLocation(database, selectedLocationIds.iterator().next());
		Warehouse warehouse = WarehouseDAO.getWarehouse(database, location.warehouseId);
		
		addedLine.setWarehouseId(warehouse.id);
		addedLine.setWarehouseCode(warehouse.code);
		addedLine.setWarehouseDesc(warehouse.description);
		
		addedLine.setLocationId(location.id);
		addedLine.setLocationCode(location.code);
		addedLine.setLocationDesc(location.description);
		
		// A new line has no expected quantity, so buildStockMovement leaves the movement's
		// expected quantity unset.
		addedLine.setExpectedQuantity(null);
		addedLine.setCollectedQuantity(null);
		addedLine.setComment(null);

		Actor currentUserActor = Prefs.getUserActor(DataBaseHelper.getReadableDatabase(this));
		addedLine.setActorCode(currentUserActor.code);
		addedLine.setChecked(false);
		
		adapter.addItem(addedLine);
	}
	
	/**
	 * Counterpart of addItemToInventory for the item-first flow: the item is the one already
	 * selected, and the location and its warehouse come from the batch search result.
	 */
	public void addLocationToInventory(SearchBatchResultItem addedLocation){
		SearchSpontaneousInventoryResultListAdapter adapter = (SearchSpontaneousInventoryResultListAdapter) ((ListFragment) getCurrentFragment()).getListView().getAdapter();
	
		SearchSpontaneousInventoryLineResultItem addedLine = new SearchSpontaneousInventoryLineResultItem();
		addedLine.setBatchId(null);
		
		addedLine.setItemCode(selectedItemCode);
		SQLiteDatabase database = DataBaseHelper.getReadableDatabase(this);
		Item item = ItemDAO.getItemByCode(database, selectedItemCode);
		if( item != null ){		
			addedLine.setItemDesc( item.description );
			addedLine.setItemRegistered(item.registered);
			addedLine.setItemBatch(item.batch);
			
			addedLine.setItemDecimal(item.decimal);
			addedLine.setUnit(item.unit);
		}
		
		addedLine.setWarehouseId(addedLocation.getWarehouseId());
		addedLine.setWarehouseCode(addedLocation.getWarehouseCode());
		addedLine.setWarehouseDesc(addedLocation.getWarehouseDesc());
		
		addedLine.setLocationId( addedLocation.getLocationId() );
		addedLine.setLocationCode( addedLocation.getLocationCode() );
		addedLine.setLocationDesc( addedLocation.getLocationDesc() );
		
		addedLine.setExpectedQuantity(null);
		addedLine.setCollectedQuantity(null);
		addedLine.setComment(null);

		Actor currentUserActor = Prefs.getUserActor(DataBaseHelper.getReadableDatabase(this));
		addedLine.setActorCode(currentUserActor.code);
		addedLine.setChecked(false);
		
		adapter.addItem(addedLine);
	}

	// ----------------------------------------------------------------------------
	// --                    Validation ou annulation de la saisie               --
	// ----------------------------------------------------------------------------

	public void saveInventoryLines() {
		// Unticked lines are skipped entirely; each ticked line gets its supporting rows found or
		// created, then one stock movement written and recorded.
		SQLiteDatabase db = DataBaseHelper.getWritableDatabase(this);
		SearchSpontaneousInventoryResultListAdapter adapter = (SearchSpontaneousInventoryResultListAdapter) ((ListFragment) getCurrentFragment()).getListView().getAdapter();
		for (SearchSpontaneousInventoryLineResultItem item : adapter.getAllItems()) {
			if (item.isChecked()) {
				// instruction intermédiaire pour enregistrer les numéro de lot vides comme null
				if (item.getBatchNum() != null && item.getBatchNum().trim().isEmpty()) {
					item.setBatchNum(null);
				}
				// A blank material code clears id, code and description together, so no half-set
				// material reaches the batch lookup.
				if (item.getMaterialCode() != null && item.getMaterialCode().trim().isEmpty()) {
					item.setMaterialId(null);
					item.setMaterialCode(null);
					item.setMaterialDesc(null);
				}
				
				// récupération de l'item en base
				Item itemObj = ItemDAO.getItemByCode(db, item.getItemCode());
				// The line's item must exist locally, as itemObj is used without a null check.
				String itemId = itemObj.id;
				
				// récupération / création de l'item_location en base si une location est indiquée
				String itemLocationId = null;
				// The item-location row is optional: with no location id, itemLocationId stays
				// null and the batch is matched on the warehouse only.
				if( TextUtils.isNotEmptyOrBlank(item.getLocationId()) ) {
					ItemLocation itemLocation = ItemLocationDAO.getItemLocationByItemIdLocationId(db, itemId, item.getLocationId());
					if (itemLocation == null) {
						itemLocation = new ItemLocation();
						itemLocation.itemId = itemId;
						itemLocation.locationId = item.getLocationId();
						ItemLocationDAO.insertOrReplaceItemLocation(db, itemLocation);
					}
					// The id is read from the object after the insert, for new and existing rows
					// alike.
					itemLocationId = itemLocation.id;
				}
				
				// récupération / création de l'item_warehouse en base
				ItemWarehouse itemWarehouse = ItemWarehouseDAO.getItemWarehouseByItemIdWarehouseId(db, itemId, item.getWarehouseId());
				if (itemWarehouse == null) {
					itemWarehouse = new ItemWarehouse();
					itemWarehouse.itemId = itemId;
					itemWarehouse.warehouseId = item.getWarehouseId();
					ItemWarehouseDAO.insertOrReplaceItemWarehouse(db, itemWarehouse);
				}
				
				// Mise à jour du materialId si un materialCode est indiqué
				if (item.getMaterialCode() != null) {
					Material mat = MaterialDAO.getMaterialByCode(db, item.getMaterialCode());
					item.setMaterialId(mat.idTouch);
					item.setMaterialDesc(mat.description);
				}

				// récupération / création du batch en base
				Batch batch = BatchDAO.getBatchByItemIdItemWarehouseIdItemLocationIdBatchNumMaterialId(db, itemId, itemWarehouse.id, itemLocationId, item.getBatchNum(),item.getMaterialId());
				if( batch == null ) {
					batch = new Batch();
					batch.itemId = itemId;
					batch.itemLocationId = itemLocationId;
					batch.itemWarehouseId = itemWarehouse.id;
					batch.batchNum = item.getBatchNum();
					batch.materialId = item.getMaterialId();
					batch.materialCode = item.getMaterialCode();
					batch.peremption = item.getPeremption();
					batch.quantity = item.getCollectedQuantity();
					batch.unit = item.getUnit();
				} else {
					batch.peremption = item.getPeremption();
					// The counted quantity replaces the batch quantity outright; the expected
					// quantity travels only in the movement.
					batch.quantity = item.getCollectedQuantity();
					batch.unit  = item.getUnit();
				}
				BatchDAO.insertOrReplaceBatch(db, batch);
				// Stocke batchId pour l'utiliser infra pour StockMovement 
				item.setBatchId(batch.id);
			
				// enregistrement du mouvement
				StockMovement mvt = buildStockMovement(item);
				// Order matters: the movement is inserted, completed with its DTO fields, and only
				// then recorded as a create action.
				StockMovementDAO.insertOrReplaceStockMovement(db, mvt);
				StockMovementDAO.completeWithDTOInfo(db, mvt, false);
				sendMovementToCS(db, mvt);
			}
		}
		// Clears the selection once every ticked line is written.
		clearList();
		// On informe l'utilisateur du succès de la genèse de l'inventaire spontané
		PopupUtils.displaySimplePopup(this, Prefs.label(R.string.stock_spontaneousinventory_saved));
		// On invite l'utilisateur à arriver sur une interface utile
		if (!TouchApplication.getInstance().isInStockMovementList()) {
			// When the movement list isn't already showing, it is opened as the root of a fresh
			// task, clearing everything below it; this activity finishes either way.
			Intent intent = new Intent(this, StockMovementListActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
		// Fermeture de l'activité
		finish();
	}
	
	public void clearList() {
		// Resets only the selection fields; the adapter's lines and the chain values stay as they
		// are.
		selectedItemCode = null;
		if(selectedLocationIds != null) selectedLocationIds.clear();
	}

	private StockMovement buildStockMovement(SearchSpontaneousInventoryLineResultItem batchResultItem) {
		SQLiteDatabase database = DataBaseHelper.getWritableDatabase(this);
		StockMovement mvt = new StockMovement();
		// Stamped with the current time in milliseconds since the epoch.
		mvt.movementDate = System.currentTimeMillis(); // Récupération de la date du jour
		mvt.batchId = batchResultItem.getBatchId();
		mvt.batchNum = batchResultItem.getBatchNum();
		if( batchResultItem.getMaterialCode() != null) {
			Material material = new Material();
			material.code = batchResultItem.getMaterialCode();
			// Only the code is set on this Material; it isn't loaded from the database here.
			mvt.materialMoved = material;
		}
		mvt.peremption = batchResultItem.getPeremption();
		Item item = ItemDAO.getItemByCode(database, batchResultItem.getItemCode());
		// Uses the item's idTouch, whereas the batch rows in saveInventoryLines use item.id.
		mvt.itemId = item.idTouch;
		mvt.unit = batchResultItem.getUnit();
		mvt.warehouseId = batchResultItem.getWarehouseId();
		mvt.locationId = batchResultItem.getLocationId();
		// La quantité attendue peut-être null
		if( batchResultItem.getExpectedQuantity() != null ) {
			// Skipped when null so the movement's field keeps its default.
			mvt.expectedQuantity = batchResultItem.getExpectedQuantity();
		}
		mvt.movementQuantity = batchResultItem.getCollectedQuantity();
		
		// récupère la nature de mouvement par défaut de la catégorie inventaire dans la base
		List<MovementType> mvtTypes = MovementTypeDAO.findByCategory(database, MovementTypeCategory.INVENTORY);
		for( MovementType mvtType : mvtTypes ) {
			// Takes the first inventory-category type flagged as default; Boolean.TRUE.equals
			// treats a null flag as false. If none is flagged, movementTypeId stays unset unless
			// the user chose a type.
			if( Boolean.TRUE.equals(mvtType.defaultMovement) ) {
				mvt.movementTypeId = mvtType.id;
				break;
			}
		}
		// Ecrase la nature avec celle choisie par l'utilisateur s'il y a lieu
		if(batchResultItem.getMovementType()!=null){
			// A type chosen in the form wins over the default and is read as a MovementTypeDTO.
			mvt.movementTypeId = ((MovementTypeDTO)batchResultItem.getMovementType()).id;
		}
		
		// Recherche ou crée l'acteur à partir de son code
		Actor actor = ActorDAO.findOrcreateActor(database, batchResultItem.getActorCode());
		// The actor found or created from the line's code is used as both the actor and the
		// creator of the movement.
		mvt.actor = actor;
		mvt.actorId = actor.id;
		mvt.createdById = actor.id;
		
		mvt.comments = batchResultItem.getComment();
		
		return mvt;
	}
	
	private void sendMovementToCS(SQLiteDatabase db, StockMovement mvt) {
		// Wraps the movement in a create action for the STOCKMOVEMENT entity type and records it
		// in the same database.
		CreateAction ca = new CreateAction(mvt, EntityType.STOCKMOVEMENT);
		ca.record(db, true);
	}

	// ----------------------------------------------------------------------------
	// --                      Callbacks des boutons défaut                      --
	// ----------------------------------------------------------------------------

	@Override
	public void onNegativeButtonClicked(int id) {}

	@Override
	public void onPositiveButtonClicked(int id) {
		// OK on the cancel confirmation drops the selection and leaves without saving.
		clearList();
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up leaves at once from the picker lists; from the line list it first asks for
			// confirmation, because leaving drops the unsaved counts.
			if( getCurrentFragment() == null || !(getCurrentFragment() instanceof SpontaneousInventoryListFragment) ) {
				finish();
			} else {
				// The listener ignores the view it is given.
				getCancelListener().onClick(item.getActionView());
			}
			break;
		default:
			// Any other menu item is left to the superclass.
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
	
	public View.OnClickListener getCancelListener(){
		return this.cancelListener;
	}
}
