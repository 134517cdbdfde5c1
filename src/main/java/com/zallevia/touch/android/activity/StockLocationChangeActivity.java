/*
 * Runs a five-step wizard that moves a quantity of one item's batch from its current location to
 * another location in the same warehouse. The steps are: pick the item, pick the origin batch and
 * location, enter the quantity, pick the destination location, then confirm on a synthesis screen.
 * onFragmentAction receives each fragment's events, stores the choice in shared fields and writes
 * the search context of the next step's bundle before advancing. onLastFragmentAction reloads an
 * existing movement for editing and records its previous values in default* fields.
 * updateAndSaveBatch and deleteAction use those values to take the old quantity back out of the
 * old destination batch before they apply any change.
 */
package com.zallevia.touch.android.activity;

import android.app.Fragment;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.TouchApplication;
import com.zallevia.touch.android.dao.BatchDAO;
import com.zallevia.touch.android.dao.ItemLocationDAO;
import com.zallevia.touch.android.dao.ItemWarehouseDAO;
import com.zallevia.touch.android.dao.LocationDAO;
import com.zallevia.touch.android.dao.StockMovementDAO;
import com.zallevia.touch.android.dao.WarehouseDAO;
import com.zallevia.touch.android.utils.adapter.SearchBatchResultItem;
import com.zallevia.touch.android.utils.adapter.SearchResultItem;
import com.zallevia.touch.android.utils.database.DataBaseHelper;
import com.zallevia.touch.domain.Actor;
import com.zallevia.touch.domain.Batch;
import com.zallevia.touch.domain.Item;
import com.zallevia.touch.domain.ItemLocation;
import com.zallevia.touch.domain.ItemWarehouse;
import com.zallevia.touch.domain.Location;
import com.zallevia.touch.domain.MovementType;
import com.zallevia.touch.domain.MovementTypeCategory;
import com.zallevia.touch.domain.Warehouse;
import com.zallevia.touch.dto.LocationDTO;
import com.zallevia.touch.dto.SearchType;

import java.util.HashMap;
import java.util.Map;

/**
 * The fields declared here, together with inherited ones such as idBatch and the selected* fields,
 * are the state shared across the wizard's steps.
 */
public class StockLocationChangeActivity extends AbstractWizardStockActivity {

	/**
	 * Action that turns the destination step into a search for a location to add; "itemNoResult"
	 * at STEP_4 is routed to it as well.
	 */
	public static final String ACTION_ADD_LOCATION = "addLocation";

	/**
	 * Search-context keys that carry the origin warehouse and location codes into the destination
	 * search.
	 */
	public static final String PREVIOUS_RESULT_ORIGIN_CODE_WAREHOUSE = "codeOriginWarehouse";
	public static final String PREVIOUS_RESULT_ORIGIN_CODE_LOCATION = "codeOriginLocation";

	/**
	 * Search-context key for the code of the item to leave out of the add-location search.
	 */
	public static final String PREVIOUS_RESULT_CODE_ITEM_TO_EXCLUDE = "codeItemToExclude";

	/**
	 * Zero-based indices into the bundle list, so STEP_4 = 3 is the fourth bundle, the destination
	 * search bundle that initBunldes builds.
	 */
	protected static final int STEP_4 = 3;
	protected static final int STEP_5 = 4;

	/**
	 * Destination location, set when a row is picked at STEP_4 or restored in
	 * onLastFragmentAction; all three fields are null when the edited movement has no destination.
	 */
	protected String destinationLocationId;
	protected String destinationLocationCode;
	protected String destinationLocationDesc;

	/**
	 * Copied from the StockInfo of the STEP_3 save and read back only through the getters below.
	 */
	protected Double mvtQty;
	protected Double locationQty;
	protected boolean freeLocation;

	/**
	 * Read from the quantity fragment at the STEP_3 save and passed on to deleteAction.
	 */
	protected boolean hasConflict;

