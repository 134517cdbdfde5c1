/*
 * Shows one task's detail screen, builds its field and block rows from configured custom details,
 * and drives the task's life cycle (take, start, pause, transfer, refuse, complete, reopen) from
 * the footer buttons and the options menu. onCreateView loads the task and its view handlers,
 * initViews lays the rows out, and updateViews refreshes them from the task on resume and after
 * each action. Depending on the configured occupation mode, leaving a started task first logs time
 * automatically, or in hybrid mode opens the occupation block for editing and parks the pending
 * action in contextMap under "occupationTaskMode"; onActivityResult then reads that key and
 * finishes the action. Many actions end by refreshing the tabs on tablets or finishing the
 * activity on phones.
 */
package com.zallevia.touch.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.TouchApplication;
import com.zallevia.touch.android.controller.EntityDetailController;
import com.zallevia.touch.android.dao.ActorDAO;
import com.zallevia.touch.android.dao.CustomDetailDAO;
import com.zallevia.touch.android.dao.HourTypeDAO;
import com.zallevia.touch.android.dao.OccupationDAO;
import com.zallevia.touch.android.dao.TaskDAO;
import com.zallevia.touch.android.dao.TaskProcessDAO;
import com.zallevia.touch.android.dao.TechHourTypeDAO;
import com.zallevia.touch.android.dao.TechnicianDAO;
import com.zallevia.touch.android.dao.ValueListDAO;
import com.zallevia.touch.android.detail.OccupationViewHandler;
import com.zallevia.touch.android.detail.ViewHandler;
import com.zallevia.touch.android.service.SyncService;
import com.zallevia.touch.android.utils.CarlTouchSimpleDialogFragment;
import com.zallevia.touch.android.utils.IDGeneration;
import com.zallevia.touch.android.utils.IListDialogListener;
import com.zallevia.touch.android.utils.Intents;
import com.zallevia.touch.android.utils.LabelUtils;
import com.zallevia.touch.android.utils.ListDialogFragment;
import com.zallevia.touch.android.utils.NotificationUtils;
import com.zallevia.touch.android.utils.PopupUtils;
import com.zallevia.touch.android.utils.TaskTransferDialogFragment;
import com.zallevia.touch.android.utils.TransferDialogFragment;
import com.zallevia.touch.android.utils.ViewHandlerUtils;
import com.zallevia.touch.android.utils.database.DataBaseHelper;
import com.zallevia.touch.domain.Actor;
import com.zallevia.touch.domain.CustomDetail;
import com.zallevia.touch.domain.Document;
import com.zallevia.touch.domain.HourType;
import com.zallevia.touch.domain.Occupation;
import com.zallevia.touch.domain.Task;
import com.zallevia.touch.domain.TechHourType;
import com.zallevia.touch.domain.Technician;
import com.zallevia.touch.domain.ValueList;
import com.zallevia.touch.domain.action.ActionAddEntityDocument;
import com.zallevia.touch.domain.action.ActionAddOccupation;
import com.zallevia.touch.domain.action.ActionReassignTask;
import com.zallevia.touch.domain.action.ActionUncloseTask;
import com.zallevia.touch.dto.CARLDTO;
import com.zallevia.touch.dto.ConfigurationDTO;
import com.zallevia.touch.dto.DTOField;
import com.zallevia.touch.dto.EntityType;
import com.zallevia.touch.dto.HourTypeDTO;
import com.zallevia.touch.dto.TaskDTOField;
import com.zallevia.touch.dto.TechnicianDTO;

import eu.inmite.android.lib.dialogs.ISimpleDialogCancelListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Dialog results come back through onPositiveButtonClicked and onNegativeButtonClicked, keyed by
 * the request codes below; onCancelled ignores cancellation.
 */
public class VisuTaskDetailFragment extends AbstractTaskDetailFragment implements ISimpleDialogCancelListener {

	/**
	 * Request code for the reset-signature confirmation; a positive answer clears the signature in
	 * onPositiveButtonClicked.
	 */
	public static final int REQUEST_CODE_RESET_SIGNATURE = 368;
	/**
	 * Value list whose descriptions fill the pause-reason popup and whose codes are looked up from
	 * the chosen description.
	 */
	public static final String TOUCHTASKPAUSEREASON_VALUELIST_ID = "TOUCHTASKPAUSEREASON";
	/**
	 * Request code for the broken-down material question asked before completing; the answer
	 * becomes the isRepairable flag.
	 */
	public static final int REQUEST_CODE_COMPLETE_TASK = 12;

	/**
	 * Rebuilt by each initListeners call and handed to the transfer dialog by transferTask.
	 */
	protected TransferDialogFragment.TransferListener taskTransferListener;
	/**
	 * Set to null at the start of each initViews and updateViews pass and assigned again when
	 * updateViews meets an occupation row; while it is set, editability depends on isEditLayout.
	 */
	private OccupationViewHandler occupationViewHandler;
	/**
	 * Read from the extraSingleElement argument; together with the synthesis flag it selects the
	 * block-limited handler set.
	 */
	public boolean singleElement;
	/**
	 * Ordering of the block that holds the occupation row, computed in initViews and passed to
	 * switchToEdit whenever an action waits for occupation input.
	 */
	public int occupationOrdering;

