/*
 * Runs a three-step stock issue wizard: pick an item, then a stock line (batch, warehouse,
 * location), then enter the quantity. onFragmentAction receives each fragment event and, depending
 * on the current step, copies the chosen item or batch into inherited wizard state. It then fills
 * the next step's bundle and advances, or it saves, updates, chains or deletes the movement.
 * onLastFragmentAction instead loads an existing movement's values so the wizard can edit it. An
 * insertion-ordered map of reserved items records which ones have received a consumed quantity, so
 * a "chain" save can restart on the next pending reserved item.
 */
package com.zallevia.touch.android.activity;

import android.app.Fragment;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.TouchApplication;
import com.zallevia.touch.android.activity.AbstractStockQuantityFragment.StockInfo;
import com.zallevia.touch.android.activity.AbstractWizardStockActivity.Step1Mode;
import com.zallevia.touch.android.activity.SearchResultListFragment.SearchServerType;
import com.zallevia.touch.android.activity.SearchResultListFragment.UsageType;
import com.zallevia.touch.android.activity.helper.AbstractStockHelper;
import com.zallevia.touch.android.activity.helper.StockIssueHelper;
import com.zallevia.touch.android.dao.BatchDAO;
import com.zallevia.touch.android.dao.StockMovementDAO;
import com.zallevia.touch.android.utils.adapter.SearchBatchResultItem;
import com.zallevia.touch.android.utils.adapter.SearchConsumptionResultListAdapter.SearchConsumptionResultItem;
import com.zallevia.touch.android.utils.adapter.SearchResultItem;
import com.zallevia.touch.android.utils.database.DataBaseHelper;
import com.zallevia.touch.domain.Batch;
import com.zallevia.touch.domain.Item;
import com.zallevia.touch.domain.ItemLocation;
import com.zallevia.touch.domain.ItemWarehouse;
import com.zallevia.touch.domain.Location;
import com.zallevia.touch.domain.MovementType;
import com.zallevia.touch.domain.MovementTypeCategory;
import com.zallevia.touch.domain.Warehouse;
import com.zallevia.touch.dto.CostCenterDTO;
import com.zallevia.touch.dto.EquipmentDTO;
import com.zallevia.touch.dto.MaterialDTO;
import com.zallevia.touch.dto.SearchType;
import com.zallevia.touch.dto.TaskDTO;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.collections.map.ListOrderedMap;

public class StockIssueActivity extends AbstractWizardStockESActivity {

	/**
	 * Set from a consumption result chosen at step 0; reset to null for plain search results and
	 * when editing an existing movement.
	 */
	protected Double initialReservedQuantity;
	protected Double initialConsumptionQuantity;
	
	/**
	 * Keys compare by item code only; a null value means the reserved item has no consumed
	 * quantity yet. Insertion order decides which pending item comes next.
	 */
	protected Map<ItemInfo, Double> reservedItemConsumedQuantity;
	
	public StockIssueActivity(){
		// Steps 1 and 2 are both search lists, differing only by their bundles; step 3 is the
		// quantity form.
		this(SearchResultListFragment.class, SearchResultListFragment.class, StockIssueQuantityFragment.class);
	}	
	
	protected StockIssueActivity(final Class<? extends Fragment> step1, final Class<? extends Fragment> step2, final Class<? extends Fragment> step3){
		super(step1, step2, step3);
		// Bundles and the reserved-item map are built at construction time, before any fragment
		// asks for them.
		init();
	}	

	@SuppressWarnings("rawtypes")
	protected void init() {
		step1Mode = Step1Mode.NORMAL;
		// Step-1 bundle: empty item search that allows manual code entry.
		Bundle bundleItem = new Bundle();
		bundleItem.putString("searchKeyword", "");
		bundleItem.putString("searchAttributeName", null);
		bundleItem.putSerializable("usageType", UsageType.WIZARD);
		bundleItem.putBoolean("manualCodeInput",true);
		bundleItem.putBoolean("searchEmpty",false);
		// Step-2 bundle searches local stock details. The offset batch id and quantity start
		// empty; onLastFragmentAction replaces them with the edited movement's values.
		Bundle bundleDetailStockage = new Bundle();
		bundleDetailStockage.putString("searchType", SearchType.DETAIL_STOCKAGE.value);
		bundleDetailStockage.putString("searchKeyword", "");
		bundleDetailStockage.putString("searchAttributeName", null);
		bundleDetailStockage.putSerializable("usageType", UsageType.WIZARD);
		bundleDetailStockage.putSerializable("searchServerType", SearchServerType.LOCAL);
		bundleDetailStockage.putString("offsetStockBatchId", null);
		bundleDetailStockage.putDouble("offsetStockQuantity", 0d);
		bundleDetailStockage.putBoolean("manualCodeInput",false);
		// The quantity step gets no bundle.
		setBundles(bundleItem, bundleDetailStockage, null);
		// ListOrderedMap keeps insertion order; it is raw, hence the rawtypes suppression.
		reservedItemConsumedQuantity = new ListOrderedMap();
	}