	/**
	 * Destination batch of the movement being edited, resolved in onLastFragmentAction; deletion
	 * subtracts the previous quantity from this batch.
	 */
	protected String defaultMovementDestinationBatchId = null;

	/**
	 * One fragment class per step, in step order; the third and fifth steps get null bundles from
	 * initBunldes.
	 */
	public StockLocationChangeActivity() {
		super(SearchResultListFragment.class, SearchResultListFragment.class, StockLocationChangeQuantityFragment.class, SearchResultListFragment.class,
				StockLocationChangeSyntheseFragment.class);
		// Builds the bundles at construction, so they already exist when onCreate writes the
		// STEP_4 title into them.
		initBunldes();
	}

	/**
	 * Common settings for the origin and destination location searches, which differ only in
	 * search type. It adds keys and does not clear the bundle, so an existing searchContext
	 * survives.
	 */
	private void fillBundleDetailStockage(Bundle bundleDetailStockage, String searchTypeValue) {
		bundleDetailStockage.putString("searchType", searchTypeValue);
		bundleDetailStockage.putString("searchKeyword", "");
		bundleDetailStockage.putString("searchAttributeName", null);
		bundleDetailStockage.putSerializable("usageType", SearchResultListFragment.UsageType.WIZARD);
		bundleDetailStockage.putSerializable("searchServerType", SearchResultListFragment.SearchServerType.LOCAL);
		bundleDetailStockage.putBoolean("manualCodeInput", false);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The actor code comes from the stored user and is set before super.onCreate runs.
		Actor user = Prefs.getUserActor( DataBaseHelper.getReadableDatabase(this));
		actorCode = user.code;

		super.onCreate(savedInstanceState);
		fillStepTitles();

		getBundles().get(STEP_4).putString("searchTitreRegroupement", Prefs.label(R.string.stock_locationchange_to_fragment_title));
		getActionBar().setTitle(MovementTypeCategory.LOCATIONCHANGE.getLabel(this));
	}

	@Override
	protected int recomputeStep(int step) {
		// Integer.MAX_VALUE is mapped to STEP_3; every other step is returned unchanged.
		return (step == Integer.MAX_VALUE ? STEP_3 : step);
	}

	@Override
	protected boolean isLastFragmentAction(int step) {
		// Only STEP_3 counts as the last fragment action.
		return (step == STEP_3 ? true : false);
	}

	private void fillStepTitles() {

		setStepTitles(Prefs.label(R.string.stock_locationchange_article_choice), Prefs.label(R.string.stock_locationchange_location_from_choice),
				Prefs.label(R.string.stock_locationchange_form_qty), Prefs.label(R.string.stock_locationchange_location_to_choice),
				Prefs.label(R.string.stock_locationchange_form_synthesis));
	}

