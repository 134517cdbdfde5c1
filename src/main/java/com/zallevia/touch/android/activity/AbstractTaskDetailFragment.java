/*
 * Task detail screen logic built on the generic entity detail fragment. updateViews loads or
 * creates the shared task field, and the header, footer, origin-state icon and most other methods
 * then read it, so they assume updateViews has already run. Results from the consumption batch
 * picker and the measure-point search come back through handleConsumptionResult and
 * onActivityResult, which update the database and reopen the matching editor. takeTask takes the
 * task, asking first for an action type when needed, and the switchTo methods start the edit or
 * synthesis activity for the same task and block.
 */
package com.zallevia.touch.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.controller.EntityDetailController;
import com.zallevia.touch.android.dao.ConflictDAO;
import com.zallevia.touch.android.dao.ConsumptionDAO;
import com.zallevia.touch.android.dao.ExternalEntityDAO;
import com.zallevia.touch.android.dao.ItemDAO;
import com.zallevia.touch.android.dao.LocationDAO;
import com.zallevia.touch.android.dao.MaterialDAO;
import com.zallevia.touch.android.dao.TaskDAO;
import com.zallevia.touch.android.dao.TaskProcessDAO;
import com.zallevia.touch.android.dao.ValueListDAO;
import com.zallevia.touch.android.dao.WarehouseDAO;
import com.zallevia.touch.android.detail.ConsumptionViewHandler;
import com.zallevia.touch.android.utils.CarlTouchSimpleDialogFragment;
import com.zallevia.touch.android.utils.IDGeneration;
import com.zallevia.touch.android.utils.IListDialogListener;
import com.zallevia.touch.android.utils.ListDialogFragment;
import com.zallevia.touch.android.utils.Log;
import com.zallevia.touch.android.utils.PictoUtils;
import com.zallevia.touch.android.utils.PopupUtils;
import com.zallevia.touch.android.utils.database.DataBaseHelper;
import com.zallevia.touch.domain.Conflict;
import com.zallevia.touch.domain.Consumption;
import com.zallevia.touch.domain.CustomDetail;
import com.zallevia.touch.domain.ExternalEntity;
import com.zallevia.touch.domain.Occupation;
import com.zallevia.touch.domain.Task;
import com.zallevia.touch.domain.TaskProcess;
import com.zallevia.touch.domain.ValueList;
import com.zallevia.touch.dto.EntityType;
import com.zallevia.touch.dto.TaskDTOField;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that contains Task detail
 *
 */
public abstract class AbstractTaskDetailFragment extends AbstractEntityDetailFragment {
	
    /**
     * Keys for occupation-related task modes; switchToEdit only checks whether
     * OCCUPATION_TASK_MODE is present in contextMap.
     */
    public static final String OCCUPATION_TRANSFER_TASK_MODE = "transfertTaskMode";
    public static final String OCCUPATION_COMPLETED_TASK_MODE = "completedTaskMode";
    public static final String OCCUPATION_PAUSED_TASK_MODE = "pausedTaskMode";
    public static final String OCCUPATION_TASK_MODE = "occupationTaskMode";
    public static final String OCCUPATION_TASK_PAUSED_REASON_DESC = "taskPausedReasonCode";
    public static final String OCCUPATION_TASK_REPAIR_PARAM = "occupationRepairParam";
    /**
     * Request code switchToEdit uses when an occupation mode is active, so that a result is
     * returned to this fragment.
     */
    public static final int REQUEST_CODE_OCCUPATION_MODE = 13;

    /**
     * When non-null, switchToEdit forwards it to the edit activity as "extraOccupation".
     */
    public Occupation occupation;
    /**
     * Stays null until updateViews runs; in the edit layout the same instance is kept across later
     * updateViews calls, so unsaved edits survive a refresh.
     */
    public Task task = null;
    /**
     * Its valueList names the list offered when a customer-origin task has no action type; if it
     * is null, takeTask only logs an error and the task is not taken.
     */
    protected CustomDetail actionTypeDetail;


    protected SQLiteDatabase dbReadable;

    protected SQLiteDatabase dbWritable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
	/**
	 * Tells the user the chosen consumption already exists; handleConsumptionResult calls it
	 * instead of opening the editor.
	 */
	private void displayWarningPopup() {
		CarlTouchSimpleDialogFragment.createBuilder(activity, getActivity().getFragmentManager())
				.setTargetFragment(this, 42)
				.setMessage(Prefs.label(R.string.consumption_warning_already_exist))
				.setPositiveButtonText(Prefs.label(R.string.ok))
				.show();
	}
	