	@Override
	protected void initViews(View fragmentView) {
		super.initViews(fragmentView);

		// True while the loop is inside a displayed synthesis block; fields met in that state are
		// folded into the block instead of drawn.
		boolean isSynthesisBlock = false;
		ViewHandler blocHandler = null;
		int occupationOrder = 0;

		// Cleared so a handler from an earlier layout is not used; updateViews assigns it again.
		occupationViewHandler = null;

		for (ViewHandler viewHandler : viewHandlers) {
			final CustomDetail customDetail = viewHandler.customDetail;
			final DTOField dtoField = customDetail.getField();
			// On phones the description field is left out of the layout.
			if (!isTablet(getActivity()) && dtoField == TaskDTOField.description) {
				continue;
			}

			// Every block header updates the running ordering, so the occupation row gets the
			// ordering of the nearest block above it. Example: a block with ordering 30 followed
			// by an occupation field leaves occupationOrdering at 30.
			if (customDetail.isASynthesisBlock() || customDetail.isABlock()) {
				occupationOrder = viewHandler.customDetail.ordering;
			}
			if (ViewHandlerUtils.isOccupationRelative(viewHandler)) {
				occupationOrdering = occupationOrder;
			}

			// Only the full detail screen folds fields: a displayed plain block ends folding, a
			// displayed synthesis block starts it, and any other field while folding is mapped to
			// that block in viewHandlersInSynthesisMap and skipped. Hidden blocks leave the
			// folding state unchanged.
			if (!isSynthesisScreen) {
				if (customDetail.isABlock() && !customDetail.isASynthesisBlock() && customDetail.isDisplayed(task)) {
					isSynthesisBlock = false;
				} else if (customDetail.isABlock() && customDetail.isASynthesisBlock()
						&& customDetail.isDisplayed(task)) {
					isSynthesisBlock = true;
					blocHandler = viewHandler;
				} else if (isSynthesisBlock
) {
					viewHandlersInSynthesisMap.put(dtoField, blocHandler);
					continue;
				}
			}

			String attribute = customDetail.attribute;

			if (TaskDTOField.actionType.name().equals(attribute)) {
				actionTypeDetail = customDetail;
			}

			// Rows are added in handler order; updateViews and isSignatureDisplay later walk these
			// children and read their tags as handlers.
			View child = viewHandler.createView(task, this);
			this.detailTable.addView(child);
		}
		// A trailing separator closes the last block.
		View separator = LayoutInflater.from(getActivity()).inflate(R.layout.block_separator, null);
		this.detailTable.addView(separator);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The branches below handle results only when the called screen returned RESULT_OK.
		if (resultCode == Activity.RESULT_OK) {
			// Search result: only the consumptions field is handled here; other field names are
			// ignored.
			if (requestCode == 1) {
				Bundle extra = data.getExtras();
				String fieldName = extra.getString("searchAttributeName");
				if (fieldName.equals(TaskDTOField.consumptions.name())) {
					handleConsumptionResult(extra);
				}
			} else if (requestCode == TimeSheetLineListActivity.REQUEST_CODE) {
				// The timesheet line editor returns the whole occupation, which is merged into the
				// occupation handler and then written back into the task.
				Bundle extra = data.getExtras();
				Occupation occupation = (Occupation) extra.getSerializable("occupation");
				occupationViewHandler.insertUpdateOccupation(occupation);
				occupationViewHandler.updateEntityFromView(task);
			} else if (requestCode == TimeSheetDurationActivity.REQUEST_CODE) {
				// Only date, duration and comment are copied, onto the row at the handler's
				// selectedIndexForEdit, which must still point at the row being edited.
				Bundle extra = data.getExtras();
				Occupation occupation = (Occupation) extra.getSerializable("occupation");
				occupationViewHandler.updateOccupationWithDurationInfos(
						occupationViewHandler.selectedIndexForEdit, occupation.occupationDate,
						occupation.duration, occupation.comment);
			} else if (requestCode == EntityDetailController.RESULT_OCCUPATION_COMMENT_UPDATE) {
				// The comment editor returns the text under "value" for the row at
				// selectedIndexForEdit.
				Bundle extra = data.getExtras();
				String comment = extra.getString("value");
				occupationViewHandler.updateOccupationWithComment(
						occupationViewHandler.selectedIndexForEdit, comment);
			}
		} 

		// Runs for any result code, so an action parked before switchToEdit is finished even if
		// the occupation screen did not return RESULT_OK. The mode key is removed before acting so
		// the action runs once.
		if (requestCode == REQUEST_CODE_OCCUPATION_MODE) {
			if (contextMap != null) {
				String occupationTaskMode = contextMap.get("occupationTaskMode");
				contextMap.remove("occupationTaskMode");

				if (occupationTaskMode != null) {
					// The transfer listener has already set assignedToId, so the new actor's code
					// is read back from it.
					if (occupationTaskMode.equals("transfertTaskMode")) {
						String actorCode = ActorDAO.getActorById(
								DataBaseHelper.getReadableDatabase(activity),
								task.assignedToId).code;
						endTransferTask(actorCode);
					} else if (occupationTaskMode.equals("pausedTaskMode")) {
						// The stored value is the chosen description; it is resolved to the value
						// list code before pausing and then removed.
						if (contextMap.get("taskPausedReasonCode") != null) {
							String valueCode = ValueListDAO.getValueCode(activity.dbReadable, TOUCHTASKPAUSEREASON_VALUELIST_ID,
									contextMap.get("taskPausedReasonCode")).code;

							contextMap.remove("taskPausedReasonCode");
							EntityDetailController.pauseTask(getTaskActivity().dbWritable, task, getActivity(), valueCode, false);
						} else {
							EntityDetailController.pauseTask(getTaskActivity().dbWritable, task, getActivity(), null, false);
						}
						updateViews(entityId);
						if (isTablet(activity)) {
							TabBehavior tabBehavior = TabBehavior.create().refreshCountsAndCache();
							refreshTabs(tabBehavior);
						}
					} else if (occupationTaskMode.equals("completedTaskMode")) {
						// The repair answer was stored as text; when absent, no question was asked
						// and null is passed.
						String occupationRepairParam = contextMap.get("occupationRepairParam");
						contextMap.remove("occupationRepairParam");

						EntityDetailController.completeTask(getTaskActivity().dbWritable, task,
								occupationRepairParam == null ? null : Boolean.parseBoolean(occupationRepairParam),
										getActivity());

						// Tablets refresh and select the first visible task; phones close the
						// detail screen.
						if (isTablet(activity)) {
							TabBehavior tabBehavior = TabBehavior.create().refreshCountsAndCache()
									.selectFirstVisibleElement();
							refreshTabs(tabBehavior);
						} else {
							activity.finish();
						}
					}
				}
			}
		}
	}