	@Override
	public void onFragmentAction(Fragment fragment, String actionName, Object dataItem) {

		// An "item" event is a row picked in a list; what it holds depends on the step that sent
		// it.
		if ("item".equals(actionName)) {
			if (getCurrentStep() == STEP_1) {
				SearchResultItem selectedItem = (SearchResultItem) dataItem;
				itemId = selectedItem.getId();
				itemCode = selectedItem.getCode();

				Map<String, String> ctx = new HashMap<String, String>();
				// When the picked row has an id, the next search is narrowed by item code. Without
				// an id, the context stays empty and the next step searches batches instead.
				if (itemId != null) {
					ctx.put("code", itemCode);
				} else {
					getBundles().get(getCurrentStep() + 1).putString("searchType", SearchType.BATCH.value);
				}

				getBundles().get(getCurrentStep() + 1).putSerializable("searchContext", (HashMap<String, String>) ctx);
				fillUnitFromItemIdOrCode();
			} else if (getCurrentStep() == STEP_2) {
				// A picked origin batch provides both the stock quantity and the origin warehouse
				// and location; a null stock quantity is stored as 0.
				SearchBatchResultItem selectedBatch = (SearchBatchResultItem) dataItem;
				// The save reads the origin batch by this id.
				idBatch = selectedBatch.getId();

				stockQuantityInDB = selectedBatch.getStockQuantity() == null ? 0d : selectedBatch.getStockQuantity().doubleValue();
				selectedWarehouseId = selectedBatch.getWarehouseId();
				selectedWarehouseCode = selectedBatch.getWarehouseCode();
				selectedWarehouseDesc = selectedBatch.getWarehouseDesc();
				selectedLocationId = selectedBatch.getLocationId();
				selectedLocationCode = selectedBatch.getLocationCode();
				selectedLocationDesc = selectedBatch.getLocationDesc();
			} else if (getCurrentStep() == STEP_4) {
				// At STEP_4 only the location is taken from the row, so the warehouse stays the
				// origin warehouse.
				SearchBatchResultItem selectedBatch = (SearchBatchResultItem) dataItem;

				destinationLocationId = selectedBatch.getLocationId();
				destinationLocationCode = selectedBatch.getLocationCode();
				destinationLocationDesc = selectedBatch.getLocationDesc();
			}

			//next move no matter saved or not
			nextStep();

		} else if ("back".equals(actionName)) {
			onBackPressed();
		} else if ("save".equals(actionName) && getCurrentStep() == STEP_3) {
			// The current step is STEP_3, so getCurrentStep() + 1 is the destination bundle at STEP_4.
			// It receives the item code and the origin location and warehouse.
			Map<String, String> ctx = new HashMap<String, String>();
			ctx.put("code", itemCode);

			// At STEP_3, dataItem must be a StockInfo and the fragment an
			// AbstractStockQuantityFragment, or the casts throw.
			AbstractStockQuantityFragment.StockInfo selectedInfo = (AbstractStockQuantityFragment.StockInfo)dataItem;
			ctx.put(PREVIOUS_RESULT_ORIGIN_CODE_LOCATION, selectedInfo.getOriginLocationCode());
			ctx.put(PREVIOUS_RESULT_ORIGIN_CODE_WAREHOUSE, selectedInfo.getOriginWarehouseCode());

			getBundles().get(getCurrentStep() + 1).putSerializable("searchContext", (HashMap<String, String>) ctx);

			mvtQty = selectedInfo.getMovement_qty();
			locationQty = selectedInfo.getLocation_qty();
			movementType = selectedInfo.getMovementType();
			comment = selectedInfo.getComment();
			freeLocation = selectedInfo.isFreeLocation();

			hasConflict = ((AbstractStockQuantityFragment)fragment).hasConflict();

			//add contextual location
			Bundle bundleDetailStockageTo = getBundles().get(getCurrentStep() + 1);
			fillBundleDetailStockage(bundleDetailStockageTo, SearchType.DETAIL_STOCKAGE_WITH_ADD.value);
			setBundle(STEP_4, bundleDetailStockageTo);

			nextStep();
		} else if ("itemNoResult".equals(actionName) && getCurrentStep() == STEP_4) {
			// An empty destination search falls through to the add-location branch, with a null
			// dataItem.
			onFragmentAction(fragment, ACTION_ADD_LOCATION, null);
		} else if (ACTION_ADD_LOCATION.equals(actionName)) {
			Bundle bundle = getBundles().get(STEP_4);
			// Clearing drops any earlier context, and the bundle is rebuilt as a mini search. Here
			// the origin codes come from the fields set at STEP_2, not from a StockInfo.
			bundle.clear();

			bundle.putString("searchKeyword", "");
			bundle.putString("searchAttributeName", null);
			bundle.putSerializable("usageType", SearchResultListFragment.UsageType.WIZARD);
			bundle.putString("searchType", SearchType.DETAIL_STOCKAGE_MINI.value);
			bundle.putSerializable("searchServerType", SearchResultListFragment.SearchServerType.LOCAL);
			bundle.putString("searchTitreRegroupement", Prefs.label(R.string.stock_locationchange_to_fragment_title));

			//specific contextual location
			Map<String, String> ctx = new HashMap<String, String>();
			ctx.put(PREVIOUS_RESULT_CODE_ITEM_TO_EXCLUDE, itemCode);
			ctx.put(PREVIOUS_RESULT_ORIGIN_CODE_WAREHOUSE, selectedWarehouseCode);
			ctx.put(PREVIOUS_RESULT_ORIGIN_CODE_LOCATION, selectedLocationCode);

			bundle.putSerializable("searchContext", (HashMap<String, String>) ctx);

			// Add mode is undone in onBackPressed when the user leaves STEP_4.
			step1Mode = Step1Mode.ADD_FROM_LOCAL;
			// Restarts the wizard at STEP_4 so the rebuilt bundle is used.
			reinitAndGotoStep(STEP_4);
		} else if ("save".equals(actionName) && getCurrentStep() == STEP_5) {

			// After saving, the movement list is opened as a new cleared task only when the
			// application is not already showing it, and then the wizard finishes.
			saveAction((AbstractStockQuantityFragment.StockInfo)dataItem, R.string.stock_locationchange_saved);
			if (!TouchApplication.getInstance().isInStockMovementList()) {
				Intent homeIntent = new Intent(this, StockMovementListActivity.class);
				homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(homeIntent);
			}
			finishWizardAndNotify();

		} else if ("update".equals(actionName) && getCurrentStep() == STEP_5) {
			AbstractStockQuantityFragment.StockInfo stockInfo = (AbstractStockQuantityFragment.StockInfo)dataItem;
			// Updates the movement whose id onLastFragmentAction stored in
			// modifiedStockMovementIdTouch.
			updateAction(stockInfo, modifiedStockMovementIdTouch, R.string.stock_locationchange_saved);

			waitAndFinish();
		} else if ("chain".equals(actionName) && getCurrentStep() == STEP_5) {

			// Saves and then resets the wizard and its bundles, so another movement can be entered
			// without leaving the activity.
			saveAction((AbstractStockQuantityFragment.StockInfo)dataItem, R.string.stock_locationchange_saved);
			reinit();
			initBunldes();
		} else if ("delete".equals(actionName) && getCurrentStep() == STEP_5) {
			deleteAction(hasConflict);
		} else if ("cancel".equals(actionName)) {
			cancelWizard();
		}
	}