	public void addReservedItem(SearchConsumptionResultItem consumptionItem){
		// A null value marks the item as pending; adding a code that is already present resets its
		// value to null.
		reservedItemConsumedQuantity.put(new ItemInfo(consumptionItem), null);
	}
	
	protected void setReservedItemConsumedQuantity(final String codeItem, double quantity){
		// A code-only ItemInfo works as a lookup key because equality uses the code alone. Codes
		// that were never reserved are ignored, so the map never grows here.
		ItemInfo key = new ItemInfo(codeItem);
		if(reservedItemConsumedQuantity.containsKey(key)){
			reservedItemConsumedQuantity.put(key, quantity);
		}
	}
	
	public boolean hasReservedItems(){
		return !reservedItemConsumedQuantity.isEmpty();
	}
	
	// True when another reserved item, other than codeItem, still has no consumed quantity
	public boolean canChainOnReservedItem(final String codeItem){
		// Example: with {A=5.0, B=null}, the code "B" gives false, "A" gives true, and null gives
		// true because no entry counts as the same item.
		boolean ret = false;
		for(final Entry<ItemInfo, Double> candidate : reservedItemConsumedQuantity.entrySet()){
			final boolean sameItem = codeItem != null && candidate.getKey().getCode().equals(codeItem);
			if(!sameItem && candidate.getValue() == null){
				ret = true;
				break;
			}
		}
		return ret;
	}
	
	/**
	 * Returns the earliest-added pending item, or null when the map is empty or every item has a
	 * quantity.
	 */
	public ItemInfo getNextReservedItemWithoutConsumedQuantity(){
		ItemInfo itemInfo = null;
		for(final Entry<ItemInfo, Double> candidate : reservedItemConsumedQuantity.entrySet()){
			if(candidate.getValue() == null){
				itemInfo = candidate.getKey(); 
				break;
			}
		}
		return itemInfo;
	}
	
	public Double getInitialReservedQuantity() {
		return initialReservedQuantity;
	}


	public Double getInitialConsumptionQuantity() {
		return initialConsumptionQuantity;
	}


