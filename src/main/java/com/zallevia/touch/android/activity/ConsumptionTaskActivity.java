/*
 * Records a consumption of stock against a task through a three-step wizard inherited from
 * StockIssueActivity. The first two steps are search lists and the last is a quantity step. When
 * the intent carries a reserved item, the wizard opens at step 1 with that item's code, unit and
 * quantities already filled in. On save, the consumption is built either from the parent's stock
 * movement (with stock menu access) or from the wizard's own selections, then stored and logged as
 * an add or update action. Picking a batch the task has already consumed shows a dialog and ends
 * the wizard instead of continuing.
 */
package com.zallevia.touch.android.activity;

import android.app.Fragment;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.dao.ConsumptionDAO;
import com.zallevia.touch.android.dao.ItemDAO;
import com.zallevia.touch.android.dao.MaterialDAO;
import com.zallevia.touch.android.dao.TaskDAO;
import com.zallevia.touch.android.utils.CarlTouchSimpleDialogFragment;
import com.zallevia.touch.android.utils.TextUtils;
import com.zallevia.touch.android.utils.adapter.SearchBatchResultItem;
import com.zallevia.touch.android.utils.database.DataBaseHelper;
import com.zallevia.touch.domain.Consumption;
import com.zallevia.touch.domain.Item;
import com.zallevia.touch.domain.Material;
import com.zallevia.touch.domain.Task;
import com.zallevia.touch.domain.action.ActionAddConsumption;
import com.zallevia.touch.domain.action.ActionUpdateConsumption;
import com.zallevia.touch.dto.EntityType;

import java.util.HashMap;
import java.util.List;

public class ConsumptionTaskActivity extends StockIssueActivity {

    public static final String EXTRA_ICON_ID = "iconId";
    public static final String EXTRA_ICON_LEVEL = "iconLevel";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_SUBTITLE = "subtitle";

    /**
     * When present, the consumption with this id is reloaded and updated instead of a new one
     * being created, and an update action is logged rather than an add.
     */
    public static final String EXTRA_CONSO_ID = "consoId";

    /**
     * The mere presence of this extra switches the activity into preset-reservation mode in
     * onCreate.
     */
    public static final String EXTRA_RESERVED_ITEM_ID = "reservedItemId";
    public static final String EXTRA_RESERVED_ITEM_CODE = "reservedItemCode";
    /**
     * Despite its key string, this carries the quantity already consumed, while the next key
     * carries the reserved quantity.
     */
    public static final String EXTRA_RESERVED_ITEM_QUANTITY = "consumedQuantity";
    public static final String EXTRA_RESERVED_ITEM_RESERVE_QUANTITY = "reservedQuantity";

    public static final int REQUEST_CONUMPTION_CODE = 3528;
    /**
     * Request code of the duplicate-consumption dialog, matched again in onPositiveButtonClicked.
     */
    protected static final int EVENT_CONSUMPTION_EXISTS = 3434;

    protected int iconId;
    protected int iconLevel;

    protected String taskTitle;
    protected String taskSubtitle;

    protected boolean reservedAlreadyProvided;
    protected String consoId;