	/**
	 * The first step is an item search that allows manual code entry. The quantity and synthesis
	 * steps get null bundles.
	 */
	private void initBunldes() {
		Bundle bundle1st = new Bundle();
		bundle1st.putString("searchType", SearchType.ITEM.value);
		bundle1st.putString("searchKeyword", "");
		bundle1st.putString("searchAttributeName", null);
		bundle1st.putSerializable("usageType", SearchResultListFragment.UsageType.WIZARD);
		bundle1st.putSerializable("searchServerType", SearchResultListFragment.SearchServerType.LOCAL);
		bundle1st.putBoolean("manualCodeInput", true);
		bundle1st.putBoolean("searchEmpty", false);

		Bundle bundleDetailStockageFrom = new Bundle();
		fillBundleDetailStockage(bundleDetailStockageFrom, SearchType.DETAIL_STOCKAGE_WITH_BATCH.value);

		Bundle bundle3 = null;

		Bundle bundleDetailStockageTo = new Bundle();
		fillBundleDetailStockage(bundleDetailStockageTo, SearchType.DETAIL_STOCKAGE_WITH_ADD.value);

		Bundle bundle5 = null;

		setBundles(bundle1st, bundleDetailStockageFrom, bundle3, bundleDetailStockageTo, bundle5);
	}

