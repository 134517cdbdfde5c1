/*
 * Runs a three-step wizard that records a stock entry: choose an item, choose where it is stored
 * (batch, warehouse and location), then enter the quantity. The constructor prepares a search
 * bundle for each of the two search steps. onFragmentAction receives each step's choice, stores it
 * in inherited fields and moves to the next step; at the quantity step it handles save, update,
 * chain and delete. onLastFragmentAction fills those same fields from an existing movement so it
 * can be edited. getBatchToSave later finds or builds the batch that a saved movement is booked
 * against.
 */
package com.zallevia.touch.android.activity;

import android.app.Fragment;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.TouchApplication;
import com.zallevia.touch.android.activity.helper.AbstractStockHelper;
import com.zallevia.touch.android.activity.helper.StockEntryHelper;
import com.zallevia.touch.android.dao.BatchDAO;
import com.zallevia.touch.android.dao.StockMovementDAO;
import com.zallevia.touch.android.utils.adapter.SearchBatchResultItem;
import com.zallevia.touch.android.utils.adapter.SearchConsumptionResultListAdapter;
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

public class StockEntryActivity extends AbstractWizardStockESActivity
{
    /**
     * Consumption quantity carried by a picked consumption search result; null when the item came
     * from any other kind of result or when an existing movement is loaded.
     */
    protected Double initialConsumptionQuantity;
    
    protected Double initialReturnedQuantity;
    

    public StockEntryActivity()
    {
        // The three fragment classes map to steps 0, 1 and 2. Both search steps use the same list
        // fragment and differ only in the bundle each one receives.
        super(SearchResultListFragment.class, SearchResultListFragment.class, StockEntryQuantityFragment.class);
        step1Mode = Step1Mode.NORMAL;

        // step 1
        Bundle bundleItem = new Bundle();
        // Step 0 sets no searchType, starts with an empty keyword and allows the code to be typed
        // by hand.
        bundleItem.putString("searchKeyword", "");
        bundleItem.putString("searchAttributeName", null);
        bundleItem.putSerializable("usageType", SearchResultListFragment.UsageType.WIZARD);
        bundleItem.putBoolean("manualCodeInput", true);
        bundleItem.putBoolean("searchEmpty", false);
        

        // step 2
        Bundle bundleDetailStockage = new Bundle();
        // Step 1 searches storage details on the local server type with manual input turned off.
        // Its searchContext is added only once an item has been picked.
        bundleDetailStockage.putString("searchType", SearchType.DETAIL_STOCKAGE.value);
        bundleDetailStockage.putString("searchKeyword", "");
        bundleDetailStockage.putString("searchAttributeName", null);
        bundleDetailStockage.putSerializable("usageType", SearchResultListFragment.UsageType.WIZARD);
        bundleDetailStockage.putSerializable("searchServerType", SearchResultListFragment.SearchServerType.LOCAL);
        bundleDetailStockage.putBoolean("manualCodeInput", false);

        // The quantity step gets a null bundle.
        setBundles(bundleItem, bundleDetailStockage, null);
    }

    @Override
    protected String returnTitleDescription()
    {
        return Prefs.label(R.string.stock_issue_from_nothing);
    }

    @Override
    protected String returnTitleActionBar(String titleDescription)
    {
        return "" + MovementTypeCategory.ENTRY.getLabel(this) + " - " + titleDescription;
    }

    @Override
    protected void fillStepTitles()
    {
        setStepTitles(Prefs.label(R.string.stock_entry_article_choice), Prefs.label(R.string.stock_entry_location_choice), Prefs.label(R.string.stock_entry_quantity));
    }