    public ConsumptionTaskActivity() {
        // The three fragment classes are the wizard steps in order, so bundle index 1 used below
        // configures the second step's search list.
        super(SearchResultListFragment.class, SearchResultListFragment.class, StockIssueQuantityFragment.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        reservedAlreadyProvided = false;
        // search in consumptions mode
        getBundles().get(1).putBoolean("consumptionsMode", true);
        // With stock menu access the search is forced local; otherwise any earlier server-type
        // choice is removed so the fragment falls back to its own default.
        if (Prefs.stockMenuAccess()) {
            getBundles().get(1).putSerializable("searchServerType", SearchResultListFragment.SearchServerType.LOCAL);
        } else {
            getBundles().get(1).remove("searchServerType");
        }
        // These bundles and extras are set before super.onCreate, so they are already in place
        // when the parent builds the wizard.
        if (getIntent().hasExtra(EXTRA_RESERVED_ITEM_ID)) {
            reservedAlreadyProvided = true;
            consoId = getIntent().getStringExtra(EXTRA_CONSO_ID);
            itemId = getIntent().getStringExtra(EXTRA_RESERVED_ITEM_ID);
            itemCode = getIntent().getStringExtra(EXTRA_RESERVED_ITEM_CODE);
            initialReservedQuantity = getIntent().getDoubleExtra(EXTRA_RESERVED_ITEM_RESERVE_QUANTITY, 0);
            initialConsumptionQuantity = getIntent().getDoubleExtra(EXTRA_RESERVED_ITEM_QUANTITY, 0);
            HashMap<String, String> ctxMap = new HashMap<String, String>();
            ctxMap.put("code", itemCode);
            // The search context holds only the item code, narrowing the second step's results to
            // the reserved item.
            getBundles().get(1).putSerializable("searchContext", ctxMap);
            fillUnitFromItemIdOrCode();
            // stepInit 1 skips the first search step, since the item is already known.
            getIntent().putExtra("stepInit", 1);
            setInternalStep(0);
        }
        // Falls back to the work-play drawable and to level -1 when the launcher supplies none.
        iconId = getIntent().getIntExtra(EXTRA_ICON_ID, R.drawable.ic_work_play);
        iconLevel = getIntent().getIntExtra(EXTRA_ICON_LEVEL, -1);
        taskTitle = getIntent().getStringExtra(EXTRA_TITLE);
        taskSubtitle = getIntent().getStringExtra(EXTRA_SUBTITLE);
        super.onCreate(savedInstanceState);
        if (this.taskSubtitle != null) {
            getActionBar().setSubtitle(this.taskSubtitle);
        }
    }

    public boolean isReservedAlreadyProvided() {
        return reservedAlreadyProvided;
    }

    @Override
    public boolean hasReservedItems() {
        // A preset reservation counts as reserved items even when the parent would report none.
        return isReservedAlreadyProvided() ? true : super.hasReservedItems();
    }

    @Override
    public boolean canChainOnReservedItem(String currentReservationCode) {
        // Chaining onto another reserved item is refused in preset mode, so the wizard stays on
        // the one item it was given.
        return isReservedAlreadyProvided() ? false : super.canChainOnReservedItem(currentReservationCode);
    }

    @Override
    public void onBackPressed() {
        // In preset mode step 1 is the first step shown, so back cancels the whole wizard instead
        // of returning to the skipped step 0.
        if (isReservedAlreadyProvided() && getCurrentStep() == 1) {
            cancelWizardAndNotify();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void saveAction(AbstractStockQuantityFragment.StockInfo info, int stockIssueMessage) {
        // The caller's message is overwritten, so this override always uses the consumption
        // message.
        stockIssueMessage = R.string.stock_issue_consommation;
        // store consumption in DB at consumption step
        SQLiteDatabase db = DataBaseHelper.getWritableDatabase(this);
        Consumption consumption = null;
        // With stock access the parent first saves the movement, and its fields feed the
        // consumption; an existing consumption only has warehouse, location and quantity
        // refreshed, keeping its item, material and batch.
        if (Prefs.stockMenuAccess()) {
            super.saveAction(info, stockIssueMessage);
            if (consoId == null) {
                consumption = new Consumption();
                consumption.taskId = stockMovement.taskId;
                consumption.warehouseId = stockMovement.warehouseId;
                consumption.locationId = stockMovement.locationId;
                consumption.itemId = stockMovement.itemId;
                consumption.materialId = stockMovement.materialId;
                consumption.batchNum = stockMovement.batchNum;
                consumption.quantity = stockMovement.movementQuantity;
                consumption.comment = stockMovement.comments;
            } else {
                consumption = ConsumptionDAO.getConsumption(db, consoId);
                consumption.warehouseId = stockMovement.warehouseId;
                consumption.locationId = stockMovement.locationId;
                consumption.quantity = stockMovement.movementQuantity;
            }
        } else {
            // Without stock access the consumption comes from the wizard's selections; an existing
            // one also has its task, warehouse and location overwritten.
            consumption = consoId == null ? new Consumption() : ConsumptionDAO.getConsumption(db, consoId);
            consumption.taskId = idTask;
            consumption.warehouseId = selectedWarehouseId;
            consumption.locationId = selectedLocationId;
            if (TextUtils.isNotEmptyOrBlank(itemId)) {
                consumption.item = ItemDAO.getCompleteItem(db, itemId);
            } else {
                // create temp item
                Item tmpItem = new Item();
                tmpItem.code = itemCode;
                tmpItem.stockable = true;
                tmpItem.registered = false;
                tmpItem.batch = false;
                // save to DB
                ItemDAO.insertOrReplaceItem(db, tmpItem);
                consumption.item = tmpItem;
            }
            // A batch material code that is not in the database yields a new material holding only
            // that code, saved before it is linked.
            if (TextUtils.isNotEmptyOrBlank(batchMaterialCode)) {
                Material material = MaterialDAO.getMaterialByCode(db, batchMaterialCode);
                if (material == null) {
                    // create temp material
                    material = new Material();
                    material.code = batchMaterialCode;
                    // save to DB
                    MaterialDAO.insertMaterial(db, material, false, this);
                }
                consumption.material = material;
            }
            consumption.quantity = info.getMovement_qty();
        }
        ConsumptionDAO.insertOrReplaceConsumption(db, consumption);
        // Reloaded by id so the recorded action carries the complete consumption rather than the
        // partly filled object.
        consumption = ConsumptionDAO.getCompleteConsumption(db, consumption.id);
        // record action
        if (consoId == null) {
            new ActionAddConsumption(consumption, consumption.taskId, EntityType.TASK).record(db);
        } else {
            new ActionUpdateConsumption(consumption, consumption.taskId, EntityType.TASK).record(db);
        }
    }

    @Override
    protected void endAction() {
    }

    @Override
    public void onFragmentAction(Fragment fragment, String code, Object data) {
        // Only an item picked at step 1 is checked; the dialog has an empty negative text, so OK
        // is its only choice, and OK cancels the wizard.
        if ("item".equals(code) && getCurrentStep() == 1) {
            SearchBatchResultItem batch = (SearchBatchResultItem) data;
            String taskId = getIdTask();

            if (consumptionExists(taskId, batch)) {
                CarlTouchSimpleDialogFragment.createBuilder(this, getFragmentManager()).setRequestCode(EVENT_CONSUMPTION_EXISTS)
                        .setMessage(Prefs.label(R.string.msg_task_consumption_exist))
                        .setPositiveButtonText(Prefs.label(R.string.ok)).setNegativeButtonText("").show();
            } else {
                super.onFragmentAction(fragment, code, data);
            }

        } else {
            super.onFragmentAction(fragment, code, data);
        }
    }

    /**
     * Loads the complete task and scans its consumptions, returning true on the first match and
     * false for an empty list.
     */
    public boolean consumptionExists(String taskId, SearchBatchResultItem data) {
        SQLiteDatabase db = DataBaseHelper.getWritableDatabase(this);
        Task task = TaskDAO.getCompleteTask(db, taskId);
        List<Consumption> consumptionList = task.getConsumptions();
        if (!consumptionList.isEmpty()) {

            for (Consumption consumption : consumptionList) {
                if (match(consumption, data)) {
                    return true;
                }

            }
        }
        return false;
    }

    /**
     * A consumption matches only when its quantity is positive and warehouse, location, item code,
     * batch number and material code all equal the result's; a consumption with quantity 0 never
     * matches, even if every field is identical. A missing material is compared as null.
     */
    private boolean match(Consumption consumption, SearchBatchResultItem result) {
        boolean isMatching = false;

        // consumption found must have a quantity
        if (consumption.quantity != null && consumption.quantity > 0) {
            isMatching = TextUtils.areEquals(consumption.warehouseId, result.getWarehouseId());
            isMatching &= TextUtils.areEquals(consumption.locationId, result.getLocationId());
            isMatching &= TextUtils.areEquals(consumption.item.code, result.getItemCode());
            isMatching &= TextUtils.areEquals(consumption.batchNum, result.getBatchNum());
            isMatching &= TextUtils.areEquals(consumption.material != null ? consumption.material.code : null, result.getMaterialCode());
        }
        return isMatching;
    }

    @Override
    public void onPositiveButtonClicked(int resquestCode) {
        // Only the duplicate dialog is handled here; every other request code goes to the parent.
        if (resquestCode == EVENT_CONSUMPTION_EXISTS) {
            cancelWizardAndNotify();
        } else {
            super.onPositiveButtonClicked(resquestCode);
        }
    }

    @Override
    protected int getActionBarIcon(boolean hasConflicts) {
        // Always the icon from the intent, whatever hasConflicts says.
        return this.iconId;
    }

    @Override
    protected int getActionBarIconLevel() {
        return this.iconLevel;
    }

    @Override
    protected String returnTitleActionBar(String titleDescription) {
        // Uses EXTRA_TITLE when given, otherwise the parent's title for the description.
        return taskTitle != null ? taskTitle : super.returnTitleActionBar(titleDescription);
    }

}