	@Override
	public void onLastFragmentAction(Object... params) {

		// Params are read by position: id, Item, Batch, free-location flag, destination Location,
		// quantity, MovementType, actor code and comment. Changing that order breaks every cast
		// below.
		SQLiteDatabase db = DataBaseHelper.getReadableDatabase(this);

		int index = 0;
		String idTouch = (String) params[index++];

		Item item = (Item) params[index++];

		Batch batch = (Batch) params[index++];

		Boolean freeLocationVal = (Boolean) params[index++];
		// A null free-location flag counts as false.
		Boolean freeLocationFinal = freeLocationVal == null ? false : freeLocationVal;

		idBatch = batch.id;

		// The warehouse comes from the batch's item-warehouse link. The origin location is looked
		// up only when the batch has an item location; otherwise it stays null.
		ItemWarehouse iw = ItemWarehouseDAO.getItemWarehouse(db, batch.itemWarehouseId);
		String warehouseId = iw.warehouseId;
		Warehouse warehouse = WarehouseDAO.getWarehouse(db, warehouseId);

		Location locationOrigin = null;
		if (batch.itemLocationId != null) {
			ItemLocation il = ItemLocationDAO.getItemLocation(db, batch.itemLocationId);
			String locationOriginId = il.locationId;
			locationOrigin = LocationDAO.getLocation(db, locationOriginId);
		}

		Location locationDestination = (Location) params[index++];

		Double movedQuantity = (Double) params[index++];
		MovementType movementType = (MovementType) params[index++];
		setActorCode((String) params[index++]);

		// This local comment, like the local movementType, shadows the field of the same name.
		// Only the default* fields receive these values, so the fields keep whatever the STEP_3
		// save set.
		String comment = (String) params[index++];

		//init for update
		modifiedStockMovementIdTouch = idTouch;

		//rollback params
		itemId = item.idTouch;
		itemCode = item.code;
		fillUnitFromItemIdOrCode();
		stockQuantityInDB = batch.quantity == null ? 0d : batch.quantity.doubleValue();

		selectedWarehouseId = warehouse.id;
		selectedWarehouseCode = warehouse.code;
		selectedWarehouseDesc = warehouse.description;

		if (locationOrigin == null) {
			selectedLocationId = null;
			selectedLocationCode = null;
			selectedLocationDesc = null;
		} else {
			selectedLocationId = locationOrigin.id;
			selectedLocationCode = locationOrigin.code;
			selectedLocationDesc = locationOrigin.description;
		}

		if (locationDestination == null) {
			destinationLocationId = null;
			destinationLocationCode = null;
			destinationLocationDesc = null;
		} else {
			destinationLocationId = locationDestination.id;
			destinationLocationCode = locationDestination.code;
			destinationLocationDesc = locationDestination.description;
		}

		//save for delete and update later
		defaultMovementBatchId = idBatch;

		modifiedStockMovement = StockMovementDAO.getStockMovement(DataBaseHelper.getReadableDatabase(this), modifiedStockMovementIdTouch);

		// Finds the batch that received the previous move, matched on item code, origin warehouse,
		// destination location, material code and batch number of the stored movement.
		defaultMovementDestinationBatchId = BatchDAO.getBatchByCriteria(db, itemCode, selectedWarehouseCode, destinationLocationCode, modifiedStockMovement.materialMoved == null ? null : modifiedStockMovement.materialMoved.code, modifiedStockMovement.batchNum);

		defaultFreeLocation = freeLocationFinal;

		// The previous destination warehouse is the origin warehouse. updateAndSaveBatch then
		// compares it with selectedWarehouseCode to detect a changed destination.
		defaultDestinationWarehouseCode = selectedWarehouseCode;
		defaultDestinationLocationCode = destinationLocationCode;

		defaultMovementQuantity = movedQuantity;
		defaultMovementType = movementType;
		defaultComment = comment;

		//offsetQuantity
		getBundles().get(STEP_2).putString("offsetStockBatchId", idBatch);
		// The expected quantity wins over the moved one: expected 5 and moved 3 give an offset of
		// 5. The origin step receives this offset and the batch id.
		Double offsetQuantity = modifiedStockMovement.expectedQuantity != null ? modifiedStockMovement.expectedQuantity : movedQuantity;
		getBundles().get(STEP_2).putDouble("offsetStockQuantity", offsetQuantity);
	}