	@Override
	protected void updateFooterButtons() {
		// Maps task status to footer labels; unassigned and assigned tasks offer refuse only when
		// the preference allows it, and unknown statuses show no actions.
		String taskStatus = task.status;
		if ("unassigned".equals(taskStatus)) {
			if (Prefs.taskRefusedAllowed()) {
				setActionButtons(R.string.task_btn_take, R.string.task_btn_null, R.string.task_btn_refuse);
			} else {
				setActionButtons(R.string.task_btn_take_and_start, R.string.task_btn_null);
			}
		} else if ("assigned".equals(taskStatus)) {
			if (Prefs.taskRefusedAllowed()) {
				setActionButtons(R.string.task_btn_start, R.string.task_btn_transfer, R.string.task_btn_refuse);
			} else {
				setActionButtons(R.string.task_btn_start, R.string.task_btn_transfer, R.string.task_btn_null);
			}
		} else if ("started".equals(taskStatus)) {
			setActionButtons(R.string.task_btn_pause, R.string.task_btn_transfer, R.string.task_btn_close);
		} else if ("paused".equals(taskStatus)) {
			setActionButtons(R.string.task_btn_start, R.string.task_btn_transfer, R.string.task_btn_close);
		} else if ("completed".equals(taskStatus)) {
			setActionButtons(R.string.task_btn_restart, R.string.task_btn_null);
		} else if ("refused".equals(taskStatus)) {
			setActionButtons(R.string.task_btn_take, R.string.task_btn_null);
		} else {
			setActionButtons(R.string.task_btn_null, R.string.task_btn_null);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Both database handles are opened before anything reads the task.
		dbReadable = DataBaseHelper.getReadableDatabase(getActivity());
		dbWritable = DataBaseHelper.getWritableDatabase(getActivity());

		Bundle arguments = getArguments();
		isSynthesisScreen = arguments.getBoolean("extraIsSynthesis");
		entityId = arguments.getString("extraEntityId");
		entityType = EntityType.getEntityType(arguments.getString("extraEntityType"));
		singleElement = arguments.getBoolean("extraSingleElement");
		// May be null; updateViews creates the map lazily when a handler supplies a context value.
		contextMap = (HashMap<String, String>) arguments.getSerializable("extraContextMap");

		// If no stored task matches entityId, a blank Task with a freshly generated id is used so
		// the views still have an entity.
		Task task = TaskDAO.getTask(activity.dbReadable, entityId);

		if (task != null) {
			this.task = task;
		} else {
			this.task = new Task();
			this.task.id = IDGeneration.getNextId();
		}

		// Synthesis and single-element screens show one block chosen by extraBlockOrder; the full
		// screen builds handlers for the whole task.
		if (isSynthesisScreen || singleElement) {
			blockOrder = arguments.getInt("extraBlockOrder");
			viewHandlers =
					TouchApplication.getInstance().createViewHandlers(blockOrder, singleElement, EntityType.TASK, this.task.origin);
		} else {
			viewHandlers = TouchApplication.getInstance().createViewHandlersForTask(this.task);
		}

		// Indexes handlers by field for lookups such as the reset-signature check; handlers
		// without a field are left out, and a later handler for the same field replaces an earlier
		// one.
		for (ViewHandler viewHandler : viewHandlers) {
			if (viewHandler.customDetail.getField() != null) {
				viewHandlersMap.put(viewHandler.customDetail.getField(), viewHandler);
			}
		}

		View view = inflater.inflate(R.layout.entity_detail_fragment, container, false);
		initViews(view);
		// Enables onPrepareOptionsMenu and onOptionsItemSelected for this fragment.
		setHasOptionsMenu(true);
		return view;
	}

	@Override
	public void updateFooter() {
		// Synthesis screens never show the footer; otherwise it is hidden only for completed tasks
		// whose unClose flag is false.
		if (isSynthesisScreen) {
			footer.setVisibility(View.GONE);
		} else {
			footer.setVisibility("completed".equals(task.status) && !task.unClose ? View.GONE : View.VISIBLE);
			updateFooterButtons();
		}
	}

	@Override
	protected void onRightActionButton() {
		// The right button always opens the transfer dialog, whatever the status.
		transferTask();
	}

	@Override
	protected void onLeftActionButton() {
		// Each branch refreshes the views after the state change so the footer and editability
		// match the new status.
		String taskStatus = task.status;
		if ("unassigned".equals(taskStatus)) {
			takeTask();
			updateViews(entityId);
			if (isTablet(activity)) {
				TabBehavior tabBehavior = TabBehavior.create().refreshCountsAndCache();
				refreshTabs(tabBehavior);
			}
		} else if ("assigned".equals(taskStatus)) {
			EntityDetailController.startTask(getTaskActivity().dbWritable, task, getActivity());
			updateViews(entityId);
			if (isTablet(activity)) {
				TabBehavior tabBehavior = TabBehavior.create().refreshCountsAndCache();
				refreshTabs(tabBehavior);
			}
		} else if ("started".equals(taskStatus)) {
			// With pause reasons enabled, the user picks a description; nothing happens if the
			// chosen entry has no non-blank code.
			if (Prefs.taskPauseReason()) {
				List<String> reasons = ValueListDAO.getDescriptionList(activity.dbReadable, TOUCHTASKPAUSEREASON_VALUELIST_ID);

				List<ListDialogFragment.LabelRef> labelRefs = new ArrayList<>(reasons.size());
				for (String reason : reasons) {
					labelRefs.add(new ListDialogFragment.LabelRef(reason));
				}
				PopupUtils.displayPopupWithList(getFragmentManager(), labelRefs, new IListDialogListener() {
					@Override
					public void onListItemSelected(View view, String reference, int position, int code, String contextId) {
						if (reasons != null && position < reasons.size() && reasons.get(position) != null) {
							ValueList vl =
									ValueListDAO.getValueCode(activity.dbReadable, TOUCHTASKPAUSEREASON_VALUELIST_ID, reasons.get(position));

							if (vl != null && vl.code != null && !vl.code.trim().isEmpty()) {
								createOccupationBeforePauseTask(reasons.get(position));
							}
						}
					}
				});

			} else {
				createOccupationBeforePauseTask(null);
			}
		} else if ("completed".equals(taskStatus)) {
			// Reopening records an unclose action before restarting, then on tablets moves to the
			// in-progress tab with this task selected.
			new ActionUncloseTask(task).record(activity.dbWritable);
			EntityDetailController.startTask(getTaskActivity().dbWritable, task, getActivity());
			updateViews(entityId);
			if (isTablet(activity)) {
				TabBehavior tabBehavior = TabBehavior.create().refreshCountsAndCache()
						.selectElement(entityId, false);
				switchToTab("tab_in_progress", tabBehavior);
			}
		} else if ("paused".equals(taskStatus)) {
			EntityDetailController.startTask(getTaskActivity().dbWritable, task, getActivity());
			updateViews(entityId);
			if (isTablet(activity)) {
				TabBehavior tabBehavior = TabBehavior.create().refreshCountsAndCache();
				refreshTabs(tabBehavior);
			}
		} else if ("refused".equals(taskStatus)) {
			// A refused task is taken again and, on tablets, shown in the in-progress tab.
			takeTask();
			updateViews(entityId);
			if (isTablet(activity)) {
				TabBehavior tabBehavior = TabBehavior.create().refreshCountsAndCache()
						.selectElement(entityId, false);
				switchToTab("tab_in_progress", tabBehavior);
			}
		}
	}

	@Override
	protected void onThirdActionButton() {
		// Refuses before work starts and completes once started or paused; other statuses do
		// nothing.
		String taskStatus = task.status;
		if ("unassigned".equals(taskStatus) || "assigned".equals(taskStatus)) {
			refuseTask();
		} else if ("started".equals(taskStatus) || "paused".equals(taskStatus)) {
			completeTask();
		}
	}

	/**
	 * The listener passed here is the one built by the latest initListeners call.
	 */
	private void transferTask() {
		Activity context = getActivity();
		TransferDialogFragment taskTransferDialog =
				TaskTransferDialogFragment.create(Prefs.label(R.string.task_transfer_title), taskTransferListener, context);
		taskTransferDialog.show(context.getFragmentManager(), null);
	}

	/**
	 * Refusal is written at once with no occupation step; the screen then leaves the task.
	 */
	private void refuseTask() {
		EntityDetailController.refuseTask(DataBaseHelper.getWritableDatabase(getActivity()), task, getActivity());
		if (isTablet(activity)) {
			TabBehavior tabBehavior = TabBehavior.create().refreshCountsAndCache().selectFirstVisibleElement();
			refreshTabs(tabBehavior);
		} else {
			activity.finish();
		}
	}

	/**
	 * Checks run in order and the first failure stops completion: open mandatory task processes, a
	 * required signature, empty mandatory fields. A broken-down material then triggers a yes/no
	 * dialog; otherwise completion goes on with no repair answer.
	 */
	private void completeTask() {
		int uncompletedManTaskProcessCount = TaskProcessDAO.getUncompletedMandatoryTaskProcessesCount(activity.dbReadable, entityId);
		if (uncompletedManTaskProcessCount > 0) {
			PopupUtils.displaySimplePopup(activity, Prefs.label(R.string.msg_uncompleted_mandatory_task_processes));
		} else if (task.workRecept && isSignatureDisplay() &&
				(task.signature == null || task.signatory == null || task.signatory.trim().isEmpty())) {
			// Reached when work reception applies, the signature row is displayed, and either the
			// signature or a non-blank signatory is missing.
			Toast.makeText(activity, Prefs.label(R.string.msg_signature_mandatory), Toast.LENGTH_SHORT).show();
		} else {
			boolean mandatoryFieldMissing = isMandatoryFieldMissing(task);
			if (mandatoryFieldMissing) {
				String completeMessage = Prefs.label(R.string.attribut_mandatory);
				PopupUtils.displaySimplePopup(activity, completeMessage);
			} else {
				// The answer arrives in onPositiveButtonClicked or onNegativeButtonClicked, which
				// call createOccupationBeforeCompleteTask with true or false.
				if (task != null && task.material != null && "brokendown".equals(task.material.status)) {
					CarlTouchSimpleDialogFragment.createBuilder(activity, activity.getFragmentManager())
							.setTargetFragment(VisuTaskDetailFragment.this, REQUEST_CODE_COMPLETE_TASK)
							.setMessage(
									LabelUtils.format(
											Prefs.label(R.string.msg_finish_task_update_material_status),
											task.material.description, task.material.code)).setPositiveButtonText(
											Prefs.label(R.string.trueWord)).setNegativeButtonText(
											Prefs.label(R.string.falseWord)).show();
				} else {
					createOccupationBeforeCompleteTask(null);
				}
			}
		}
	}

	/**
	 * Checks the stored custom details for the entity type, not the on-screen handlers, and stops
	 * at the first displayed, mandatory detail whose field value is null; an empty string counts
	 * as filled.
	 */
	public boolean isMandatoryFieldMissing(CARLDTO entity) {
		boolean result = false;

		List<CustomDetail> customDetailList = CustomDetailDAO.findCustomsToDisplay(activity.dbReadable, entityType);
		for (CustomDetail customDetail : customDetailList) {
			if (customDetail.isDisplayed(entity) &&
					customDetail.isMandatory(entity) &&
					customDetail.getField().get(entity) == null) {
				result = true;
				break;
			}
		}

		return result;
	}

	/**
	 * Uses the first row whose handler is the signature block or the signature field and returns
	 * its displayed flag; with no such row the signature counts as not shown.
	 */
	private boolean isSignatureDisplay() {
		boolean resp = false;
		for (int i = 0; i < detailTable.getChildCount(); i++) {
			View child = detailTable.getChildAt(i);
			ViewHandler viewHandler = (ViewHandler) child.getTag();
			if (viewHandler != null && viewHandler.customDetail != null &&
					((viewHandler.customDetail.synthesisDesc != null && viewHandler.customDetail.synthesisDesc.contains(LabelUtils.BLOC_SIGNATURE_LABEL)) ||
					"signature".equals(viewHandler.customDetail.attribute))) {
				resp = viewHandler.displayed;
				break;
			}
		}
		return resp;
	}

	/**
	 * For a started task, auto mode logs time at once, while hybrid mode parks the completion in
	 * contextMap and opens the occupation block, finishing later in onActivityResult. Other
	 * statuses, manual mode and auto mode complete right here because the mode key is still
	 * absent.
	 */
	private void createOccupationBeforeCompleteTask(Boolean isRepairable) {
		if ("started".equals(task.status)) {
			if (isAutoMode()) {
				createOccupationAuto();
			} else if (isHybridMode()) {
				occupation = createOccupation();
				if (occupation == null) {
					occupation = new Occupation();
					// When no default occupation can be built, an empty one with version -99 is
					// edited instead.
					occupation.version = -99L;
				}
				contextMap.put("occupationTaskMode", "completedTaskMode");
				// Only a real yes/no answer is kept; null leaves no repair parameter, which
				// onActivityResult then reads as null.
				if (isRepairable != null) {
					contextMap.put("occupationRepairParam", isRepairable.toString());
				}
				switchToEdit(occupationOrdering);
			}
		}
		// The key is present only when a hybrid branch has just set it and it is still unconsumed,
		// so every other path completes immediately.
		if (
		contextMap.get("occupationTaskMode") == null) {
			EntityDetailController.completeTask(getTaskActivity().dbWritable, task, isRepairable, activity);
			if (isTablet(activity)) {
				updateViews(entityId);

				TabBehavior tabBehavior = TabBehavior.create().refreshCountsAndCache()
						.selectFirstVisibleElement();
				refreshTabs(tabBehavior);
			} else {
				activity.finish();
			}
		}
	}

	/**
	 * Same flow as completion but without a status check; param is the chosen pause-reason
	 * description or null.
	 */
	private void createOccupationBeforePauseTask(String param) {
		if (isAutoMode()) {
			createOccupationAuto();
		} else if (isHybridMode()) {

			occupation = createOccupation();

			if (occupation == null) {
				occupation = new Occupation();
				occupation.version = -99L;
			}

			contextMap.put("occupationTaskMode", "pausedTaskMode");

			// Clearing the key on null keeps a reason from an earlier pause from being reused.
			if (param != null) {
				contextMap.put("taskPausedReasonCode", param);
			} else {
				contextMap.remove("taskPausedReasonCode");
			}

			switchToEdit(occupationOrdering);
		}
		// With no pending occupation edit the task is paused now; unlike the path in
		// onActivityResult, phones then close the activity.
		if (
		contextMap.get("occupationTaskMode") == null) {
			if (param != null) {
				// Resolves the description to its value list code.
				String valueCode =
						ValueListDAO.getValueCode(activity.dbReadable, TOUCHTASKPAUSEREASON_VALUELIST_ID, param).code;
				EntityDetailController.pauseTask(getTaskActivity().dbWritable, task, activity, valueCode, false);
			} else {
				EntityDetailController.pauseTask(getTaskActivity().dbWritable, task, activity, null, false);
			}
			updateViews(entityId);
			if (isTablet(activity)) {
				TabBehavior tabBehavior = TabBehavior.create().refreshCountsAndCache();
				refreshTabs(tabBehavior);
			} else {
				activity.finish();
			}
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// geolocate is hidden for completed and refused tasks; show_map needs both coordinates set
		// and non-zero.
		super.onPrepareOptionsMenu(menu);
		if (task != null) {
			boolean displayGeolocalise =
					!"completed".equals(task.status) && !"refused".equals(task.status);
			menu.findItem(R.id.geolocate).setVisible(displayGeolocalise);
			boolean displayGoogleMap = task.latitude != null && task.latitude != 0 && task.longitude != null
					&& task.longitude != 0;
			menu.findItem(R.id.show_map).setVisible(displayGoogleMap);
			// The reset item is only updated when a signature exists and the task allows signature
			// edits; otherwise its visibility stays as the menu has it. The detail screen checks
			// the stored custom detail, the synthesis screen its own signature handler.
			if (task.signature != null && ViewHandlerUtils.isTaskSignatureEditable(task)) {
				CustomDetail customDetailSignature =
						CustomDetailDAO.getCustom(activity.dbReadable, TaskDTOField.signature.name(),
								EntityType.TASK);
				boolean displayResetSignature =
						(!isSynthesisScreen && customDetailSignature != null &&
								customDetailSignature.isDisplayed(task) && customDetailSignature.isEditable(task)) ||
								(isSynthesisScreen && viewHandlersMap.containsKey(TaskDTOField.signature) &&
										viewHandlersMap.get(TaskDTOField.signature).displayed &&
										viewHandlersMap.get(TaskDTOField.signature).editable);
				menu.findItem(R.id.reset_signature).setVisible(displayResetSignature);
			}
		}
	}

	@Override
	public void updateViews(String entityId) {
		// Refreshes every row from the current task after the superclass reload.
		super.updateViews(entityId);
		if (task != null) {
			// The task is marked read only while the fragment is visible to the user.
			if (!task.read && getUserVisibleHint()) {
				markAsRead();
			}

			activity.invalidateOptionsMenu();

			initListeners();

			ViewHandler blocHandler = null;

			// Reset here and found again in the loop, so a handler no longer on screen is not
			// kept.
			occupationViewHandler = null;

			for (int i = 0; i < detailTable.getChildCount(); i++) {
				View child = detailTable.getChildAt(i);
				Object tag = child.getTag();
				if (tag instanceof ViewHandler) {
					ViewHandler viewHandler = (ViewHandler) tag;
					if (!viewHandler.displayed) {
						child.setVisibility(View.GONE);
					} else {
						// Signature and occupation rows are rebuilt rather than updated: the new
						// view goes in at index i, pushing the old one to i + 1, and the old one
						// is then removed, so the row keeps its place and the loop index stays
						// valid.
						if (ViewHandlerUtils.isSignatureRelative(viewHandler)) {
							View signatureView = viewHandler.createView(task, this);
							detailTable.addView(signatureView, i);
							detailTable.removeView(child);
						}
						if (ViewHandlerUtils.isOccupationRelative(viewHandler)) {
							OccupationViewHandler occupationViewHandler = (OccupationViewHandler) viewHandler;
							// Clears the handler's occupations before recreating its view from the
							// task.
							occupationViewHandler.clearOccupations();
							View occupationView = viewHandler.createView(task, this);
							detailTable.addView(occupationView, i);
							detailTable.removeView(child);
						}

						child.setVisibility(View.VISIBLE);

						// The occupation handler reloads its list from the task; every other
						// handler copies the task's value into its view.
						if (viewHandler instanceof OccupationViewHandler) {
							occupationViewHandler = (OccupationViewHandler) viewHandler;
							occupationViewHandler.updateViewFromTaskAndSaveList(task,
									null, false);
						} else {
							viewHandler.updateViewFromEntity(task);
						}
						// Handlers that expose a context value publish it into contextMap under
						// their attribute, creating the map on first need.
						String val = viewHandler.getContextValue(task);
						if (val != null) {
							if (contextMap == null) {
								contextMap = new HashMap<>();
							}
							contextMap.put(viewHandler.customDetail.attribute, val);
						}
						// Tracks the nearest block above, so the editability of its fields can be
						// lifted to it.
						if (viewHandler.customDetail.isABlock()) {
							blocHandler = viewHandler;
						}
						// An editable field makes its block editable. Signature, consumption and
						// occupation fields count only while the task signature is editable, and
						// occupation fields also need isOccupationEditable; the block is redrawn
						// after each check. Nothing here sets a block back to non-editable.
						if ((viewHandler.editable && blocHandler != null)) {
							if (ViewHandlerUtils.isSignatureRelative(viewHandler)
									|| ViewHandlerUtils.isConsommationRelative(viewHandler)
									|| ViewHandlerUtils.isOccupationRelative(viewHandler)) {
								if (ViewHandlerUtils.isTaskSignatureEditable(task)) {
									if (ViewHandlerUtils.isOccupationRelative(viewHandler)) {
										if (ViewHandlerUtils.isOccupationEditable(viewHandler,
												getActivity())) {
											blocHandler.editable = true;
										}
									} else {
										blocHandler.editable = true;
									}
								}
							} else {
								blocHandler.editable = true;
							}

							blocHandler.updateViewFromEntity(task);
						}
					}
				}
			}

			updateActionButtons();

			updateConflicts();

			updateOriginStateIcon();

			hideFirstBlockSeparator();

			// No actions apply to completed or refused tasks or while conflicts exist.
			noActionOnEntity =
					"completed".equals(task.status) || "refused".equals(task.status)
							|| hasConflicts();
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// Paired with addListener in onResume, so sync events only reach a resumed fragment.
		SyncService.removeListener(listener);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Refreshing on resume picks up changes made while another screen was on top.
		updateViews(entityId);

		initListeners();

		SyncService.addListener(listener);
	}

	@Override
	public void initListeners() {
		super.initListeners();

		taskTransferListener = new TransferDialogFragment.TransferListener() {

			@Override
			public void onTransferButtonClicked(String actorId, String actorCode) {
				// Finds or creates the local actor for the chosen code and id, then reassigns the
				// task and sets it back to assigned before any occupation step; the old status is
				// read first so a started task can log its time.
				Actor newActor = ActorDAO.findOrcreateActor(dbWritable, actorCode, actorId);
				task.assignedTo = null;
				task.assignedToId = newActor.id;
				boolean isStarted = task.status.equals("started");
				task.status = "assigned";
				if (isStarted) {
					// Hybrid mode defers the save to onActivityResult after the occupation edit;
					// auto mode logs time and then saves; manual mode saves directly.
					if (isHybridMode()) {
						occupation = createOccupation();
						if (occupation == null) {
							occupation = new Occupation();
							occupation.version = -99L;
						}
						contextMap.put("occupationTaskMode", "transfertTaskMode");
						switchToEdit(occupationOrdering);
					} else {
						if (isAutoMode()) {
							createOccupationAuto();
						}
						endTransferTask(actorCode);
					}
				} else {
					endTransferTask(actorCode);
				}
			}
		};
	}

	/**
	 * Saves the reassigned task, then records the reassignment with the current time and the new
	 * actor's code, and leaves the task: tablets select the first visible element, phones close.
	 */
	private void endTransferTask(String actorCode) {
		TaskDAO.insertOrReplaceTask(dbWritable, task, false, activity);
		new ActionReassignTask(task, new Date().getTime(), actorCode).record(dbWritable);

		if (isTablet(activity)) {
			TabBehavior tabBehavior = TabBehavior.create().refreshCountsAndCache()
					.selectFirstVisibleElement();
			refreshTabs(tabBehavior);
		} else {
			activity.finish();
		}
	}

	@Override
	public boolean isEntityEditable() {
		// Completed and refused tasks are read-only, and so are unassigned tasks unless their code
		// matches the fixed literal here, ignoring case.
		boolean isEditable =
				!"completed".equals(task.status) && !"refused".equals(task.status);
		isEditable =
				isEditable
						&& !("unassigned".equals(task.status) &&
								!"CARLTOUCH".equalsIgnoreCase(task.code));

		// While an occupation row is on screen, fields are editable only in the edit layout.
		if (occupationViewHandler != null) {
			if (!isEditLayout()) {
				isEditable = false;
			}
		}

		return isEditable;
	}

	@Override
	public boolean isEntityListEditable() {
		// The list is editable only for paused, assigned or started tasks, and, with an occupation
		// row shown, only in the edit layout.
		String taskStatus = task.status;
		if ("paused".equals(taskStatus)
				|| "assigned".equals(taskStatus)
				|| "started".equals(taskStatus)) {
			if (occupationViewHandler != null) {
				if (!isEditLayout()) {
					return false;
				}
			}
		} else {
			return false;
		}

		return true;
	}

	@Override
	public void markAsRead() {
		EntityDetailController.markTaskAsRead(activity.dbWritable, task);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isHandled;
		if (item.getItemId() == R.id.geolocate) {
			// Reloads the task from the database so the location is taken on the stored record
			// rather than the in-memory object.
			Task task = TaskDAO.getTask(activity.dbWritable, this.task.id);
			EntityDetailController.takeLocation(activity, task, activity.dbWritable);
			isHandled = true;
		} else if (item.getItemId() == R.id.show_map) {
			// Builds a geo URI query from the task coordinates, e.g. geo:0,0?q=45.1,5.7, and shows
			// a message when no app can handle it.
			Uri geoLocation =
					Uri.parse("geo:0,0?q=" + task.latitude + "," + task.longitude);
			Intent intent = new Intent(Intent.ACTION_VIEW, geoLocation);
			if (Intents.isIntentAvailable(activity, intent)) {
				startActivity(intent);
			} else {
				NotificationUtils.displayUserMessage(activity, Prefs.label(R.string.error_no_map_app));
			}
			isHandled = true;
		} else if (item.getItemId() == R.id.reset_signature) {
			// Only asks for confirmation; the reset happens in onPositiveButtonClicked.
			CarlTouchSimpleDialogFragment.createBuilder(activity, getFragmentManager())
					.setTargetFragment(this, REQUEST_CODE_RESET_SIGNATURE)
					.setMessage(Prefs.label(R.string.reset_signature_confirm))
					.setPositiveButtonText(Prefs.label(R.string.ok))
					.setNegativeButtonText(Prefs.label(R.string.cancel))
					.show();
			isHandled = true;
		} else {
			isHandled = super.onOptionsItemSelected(item);
		}
		return isHandled;
	}

	@Override
	public boolean isEditLayout() {
		return occupationViewHandler != null && isManuelOrHybridMode() && "started".equals(task.status);
	}

	@Override
	public void onPositiveButtonClicked(int requestCode) {
		// A yes to the material question completes with true; a confirmed reset reloads the task,
		// clears its signature and refreshes the views.
		switch (requestCode) {
			case REQUEST_CODE_COMPLETE_TASK:
				createOccupationBeforeCompleteTask(true);
				break;
			case REQUEST_CODE_RESET_SIGNATURE:
				Task task = TaskDAO.getTask(activity.dbWritable, this.task.id);
				EntityDetailController.resetTaskSignature(activity.dbWritable, task);
				updateViews(entityId);
				break;

			default:
				break;
		}
	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {
		// A no to the material question still completes the task, passing false.
		switch (requestCode) {
			case REQUEST_CODE_COMPLETE_TASK:
				createOccupationBeforeCompleteTask(false);
				break;

			default:
				break;
		}
	}

	/**
	 * Cancelling either dialog does nothing, so the task stays as it was.
	 */
	@Override
	public void onCancelled(int requestCode) {
	}

	@Override
	protected void sendActionAddEntityDocument(Document document) {
		new ActionAddEntityDocument(task, document, entityType).record(activity.dbWritable);
	}

	/**
	 * Builds the default occupation and stores it together with an add-occupation action; the
	 * technician and hour type objects are cleared first, leaving only their ids set. Nothing is
	 * stored when no default can be built.
	 */
	private void createOccupationAuto() {
		SQLiteDatabase writableDatabase = DataBaseHelper.getWritableDatabase(activity);
		Occupation occupation = createOccupation();
		if (occupation != null) {
			occupation.technician = null;
			occupation.hourType = null;
			OccupationDAO.insertOrReplaceOccupation(writableDatabase, occupation);
			new ActionAddOccupation(occupation).record(writableDatabase);
		}
	}

	/**
	 * Uses the current user's actor to find a technician and that technician's first hour type
	 * flagged as default; returns null when there is no technician or no default hour type.
	 */
	private Occupation createOccupation() {
		String actorId = Prefs.actorId();
		SQLiteDatabase readableDatabase = DataBaseHelper.getReadableDatabase(activity);
		Actor actor = ActorDAO.getActorById(readableDatabase, actorId);
		Technician technician = TechnicianDAO.findTechnicianByActorId(readableDatabase, actor.id);
		if (technician != null) {
			List<TechHourType> techHourTypeList =
					TechHourTypeDAO.findTechHourTypeByTechnicianId(readableDatabase, technician.id);
			for (TechHourType techHourType : techHourTypeList) {

				if (Boolean.TRUE.equals(techHourType.defaultHourType)) {
					Occupation occupation = new Occupation();
					occupation.taskId = task.id;
					occupation.technicianId = technician.id;
					occupation.technician = new TechnicianDTO();
					occupation.technician.code = technician.code;
					occupation.technician.description = technician.description;
					occupation.hourTypeId = techHourType.hourTypeId;
					HourType hourType =
							HourTypeDAO.getHourType(readableDatabase, techHourType.hourTypeId);
					occupation.hourType = new HourTypeDTO();
					occupation.hourType.code = hourType.code;
					occupation.hourType.description = hourType.description;

					// duration in seconds since the last (re)start, converted below to decimal hours
					Double duration = 1.0;
					// Starting from the one-second fallback, elapsed time runs from the last
					// restart if any, else from the first start.
					if (task.restartDate != null) {
						duration = (System.currentTimeMillis() - task.restartDate) * 1.0 / 1000.0;
					} else if (task.startDate != null) {
						duration = (System.currentTimeMillis() - task.startDate) * 1.0 / 1000.0;
					}
					// hours holds the whole hours and minutes the remaining fraction of an hour,
					// so their sum is decimal hours: 5400 seconds gives 1 + 0.5 = 1.5. The result
					// is at least one minute, 1/60 hour.
					int hours = (int) (duration / 60.0 / 60.0);
					Double minutes = (duration - hours * 60.0 * 60.0) / 60.0 / 60.0;
					occupation.duration = Math.max(1.0 * hours + minutes, 1.0 / 60.0);

					// The occupation is dated at the last restart, else the first start, else now.
					if (task.restartDate != null) {
						occupation.occupationDate = task.restartDate;
					} else if (task.startDate != null) {
						occupation.occupationDate = task.startDate;
					} else {
						occupation.occupationDate =
								Calendar.getInstance().getTimeInMillis();
					}
					occupation.comment = null;
					return occupation;
				}
			}
		}

		return null;
	}


	/**
	 * Compares the configured mode with the enum names; any other value, including null, gives
	 * false.
	 */
	private boolean isManuelOrHybridMode() {
		return ConfigurationDTO.TaskOccupationMode.MANUAL.name().equals(Prefs.taskOccupationMode()) ||
				ConfigurationDTO.TaskOccupationMode.HYBRID.name().equals(Prefs.taskOccupationMode());
	}


	/**
	 * True only for the hybrid mode name.
	 */
	private boolean isHybridMode() {
		return ConfigurationDTO.TaskOccupationMode.HYBRID.name().equals(Prefs.taskOccupationMode());
	}


	/**
	 * True only for the auto mode name.
	 */
	private boolean isAutoMode() {
		return ConfigurationDTO.TaskOccupationMode.AUTO.name().equals(Prefs.taskOccupationMode());
	}
}