	/**
	 * Bundle keys without "consumptionInEditId" mean a new consumption is being added; with it, an
	 * existing one is being changed. In both cases the batch key fields are checked for a
	 * duplicate on this task before the consumption editor opens.
	 */
	public void handleConsumptionResult(Bundle bdl){
    	SQLiteDatabase db = DataBaseHelper.getWritableDatabase(getActivity());
        
        String originalConsumptionID = bdl.getString("consumptionInEditId");
        
        String locationId = bdl.getString("batchLocationId");
        String materialId = bdl.getString("batchMaterialId");
        String warehouseId = bdl.getString("batchWarehouseId");
        String itemId = bdl.getString("batchItemId");
        String batchNum = bdl.getString("batchNum");
        String comment = bdl.getString("comment");
        String stockQuantity = bdl.getString("batchStockQuantity");
        
        if (originalConsumptionID == null){
        	// Duplicate lookup on task, item, warehouse, location, batch, comment and material
        	// together; a single differing field means no match.
        	Consumption c = ConsumptionDAO.getConsumptionWith(db, entityId, itemId, warehouseId, locationId, batchNum, comment, materialId);
        	if (c != null) {
        		displayWarningPopup();
        	}else{
        		Consumption consumption = new Consumption();
        		consumption.locationId = locationId;
        		consumption.location = LocationDAO.getLocation(activity.dbReadable, consumption.locationId);
        		consumption.materialId = materialId;
        		consumption.material = MaterialDAO.getMaterial(activity.dbReadable, consumption.materialId);
        		consumption.warehouseId = warehouseId;
        		consumption.warehouse = WarehouseDAO.getWarehouse(activity.dbReadable, consumption.warehouseId);
        		consumption.batchNum = batchNum;
        		// The flag follows the layout: true when the fragment is in edit layout.
        		consumption.toDelete = isEditLayout();
        		consumption.taskId = entityId;
        		consumption.itemId = itemId;
        		// Each id is resolved to its full object here so the edit popup can show the
        		// labels without further queries.
        		consumption.item = ItemDAO.getItemByIdTouch(activity.dbReadable, consumption.itemId);
        		((ConsumptionViewHandler)viewHandlersMap.get(TaskDTOField.consumptions)).adapter.displayEditPopup(activity, consumption, stockQuantity);
        	}        	
        } else{
        	Consumption c = ConsumptionDAO.getConsumptionWith(db, entityId, itemId, warehouseId, locationId, batchNum, comment, materialId);
        	// A match is a duplicate only if it is a different record; matching the consumption
        	// being edited means its key fields did not change.
        	if (c != null && !c.id.equals(originalConsumptionID)){
        		displayWarningPopup();
        	} else {
        		// With no match, the edited row is loaded by its original id so that its other
        		// fields are kept and only the batch fields below are replaced.
        		if (c == null){
	        		c = ConsumptionDAO.getCompleteConsumption(db, originalConsumptionID);
	        	}
        		c.locationId = locationId;
        		c.location = LocationDAO.getLocation(db, c.locationId);
        		c.materialId = materialId;
        		c.material = MaterialDAO.getMaterial(db, c.materialId);
        		c.warehouseId = warehouseId;
        		c.warehouse = WarehouseDAO.getWarehouse(db, c.warehouseId);
        		c.batchNum = batchNum;
        		c.itemId = itemId;
        		c.item = ItemDAO.getItemByIdTouch(activity.dbReadable, c.itemId);
        		((ConsumptionViewHandler)viewHandlersMap.get(TaskDTOField.consumptions)).adapter.displayEditPopup(activity, c, null);
        	}
        }
	}
	
    @Override
    public void updateOriginStateIcon() {
        // Only phones show the icon in the action bar, and only the visible fragment with a loaded
        // task may change it; otherwise task.origin would fail in getOriginStateIconLevel.
        if(!isTablet(activity) && task != null && getUserVisibleHint()) {
            origin_state_icon.setImageLevel(getOriginStateIconLevel());
            getActivity().getActionBar().setIcon(origin_state_icon.getDrawable());
        }
    }