	@Override
	protected void buildMainStockMovementLocationAndWarehouse(SQLiteDatabase db) {
		// The warehouse comes from the origin batch and the location from the chosen destination.
		// When the batch has no item location, the origin location id is null.
		Batch batch = BatchDAO.getBatch(db, idBatch);
		ItemWarehouse iw = ItemWarehouseDAO.getItemWarehouse(db, batch.itemWarehouseId);
		stockMovement.warehouseId = iw.warehouseId;
		stockMovement.locationId = destinationLocationId;
		// stockInfo is the inherited field; its free-location flag decides whether the movement
		// deletes the item location.
		stockMovement.deleteItemLocation = stockInfo.isFreeLocation();
		ItemLocation il = ItemLocationDAO.getItemLocation(db, batch.itemLocationId);
		String locationOriginId = il == null ? null : il.locationId;
		stockMovement.locationOriginId = locationOriginId;
		LocationDTO locationOrigin = LocationDAO.getLocation(db, locationOriginId);
		stockMovement.locationOrigin = locationOrigin;
	}

	@Override
	protected void updateAndSaveBatch(SQLiteDatabase db, Batch batchToSave) {

		// The inherited save runs first; the destination batch is then adjusted on top of it.
		super.updateAndSaveBatch(db, batchToSave);

		Batch batchSource = BatchDAO.getBatch(db, idBatch);

		double defQty = defaultMovementQuantity == null ? 0d : defaultMovementQuantity;

		String batchDestId = BatchDAO.getBatchByCriteria(db, itemCode, selectedWarehouseCode, destinationLocationCode,
				stockMovement.materialMoved == null ? null : stockMovement.materialMoved.code, stockMovement.batchNum);
		Batch batchDest = batchDestId == null ? null : BatchDAO.getBatch(db, batchDestId);
		// When no destination batch matches, a new one is created with quantity 0. It copies
		// material, batch number, expiry, unit, price and valuation from the source batch.
		if (batchDest == null) {
			batchDest = new Batch();

			batchDest.itemId = itemId;
			batchDest.itemWarehouseId = batchSource.itemWarehouseId;

			// The batch is linked to an item location only when one already exists for the item at
			// the destination.
			ItemLocation il = ItemLocationDAO.getItemLocationByItemIdLocationId(db, itemId, stockMovement.locationId);
			if (il != null) {
				batchDest.itemLocationId = il.id;
			}

			//copy
			batchDest.materialId = batchSource.materialId;
			batchDest.materialCode = batchSource.materialCode;
			batchDest.material = batchSource.material;

			batchDest.batchNum = batchSource.batchNum;
			batchDest.peremption = batchSource.peremption;

			batchDest.movementTypeId = batchSource.movementTypeId;
			batchDest.unit = batchSource.unit;

			batchDest.unitPriceHT = batchSource.unitPriceHT;
			batchDest.valorisation = batchSource.valorisation;

			batchDest.quantity = 0d;
		}

		//when the destination changed since the previous edition
		if (defaultDestinationWarehouseCode != null && defaultDestinationLocationCode != null
				&& (!defaultDestinationWarehouseCode.equals(selectedWarehouseCode) || !defaultDestinationLocationCode.equals(destinationLocationCode))) {

			// Example: the old destination holds 10, including the previous 4 moved there, and 6
			// now go to a new destination holding 2. The old batch becomes 10 - 4 = 6 and the new
			// one 2 + 6 = 8.
			String batchDestOriginId = BatchDAO.getBatchByCriteria(db, itemCode, defaultDestinationWarehouseCode, defaultDestinationLocationCode,
					stockMovement.materialMoved == null ? null : stockMovement.materialMoved.code, stockMovement.batchNum);
			Batch batchDestOrigin = batchDestOriginId == null ? null : BatchDAO.getBatch(db, batchDestOriginId);
			if (batchDestOrigin != null) {
				//restore batchDestOrigin to the state before previous edition
				batchDestOrigin.quantity = Math.max(0.0d, batchDestOrigin.quantity.doubleValue() - defQty);
				BatchDAO.insertOrReplaceBatch(db, batchDestOrigin);
			}
			batchDest.quantity = Math.max(0.0d, batchDest.quantity.doubleValue() + stockMovement.movementQuantity);
		}
		//same destination as before, or a new movement
		else {
			//compute the quantity after the modification: subtract previous quantity, add the new quantity
			batchDest.quantity = Math.max(0d, batchDest.quantity.doubleValue() - defQty + stockMovement.movementQuantity);
		}

		// Reached in both branches, so a newly created destination batch is saved as well.
		BatchDAO.insertOrReplaceBatch(db, batchDest);
	}