    @Override
    public void onFragmentAction(Fragment fragment, String action, Object object)
    {
        // "item" carries the selection made in whichever search step is current.
        if ("item".equals(action))
        {
            if (getCurrentStep() == 0)
            {
                SearchResultItem searchResult = (SearchResultItem) object;
                // A null result at step 0 does not advance. It rebuilds the step-0 bundle as a
                // fresh local search, refills it through bundleBuilder and restarts the wizard.
                if (searchResult == null)
                {
                    getBundles().get(0).clear();
                    getBundles().get(0).putString("searchKeyword", "");
                    getBundles().get(0).putString("searchAttributeName", null);
                    getBundles().get(0).putSerializable("usageType", SearchResultListFragment.UsageType.WIZARD);
                    getBundles().get(0).putSerializable("searchServerType", SearchResultListFragment.SearchServerType.LOCAL);
                    bundleBuilder.fillBundlesForItem();
                    reinit();
                    return;
                }

                HashMap<String, String> ctxMap = new HashMap<String, String>();
                // A consumption result also brings the quantities already consumed and returned,
                // and its warehouse code, which step 1 receives as "itemCodeWarehouse".
                if (searchResult instanceof SearchConsumptionResultListAdapter.SearchConsumptionResultItem)
                {
                	SearchConsumptionResultListAdapter.SearchConsumptionResultItem itemConsumption = (SearchConsumptionResultListAdapter.SearchConsumptionResultItem) searchResult;
                	setInitialReturnedQuantity(itemConsumption.getReturnedQuantity());
                	setInitialConsumptionQuantity(itemConsumption.getConsumptionQuantity());
                	
                	itemId = itemConsumption.getItemId();
                    itemCode = itemConsumption.getItemCode();
                    
                    ctxMap.put("itemCodeWarehouse", itemConsumption.getWarehouseCode());
                }
                else
                {
                	itemId = searchResult.getId();
                    itemCode = searchResult.getCode();
                    
                    setInitialReturnedQuantity(null);
                    setInitialConsumptionQuantity(null);
                }
                	
                // With no item id, step 1 switches to a BATCH search. Otherwise the item code goes
                // into the context under "code".
                if (itemId != null)
                {
                    ctxMap.put("code", itemCode);
                }
                else
                {
                    getBundles().get(getCurrentStep()+1).putString("searchType", SearchType.BATCH.value);
                }
                // The context is set after both branches so that step 1 gets the item code and the
                // warehouse code together, when they exist.
                getBundles().get(getCurrentStep()+1).putSerializable("searchContext", ctxMap);

                fillUnitFromItemIdOrCode();
            }
            else if (getCurrentStep() == 1)
            {
                SearchBatchResultItem batch = (SearchBatchResultItem) object;
                idBatch = batch.getId();
                // A batch with no stock quantity counts as 0.
                stockQuantityInDB = batch.getStockQuantity() == null ? 0d : batch.getStockQuantity();
                selectedWarehouseId = batch.getWarehouseId();
                selectedWarehouseCode = batch.getWarehouseCode();
                selectedWarehouseDesc = batch.getWarehouseDesc();
                selectedLocationId = batch.getLocationId();
                selectedLocationCode = batch.getLocationCode();
                selectedLocationDesc = batch.getLocationDesc();
                // Picking a new storage detail clears any batch material code already set.
                setBatchMaterialCode(null);
            }

            // Reached after step 0 or step 1, but not after the step-0 reset, which returns early.
            nextStep();
        }
        else if ("back".equals(action))
        {
            onBackPressed();
        }
        else if ("cancel".equals(action))
        {
            cancelWizard();
        }
        else if ("save".equals(action) && getCurrentStep() == 2)
        {
            // save, update, chain and delete are acted on only at step 2 and are ignored at any
            // other step.
            saveAction((AbstractStockQuantityFragment.StockInfo) object, R.string.stock_entry_saved);
            // If the movement list is not already shown, it is opened as a new task that clears
            // the back stack before the wizard finishes.
            if (!TouchApplication.getInstance().isInStockMovementList())
            {
                Intent intent = new Intent(this, StockMovementListActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | 
              		   		    Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
            finishWizardAndNotify();
        }
        else if ("update".equals(action) && getCurrentStep() == 2)
        {
            updateAction(((AbstractStockQuantityFragment.StockInfo) object), modifiedStockMovementIdTouch, R.string.stock_entry_saved);
            waitAndFinish();
        }
        else if ("chain".equals(action) && getCurrentStep() == 2)
        {
            // chain saves and then restarts the wizard for another entry, clearing the material
            // code first.
            saveAction((AbstractStockQuantityFragment.StockInfo) object, R.string.stock_entry_saved);
            setBatchMaterialCode(null);
            reinit();
        }
        else if ("delete".equals(action) && getCurrentStep() == 2)
        {
            deleteAction(((AbstractStockQuantityFragment) fragment).hasConflict());
        }
        else if ("addItem".equals(action))
        {
            // Does the same reset as a null step-0 result but leaves searchServerType unset, and
            // switches step1Mode to ADD_FROM_LOCAL before restarting.
            getBundles().get(0).clear();
            getBundles().get(0).putString("searchKeyword", "");
            getBundles().get(0).putString("searchAttributeName", null);
            getBundles().get(0).putSerializable("usageType", SearchResultListFragment.UsageType.WIZARD);
            bundleBuilder.fillBundlesForItem();
            step1Mode = Step1Mode.ADD_FROM_LOCAL;
            reinit();
        }
    }

    @Override
    public void onLastFragmentAction(Object... params)
    {
        // 0: idTouchStockMovement
        // 1: itemFinal
        // 2: batchFinal
        // 3: movement.expectedQuantity
        // 4: movementType
        // 5: actorCode
        // 6: modifiedComment
        // 7: Warehouse
        // 8: modifiedLocation
        // 9: taskDTO
        // 10: materialDTO
        // 11: equipmentDTO
        // 12: costCenterDTO
        // 13: Batch number
        // 14: Peremption date
        // 15: materialCode

        int i = 0;
        // params must hold at least 16 values, in the order and types listed above. A value of the
        // wrong type fails at its cast, and item and warehouse are dereferenced, so both must be
        // non-null.
        String idTouchStockMovement = (String) params[i++];
        Item item = (Item) params[i++];
        Batch batch = (Batch) params[i++];
        Double quantity = (Double) params[i++];
        MovementType movementType = (MovementType) params[i++];
        setActorCode((String) params[i++]);
        String modifiedComment = (String) params[i++];
        Warehouse warehouse = (Warehouse) params[i++];
        Location modifiedLocation = (Location) params[i++];
        TaskDTO taskDTO = (TaskDTO) params[i++];
        MaterialDTO materialDTO = (MaterialDTO) params[i++];
        EquipmentDTO equipmentDTO = (EquipmentDTO) params[i++];
        CostCenterDTO costCenterDTO = (CostCenterDTO) params[i++];
        String batchNum = (String) params[i++];
        Long peremptionDate = (Long) params[i++];
        String materialCode = (String) params[i++];
        
        setBatchMaterialCode(materialCode);
        defaultMovementCodeMaterial = materialCode;
        
        modifiedStockMovementIdTouch = idTouchStockMovement;
        itemId = item.idTouch;
        itemCode = item.code;
        fillUnitFromItemIdOrCode();

        // With no batch, the batch number and expiry date come from the parameters and stock
        // counts as 0. Otherwise all three come from the batch.
        if (batch == null)
        {
            idBatch = null;
            stockQuantityInDB = 0d;
            this.batchNum = batchNum;
            this.peremptionDate = peremptionDate;
        }
        else
        {
            idBatch = batch.id;
            stockQuantityInDB = batch.quantity == null ? 0d : batch.quantity;
            this.batchNum = batch.batchNum;
            this.peremptionDate = batch.peremption;
        }

        // warehouse
        selectedWarehouseId = warehouse.id;
        selectedWarehouseCode = warehouse.code;
        selectedWarehouseDesc = warehouse.description;

        // location
        if (modifiedLocation == null)
        {
            selectedLocationId = null;
            selectedLocationCode = null;
            selectedLocationDesc = null;
        }
        else
        {
            selectedLocationId = modifiedLocation.id;
            selectedLocationCode = modifiedLocation.code;
            selectedLocationDesc = modifiedLocation.description;
        }
        
        // A loaded movement has no consumption origin, so both initial quantities are cleared.
        initialReturnedQuantity = null;
        initialConsumptionQuantity = null;
        
        codeTask = taskDTO == null ? null : taskDTO.code;
        idTask = taskDTO == null ? null : taskDTO.id;
        codeMaterial = materialDTO == null ? null : materialDTO.code;
        idMaterial = materialDTO == null ? null : materialDTO.id;
        codeBox= equipmentDTO == null ? null : equipmentDTO.code;
        idBox = equipmentDTO == null ? null : equipmentDTO.id;
        codeCostCenter = costCenterDTO == null ? null : costCenterDTO.code;
        idCostCenter = costCenterDTO == null ? null : costCenterDTO.id;

        // Keep the loaded movement's batch, quantity, type and comment as the default values for
        // the quantity step.
        defaultMovementBatchId = idBatch;
        defaultMovementQuantity = quantity;
        defaultMovementType = movementType;
        defaultComment = modifiedComment;

        HashMap<String, String> ctxMap = new HashMap<String, String>();
        ctxMap.put("code", itemCode);
        // Step 1 is always bundle index 1, so it is addressed directly instead of through
        // getCurrentStep.
        getBundles().get(1).putSerializable("searchContext", ctxMap);
        getBundles().get(1).putString("offsetStockBatchId", idBatch);
        // The movement is read again from the local database by its id. offsetStockQuantity is its
        // negated stored expected quantity, or the negated quantity parameter when there is none.
        // For example, a stored quantity of 5 gives -5.
        modifiedStockMovement = modifiedStockMovementIdTouch == null ? null :
            StockMovementDAO.getStockMovement(DataBaseHelper.getReadableDatabase(this), modifiedStockMovementIdTouch);
        // offset du stock par la quantite du mouvement modifie (sinon la quantite passee en parametre)
        getBundles().get(1).putDouble("offsetStockQuantity",  modifiedStockMovement == null || modifiedStockMovement.expectedQuantity == null ? -quantity : -modifiedStockMovement.expectedQuantity);
    }

    @Override
    protected AbstractStockHelper returnStockHelper()
    {
        // The helper is built from the step-0 search bundle.
        return new StockEntryHelper(getBundles().get(0));
    }
    
    public Double getInitialReturnedQuantity()
    {
    	return initialReturnedQuantity;
    }
    
    public Double getInitialConsumptionQuantity()
	{
		return initialConsumptionQuantity;
	}
    
    private void setInitialReturnedQuantity(Double initialReturnedQuantity)
    {
    	this.initialReturnedQuantity = initialReturnedQuantity;
    }
    
    private void setInitialConsumptionQuantity(Double initialConsumptionQuantity)
    {
    	this.initialConsumptionQuantity = initialConsumptionQuantity;
    }

	@Override
    protected int getActionBarIcon(boolean hasConflicts)
    {
        // A different entry icon is shown when conflicts exist.
        return !hasConflicts ? R.drawable.ic_stock_mvt_in : R.drawable.ic_stock_mvt_in_conflict;
    }
	
	@Override
	protected Batch getBatchToSave(SQLiteDatabase db, Item itemCurrent, ItemWarehouse itemWarehouse, ItemLocation itemLocation)
	{
		boolean createBatch = false;
        // For items flagged as batch or registered, a batch is looked up by item code, warehouse,
        // location, moved material code and entered batch number. A match replaces idBatch. If
        // nothing matches, a new batch is built even when idBatch is already set.
        if ((Boolean.TRUE.equals(itemCurrent.batch) || Boolean.TRUE.equals(itemCurrent.registered)))
        {
            // Reads the inherited stockMovement and stockInfo, so both must be set before this is
            // called.
            String idBatchFounded = BatchDAO.getBatchByFunctionalKey(db, itemCode, itemWarehouse.id, itemLocation != null ? itemLocation.id : null, stockMovement.materialMoved != null ? stockMovement.materialMoved.code : null, stockInfo.getBatchNum());
            if (idBatchFounded != null)
            {
                idBatch = idBatchFounded;
            }
            else 
            {
            	createBatch = true; 
            }
        }

        Batch batch;
        // An existing batch is loaded only when an id is known and no new batch was requested.
        if (idBatch != null && !createBatch)
        {
            batch = BatchDAO.getBatch(db, idBatch);
        }
        else
        {
            batch = new Batch();
            batch.itemId = itemCurrent.idTouch;
            if (itemLocation != null)
            {
                batch.itemLocationId = itemLocation.id;
            }
            batch.itemWarehouseId = itemWarehouse.id;
            // A new batch starts at zero quantity and is only returned here, not written to the
            // database.
            batch.quantity = 0d;
        }
		
		return batch;
	}
}