	@Override
	public void onFragmentAction(Fragment fragment, String action, Object object) {
		if ("item".equals(action)) {
			if (getCurrentStep() == 0) {
				SearchResultItem item = (SearchResultItem) object;
				// A null result clears the step-1 search and restarts the wizard without
				// advancing.
				if(item == null){
					getBundles().get(0).clear();
					getBundles().get(0).putString("searchKeyword", "");
					getBundles().get(0).putString("searchAttributeName", null);
					getBundles().get(0).putSerializable("usageType", UsageType.WIZARD);
					getBundles().get(0).putSerializable("searchServerType", SearchServerType.LOCAL);
					bundleBuilder.fillBundlesForItem();
					reinit();
					return;
				}
				final HashMap<String,String> ctxMap = new HashMap<String,String>();
				// A consumption result carries its reserved and consumed quantities. Its warehouse
				// code narrows the step-2 search.
				if(item instanceof SearchConsumptionResultItem){
					SearchConsumptionResultItem itemConsumption = (SearchConsumptionResultItem) item;
					initialReservedQuantity = itemConsumption.getReservedQuantity();
					initialConsumptionQuantity = itemConsumption.getConsumptionQuantity();
					itemId = itemConsumption.getItemId();
					itemCode = itemConsumption.getItemCode();
					ctxMap.put("itemCodeWarehouse", itemConsumption.getWarehouseCode());
				} else {
					itemId = item.getId();
					itemCode = item.getCode();
					initialReservedQuantity = null;
					initialConsumptionQuantity = null;
				}
				if(itemId != null){
					ctxMap.put("code", itemCode);
				} else {
					getBundles().get(getCurrentStep() + 1).putString("searchType", SearchType.BATCH.value);
				}
				ctxMap.put("code", itemCode);
				// Index getCurrentStep() + 1 is the bundle of step 2.
				getBundles().get(getCurrentStep() + 1).putSerializable("searchContext",ctxMap);
				fillUnitFromItemIdOrCode();
			} else if (getCurrentStep() == 1) {
				SearchBatchResultItem batch = (SearchBatchResultItem) object;
				idBatch = batch.getId();
				// A missing stock quantity counts as 0.
				stockQuantityInDB = batch.getStockQuantity() == null ? 0 : batch.getStockQuantity();
				selectedWarehouseId = batch.getWarehouseId();
				selectedWarehouseCode = batch.getWarehouseCode();
				selectedWarehouseDesc = batch.getWarehouseDesc();
				selectedLocationId = batch.getLocationId();
				selectedLocationCode = batch.getLocationCode();
				selectedLocationDesc = batch.getLocationDesc();
				setBatchMaterialCode(batch.getMaterialCode());
			}
			nextStep();
		}
		else if( "back".equals(action) )
		{
			onBackPressed();
		}
		else if( "cancel".equals(action) )
		{
			cancelWizard();
		} 
		else if("save".equals(action) && getCurrentStep() == 2){
			saveAction((StockInfo) object, R.string.stock_issue_saved);
			endAction();
			finishWizardAndNotify();
		} 
		else if("update".equals(action) && getCurrentStep() == 2){
			// Rewrites the movement whose id was stored by onLastFragmentAction.
			updateAction((StockInfo) object, modifiedStockMovementIdTouch, R.string.stock_issue_saved);
			waitAndFinish();
		} 
		else if("chain".equals(action) && getCurrentStep() == 2){
			// Saves, restarts, and re-enters the step-0 branch with the next pending reserved
			// item, so the user goes on without searching again.
			saveAction((StockInfo) object, R.string.stock_issue_saved);
			reinit();
			if(hasReservedItems()){
				onFragmentAction(null, "item", getNextReservedItemWithoutConsumedQuantity().consumptionItem);
			}
		} 
		else if("delete".equals(action) && getCurrentStep() == 2){
			deleteAction(((AbstractStockQuantityFragment)fragment).hasConflict());
		} else if("addItem".equals(action)){
			// Resets the item search and switches step 1 to adding from local data.
			getBundles().get(0).clear();
			getBundles().get(0).putString("searchKeyword", "");
			getBundles().get(0).putString("searchAttributeName", null);
			getBundles().get(0).putSerializable("usageType", UsageType.WIZARD);
			bundleBuilder.fillBundlesForItem();
			step1Mode = Step1Mode.ADD_FROM_LOCAL;
			reinit();
		}
	}