	@Override
	public int getOriginStateIconLevel() {
	    // The level selects the picture in the origin-state drawable from origin, status and the
	    // presence of conflicts; task must not be null.
	    return PictoUtils.iconLevelFromOriginState(task.origin, task.status, hasConflicts());
	}

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Cast fails with ClassCastException if the host is not an AbstractEntityActivity.
        this.activity = (AbstractEntityActivity)activity;
    }

    @Override
    public void updateViews(String id) {
        super.updateViews(id);

        // In edit layout a task already in memory is never reloaded; a read-only layout always
        // reloads so it shows the latest database state.
        if (isEditLayout()) {
            if (task == null) {
                if (create) {
                    task = new Task();
                    // A created task exists only in memory here, with a freshly generated id.
                    task.id = IDGeneration.getNextId();
                } else {
                    task = TaskDAO.getCompleteTask(activity.dbReadable, id);
                }
            }
            // else do nothing, we already have the good entity here
        } else {
            task = TaskDAO.getCompleteTask(activity.dbReadable, id);
        }

        // A null task means the id no longer resolves in the database.
        if (task != null) {
            updateHeader();
            updateFooter();
        } else {
            // integrity problem
            Activity activity = getActivity();

            // On tablets the tabs are recounted and the first visible entry is selected, instead
            // of closing the screen.
            if(isTablet(activity)) {
                // for tablet, recompute all tabs to be sure we solved what we could
                TabBehavior behavior = TabBehavior.create()
                        .refreshCountsAndCache()
                        .selectFirstVisibleElement();
                refreshTabs(behavior);
            } else {
                activity.finish();
            }
        }
    }

    @Override
    public void updateHeader() {
        // Skipped for hidden fragments so that only the visible page writes the shared action bar.
        if(getUserVisibleHint() && task != null) {
            final String codeString = task.code;

            // The code appears as a subtitle in parentheses, e.g. "(T42)", and a missing or empty
            // code leaves the subtitle untouched.
            if(codeString != null && !codeString.isEmpty()) {
                updateActionBarSubtitle("(" + codeString + ")");
            }

            if(!create) {
                updateActionBarTitle(task.description);
            } else {
                updateActionBarTitle(Prefs.label(R.string.new_task));
            }

            updateOriginStateIcon();
        }
    }

    @Override
    protected void updateActionButtons() {

        // Footer, icon and listeners are refreshed together because the buttons and their handlers
        // depend on the current task state.
        updateFooter();
        updateOriginStateIcon();
        initListeners();
    }

    /**
     * Updates footer
     */
    @Override
    public abstract void updateFooter();

    /**
     * Update footer buttons
     */
    protected abstract void updateFooterButtons();

    /**
     * Fresh cast of the current host, used by takeTask and its dialog callback instead of the
     * cached field.
     */
    public AbstractEntityActivity getTaskActivity() {
        return (AbstractEntityActivity)getActivity();
    }

    @Override
    public int getOriginStateIconImageResource() {
        // Drawable whose level is chosen by getOriginStateIconLevel.
        return R.drawable.task_origin_state_icon;
    }

    /**
     * Initializes views
     *
     * @param view
     */
    @Override
    protected void initViews(View view) {
        super.initViews(view);

        // Matches updateOriginStateIcon: only phones use this icon view.
        if (!isTablet(activity)) {
            origin_state_icon.setImageResource(getOriginStateIconImageResource());
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 101 is the measure-point search; the process that started it is remembered by
        // processesAdapter.taskProcessId.
        if(requestCode == 101 && resultCode == Activity.RESULT_OK) {
            final String taskProcId = processesAdapter.taskProcessId;
            TaskProcess process = TaskProcessDAO.getTaskProcess(activity.dbReadable, taskProcId);
            Bundle results = data.getExtras();
            String msId = results.getString("searchResultId");
            // A missing result id means nothing was chosen, and the process is left unchanged.
            if (msId != null) {
            	// Bundle.getDouble gives 0.0 when the key is absent.
            	Double previousValue = results.getDouble("searchResultPreviousValue");
            	String unitId = results.getString("unit");
            	process.measurePointId = msId;
            	process.previousValue = previousValue;
            	process.unit = unitId;
            	TaskProcessDAO.updateMeasurePoint(activity.dbWritable, process);
            	// Reopens the measurement entry for the process now linked to its measure point.
            	activity.processViewHandler.onClickMeasureProcess(process);
            }
        }
    }

    /**
     * Sets task as taken
     */
    public void takeTask() {
        // if task is of customer origin, asks for the action type
        if ("customer".equals(task.origin) && task.actionType == null) {
            // if the application needs to determine the action type, this type must be declared as custom
            // attribute in the current entity dto
            if (actionTypeDetail != null && actionTypeDetail.valueList != null) {
                // Only this branch needs an action type before the task can be taken; other tasks
                // go straight to the usual process.
                final List<ValueList> values = ValueListDAO.findValueList(getTaskActivity().dbReadable, actionTypeDetail.valueList);
                // An empty list leaves the task untaken and shows nothing to the user.
                if (values.isEmpty()) {
                    Log.e("CARLTouch", "actionType value list '" + actionTypeDetail.valueList + "' has no items!");
                } else {

                    // Labels keep the order of values, so the ordering index returned by the popup
                    // maps back to the same ValueList.
                    List<ListDialogFragment.LabelRef> entries = new ArrayList<>();
                    for (ValueList valueList : values) {
                        entries.add(new ListDialogFragment.LabelRef (valueList.description));
                    }

                    PopupUtils.displayPopupWithList(getFragmentManager(), actionTypeDetail.description, entries, new IListDialogListener() {
                        @Override
                        public void onListItemSelected(View view, String id, int ordering, int refLabelId, String resultId) {
                            // find or create the external entity associated with the selected item

                            final ValueList v = values.get(ordering);
                            // Turns the chosen list code into an external entity of type
                            // "actionType", creating it when absent.
                            final ExternalEntity vli = ExternalEntityDAO.findOrCreateByCode(
                                    getTaskActivity().dbReadable,
                                    v.code,
                                    "actionType"
                            );

                            task.actionType = vli;
                            // Both the object and its touch id are set so that the in-memory task
                            // and the stored reference agree.
                            task.actionTypeId = vli.idTouch;

                            EntityDetailController.takeTask(getTaskActivity().dbWritable, task, getActivity());
                            // When refusing tasks is not allowed, taking a task also starts it at
                            // once.
                            if (!Prefs.taskRefusedAllowed()) {
                                EntityDetailController.startTask(getTaskActivity().dbWritable, task, getActivity());
                            }

                            // Only the dialog path refreshes views here; in edit layout
                            // updateViews keeps the current task rather than reloading it.
                            updateViews(entityId);
                        }
                    });
                }
            } else {
                // Reached when the action-type detail or its value list is missing; the task is
                // not taken.
                Log.e("CARLTouch", "actionType not found in custom task details or its value list is not defined!");
            }


        } else {
            // usual process
            EntityDetailController.takeTask(getTaskActivity().dbWritable, task, getActivity());
            // Same take-then-start rule as the dialog path, but without a view refresh.
            if (!Prefs.taskRefusedAllowed()) {
                EntityDetailController.startTask(getTaskActivity().dbWritable, task, getActivity());
            }
        }
    }

    @Override
    protected List<Conflict> getConflictsById(String entityId) {
        // Only conflicts recorded for this id as a task entity count.
        return ConflictDAO.findEntityConflicts(activity.dbReadable, entityId, EntityType.TASK);
    }

    @Override
    public void switchToEdit(int currentVisibleBlock) {
        // Opens the editor on the block the user was viewing, and carries the context map so modes
        // such as occupation mode stay active.
        final Intent create = new Intent(getActivity(), SimpleDetailActivity.class)
                    .putExtra("extraBlockOrder", currentVisibleBlock)
                    .putExtra("extraEntityCreate", false)
                    .putExtra("extraEntityId", task.id)
                    .putExtra("extraEntityType", EntityType.TASK.value)
                    .putExtra("extraIsSynthesis", true)
                    .putExtra("extraIsEdit", true)
                    .putExtra("extraContextMap", contextMap);

        if (occupation != null) {
            create.putExtra("extraOccupation", occupation);
        }

        // In occupation mode a result is expected back under REQUEST_CODE_OCCUPATION_MODE;
        // otherwise the editor is started without waiting for a result.
        if(contextMap.get(AbstractTaskDetailFragment.OCCUPATION_TASK_MODE) != null) {
            startActivityForResult(create, REQUEST_CODE_OCCUPATION_MODE);
        } else {
            startActivity(create);
        }
    }

    @Override
    public void switchToSynthesis(int currentVisibleBlock) {
        // Same extras as switchToEdit minus "extraIsEdit", so the synthesis activity opens
        // read-only on the same block.
        final Intent synthesis = new Intent(getActivity(), SynthesisEntityDetailActivity.class)
        .putExtra("extraBlockOrder", currentVisibleBlock)
        .putExtra("extraEntityCreate", false)
        .putExtra("extraEntityId", task.id)
        .putExtra("extraEntityType", EntityType.TASK.value)
        .putExtra("extraIsSynthesis", true)
        .putExtra("extraContextMap", contextMap);

        startActivity(synthesis);
    }
    
    
    @Override
    protected void updateDocumentsList() {
        // Both the map and the documents handler may be absent, for instance before the views are
        // built or when the layout has no documents block.
        if (viewHandlersMap != null && viewHandlersMap.get(TaskDTOField.documents) != null) {
            viewHandlersMap.get(TaskDTOField.documents).updateViewFromEntity(task);
        }
    }

}