	@Override
	protected void deleteAction(boolean hasConflict) {
		// The destination batch is corrected before the inherited delete runs.
		updateDestinationBatchAfterDeletion(DataBaseHelper.getWritableDatabase(this));
		super.deleteAction(hasConflict);
	}

	private void updateDestinationBatchAfterDeletion(SQLiteDatabase db) {
		double defQty = defaultMovementQuantity == null ? 0d : defaultMovementQuantity;

		Batch batchDest = BatchDAO.getBatch(db, defaultMovementDestinationBatchId);
		if (batchDest != null) {
			//restore batchDest to the state before previous edition
			batchDest.quantity = Math.max(0d, batchDest.quantity.doubleValue() - defQty);
			BatchDAO.insertOrReplaceBatch(db, batchDest);
		}
	}

	@Override
	protected int getActionBarIcon(boolean hasConflict) {
		// The icon shows the conflict variant when the quantity fragment reported a conflict.
		return hasConflict ? R.drawable.ic_stock_mvt_move_conflict : R.drawable.ic_stock_mvt_move;
	}

	@Override
	protected Batch getBatchToSave(SQLiteDatabase db, Item itemCurrent, ItemWarehouse iw, ItemLocation itemLocation) {
		// The saved batch is always the origin batch picked at STEP_2 or restored for editing; the
		// item and location arguments are not used.
		return BatchDAO.getBatch(db, idBatch);
	}

	@Override
	public void onHomePressed() {
		// Home goes through the same cancel path as the cancel action.
		onFragmentAction(null, "cancel", null);
	}

	@Override
	public void onBackPressed() {
		// Leaving STEP_4 while in add mode returns the wizard to normal mode before the inherited
		// back handling runs.
		if (getCurrentStep() == STEP_4 && step1Mode != null && step1Mode.equals(Step1Mode.ADD_FROM_LOCAL)) {
			step1Mode = Step1Mode.NORMAL;
		}
		super.onBackPressed();
	}

	public String getDestinationLocationCode() {
		return destinationLocationCode;
	}

	public String getDestinationLocationDesc() {
		return destinationLocationDesc;
	}

	public Double getMvtQty() {
		return mvtQty;
	}

	public Double getLocationQty() {
		return locationQty;
	}

	@Override
	public MovementType getMovementType() {
		// Returns the value captured at the STEP_3 save; onLastFragmentAction does not set it.
		return movementType;
	}

	@Override
	public String getComment() {
		return comment;
	}

	/**
	 * Holds the free-location choice from the STEP_3 save, not the restored defaultFreeLocation.
	 */
	public boolean isFreeLocation() {
		return freeLocation;
	}
}