	protected void endAction() {
		// Opens the movement list only when the app is not already showing it. The flags make that
		// list the root of a fresh task.
		if( ! TouchApplication.getInstance().isInStockMovementList() ){
			Intent intent = new Intent(this, StockMovementListActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
		}
	}

	@Override
	public void onLastFragmentAction(Object... params) {
		int i = 0;
		final String idTouch = (String) params[i++];
		final Item item = (Item) params[i++];
		final Batch batch = (Batch) params[i++];
		final Double consummedQuantity = (Double) params[i++];
		final MovementType movementType = (MovementType)params[i++];
		setActorCode((String) params[i++]);
		final String comment = (String) params[i++];
		final Warehouse warehouse = (Warehouse) params[i++];
		final Location location = (Location) params[i++];
		final TaskDTO task = (TaskDTO) params[i++];
		final MaterialDTO material = (MaterialDTO) params[i++];
		final EquipmentDTO box = (EquipmentDTO) params[i++];
		final CostCenterDTO costCenter = (CostCenterDTO) params[i++];
		final String batchNumParam = (String) params[i++];
		final Long peremptionDateParam = (Long) params[i++];
		final String materialCodeParam = (String) params[i++];
		setBatchMaterialCode(materialCodeParam);
		modifiedStockMovementIdTouch = idTouch;
		itemId = item.idTouch;
		itemCode = item.code;
		fillUnitFromItemIdOrCode();
		// Without a batch, the batch number and expiry date come from the params and stock counts
		// as 0.
		if(batch == null){
			idBatch = null;
			stockQuantityInDB = 0d;
			batchNum = batchNumParam;
			peremptionDate = peremptionDateParam;
		} else {
			idBatch = batch.id;
			stockQuantityInDB = batch.quantity == null ? 0 : batch.quantity;
			batchNum = batch.batchNum;
			peremptionDate = batch.peremption;
		}
		selectedWarehouseId = warehouse.id;
		selectedWarehouseCode = warehouse.code;
		selectedWarehouseDesc = warehouse.description;
		if(location == null){
			selectedLocationId = null;
			selectedLocationCode = null;
			selectedLocationDesc = null;
		} else {
			selectedLocationId = location.id;
			selectedLocationCode = location.code;
			selectedLocationDesc = location.description;
		}
		initialReservedQuantity = null;
		initialConsumptionQuantity = null;
		codeTask = task == null ? null : task.code;
		idTask = task == null ? null : task.id;
		codeMaterial = material == null ? null : material.code;
		idMaterial = material == null ? null : material.id;
		codeBox = box == null ? null : box.code;
		idBox = box == null ? null : box.id;
		codeCostCenter = costCenter == null ? null : costCenter.code;
		idCostCenter = costCenter == null ? null : costCenter.id;
		// Defaults that prefill the quantity step with the edited movement's values.
		defaultMovementBatchId = idBatch;
		defaultMovementQuantity = consummedQuantity;
		defaultMovementType = movementType;
		defaultComment = comment;
		final HashMap<String,String> ctxMap = new HashMap<String,String>();
		ctxMap.put("code", itemCode);
		// Bundle 1 is step 2: it searches by this item's code and offsets the stock of the edited
		// batch.
		getBundles().get(1).putSerializable("searchContext",ctxMap);
		getBundles().get(1).putString("offsetStockBatchId", idBatch);
		modifiedStockMovement = modifiedStockMovementIdTouch == null ? null : StockMovementDAO.getStockMovement(DataBaseHelper.getReadableDatabase(this), modifiedStockMovementIdTouch);
		// Example: a stored movement with expected quantity 12 gives 12; if none is found or its
		// expected quantity is null, the consumed quantity, e.g. 3, is used.
		final Double offsetQuantity = modifiedStockMovement == null || modifiedStockMovement.expectedQuantity == null ? consummedQuantity : modifiedStockMovement.expectedQuantity;
		getBundles().get(1).putDouble("offsetStockQuantity", offsetQuantity);
	}

	@Override
	protected void updateAndSaveBatch(final SQLiteDatabase db, final Batch batchToSave) {
		super.updateAndSaveBatch(db, batchToSave);
		// After the batch is saved, the movement quantity is stored against the current item code,
		// so chaining skips that item afterwards.
		if(hasReservedItems()){
			setReservedItemConsumedQuantity(itemCode, stockMovement.movementQuantity);
		}
	}


	@Override
	protected String returnTitleActionBar(String titleDescription) {
		return MovementTypeCategory.ISSUE.getLabel(this)+ " - "+ titleDescription;
	}

	@Override
	protected String returnTitleDescription() {
		return Prefs.label(R.string.stock_issue_from_nothing);
	}

	@SuppressWarnings("ResourceType")
	@Override
	protected void fillStepTitles() {
		setStepTitles(Prefs.label(R.string.stock_issue_article_choice),
				Prefs.label(R.string.stock_issue_location_choice),
				Prefs.label(R.string.stock_issue_quantity));
	}

	@Override
	protected AbstractStockHelper returnStockHelper() {
		return new StockIssueHelper(getBundles().get(0));
	}

	@Override
	protected int getActionBarIcon(final boolean hasConflicts) {
		return ! hasConflicts ? R.drawable.ic_stock_mvt_out : R.drawable.ic_stock_mvt_out_conflict;
	}



	@Override
	protected Batch getBatchToSave(final SQLiteDatabase db, final Item itemCurrent,	final ItemWarehouse itemWarehouse, final ItemLocation itemLocation) {
		// With no batch chosen, builds an empty batch (quantity 0) tied to the item's warehouse
		// and, when present, its location; otherwise loads the chosen batch from the database.
		final Batch batch;
		if(idBatch== null){
			batch = new Batch();
			batch.itemId = itemCurrent.idTouch;
			if(itemLocation != null){
				batch.itemLocationId = itemLocation.id;
			}
			batch.itemWarehouseId = itemWarehouse.id;
			batch.quantity = 0D;
		} else {
			batch = BatchDAO.getBatch(db, idBatch);
		}
		return batch;
	}

	/**
	 * Identity is the item code, taken from the explicit code or else from the wrapped consumption
	 * item. Wrapped and code-only instances compare equal when their codes match. Only wrapped
	 * instances can be replayed through "chain", since code-only ones hold a null consumptionItem.
	 */
	public final static class ItemInfo{
		public SearchConsumptionResultItem consumptionItem;
		private final String code;
		public ItemInfo(SearchConsumptionResultItem consumptionItem){
			this.consumptionItem = consumptionItem;
			code = null;
		}
		public  ItemInfo(final String code){
			this.consumptionItem = null;
			this.code = code;
		}
		public String getCode(){
			return code != null ? code : consumptionItem.getItemCode();
		}
		@Override
		public int hashCode() {
			return getCode().hashCode();
		}
		@Override
		public boolean equals(Object o) {
			return o instanceof ItemInfo ? getCode().equals(((ItemInfo)o).getCode()) : false;
		}
	}
}
