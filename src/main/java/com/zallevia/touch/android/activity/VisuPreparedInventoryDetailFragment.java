/*
 * Shows one prepared inventory as a detail screen and drives its status workflow from the footer
 * buttons. onCreateView loads the entity named in the arguments, or makes a new one with a
 * generated id, then builds view handlers, maps them by field and calls initViews to add one row
 * per shown handler to detailTable. updateViews later refreshes those rows, recomputes
 * noCompletedAction from the inventory's batches and redraws the action buttons. Each button
 * handler branches on the status string, calls PreparedInventoryStateController, then refreshes
 * the views and tabs. Sync listening is tied to onResume and onPause.
 */
package com.zallevia.touch.android.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.TouchApplication;
import com.zallevia.touch.android.controller.PreparedInventoryStateController;
import com.zallevia.touch.android.dao.ActorDAO;
import com.zallevia.touch.android.dao.BatchDAO;
import com.zallevia.touch.android.dao.PreparedInventoryDAO;
import com.zallevia.touch.android.dao.SearchResultDAO;
import com.zallevia.touch.android.dao.ValueListDAO;
import com.zallevia.touch.android.detail.ViewHandler;
import com.zallevia.touch.android.service.SyncService;
import com.zallevia.touch.android.utils.CarlTouchSimpleDialogFragment;
import com.zallevia.touch.android.utils.IDGeneration;
import com.zallevia.touch.android.utils.IListDialogListener;
import com.zallevia.touch.android.utils.ListDialogFragment;
import com.zallevia.touch.android.utils.PopupUtils;
import com.zallevia.touch.android.utils.PreparedInventoryTansferDialogFragment;
import com.zallevia.touch.android.utils.TransferDialogFragment;
import com.zallevia.touch.domain.Actor;
import com.zallevia.touch.domain.CustomDetail;
import com.zallevia.touch.domain.Document;
import com.zallevia.touch.domain.PreparedInventory;
import com.zallevia.touch.domain.SearchBatchResult;
import com.zallevia.touch.domain.ValueList;
import com.zallevia.touch.domain.action.ActionAddEntityDocument;
import com.zallevia.touch.domain.action.ActionReassignPreparedInventory;
import com.zallevia.touch.dto.DTOField;
import com.zallevia.touch.dto.EntityType;
import com.zallevia.touch.dto.PreparedInventoryDTOField;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VisuPreparedInventoryDetailFragment extends AbstractPreparedInventoryDetailFragment  {

	/**
	 * Stays true until updateViews finds a batch with a collected stock quantity. While the status
	 * is started or paused, true hides the right (close) button. It is only recomputed for those
	 * two statuses; otherwise it keeps its last value.
	 */
	protected boolean noCompletedAction = true;
	/**
	 * Request code given to the completion dialog, so onPositiveButtonClicked can tell that answer
	 * apart from others.
	 */
	public static final int REQUEST_CODE_COMPLETE_PREPARED_INVENTORY = 50;
	/**
	 * Value list id used both to list pause-reason descriptions and to map a chosen description
	 * back to its code.
	 */
	public static final String PI_PAUSE_REASON_VALUELIST_ID = "TOUCHINVPAUSEREASON";

	/**
	 * Walks the handlers in order, carrying isInSynthesis between them. A displayed normal block
	 * clears it. A displayed synthesis block sets it and is remembered in viewSynth. Every later
	 * handler that is neither of those, while the flag is set, is mapped to viewSynth and gets no
	 * row. Example: [block A, f1, synthesis block S, f2, f3] gives rows A, f1, S, and maps f2 and
	 * f3 to S. On the synthesis screen the first two branches can't match, so every handler that
	 * passes the field filter gets a row.
	 */
	@Override
	protected void initViews(View rootView) {
		super.initViews(rootView);
		boolean isInSynthesis = false;
		ViewHandler viewSynth = null;

		for (ViewHandler viewHandler : viewHandlers) {
			CustomDetail customDetail = viewHandler.customDetail;
			DTOField field = customDetail.getField();
			
			// On phones, description and code are dropped entirely: they get no row and no
			// synthesis mapping.
			if((isTablet(getActivity()) || (
					field != PreparedInventoryDTOField.description && field != PreparedInventoryDTOField.code)) 
					)//we display description and code only on tabs
			{
				if(!isSynthesisScreen && customDetail.isABlock() && !customDetail.isASynthesisBlock() && customDetail.isDisplayed(preparedInventory))
				{
					isInSynthesis = false;
				}
				else if(!isSynthesisScreen && customDetail.isABlock() && customDetail.isASynthesisBlock() && customDetail.isDisplayed(preparedInventory)) {
					isInSynthesis = true;
					viewSynth = viewHandler;
				}
				else if(isInSynthesis) {
					viewHandlersInSynthesisMap.put(field, viewSynth);
					continue;
				}
				View view = viewHandler.createView(preparedInventory, this);
				detailTable.addView(view);
			}
		}
		// Appends one separator after all the rows.
		View vseparator2 = LayoutInflater.from(getActivity()).inflate(R.layout.block_separator,null);
		detailTable.addView(vseparator2);
	}

	/**
	 * Chooses the left and right labels from the status; the btn_null label means no button.
	 * Refuse appears only for unassigned or assigned, and only when the preference allows it. An
	 * unknown or null status gets two null labels, because the string literal's equals returns
	 * false for null.
	 */
	@Override
	protected void updateFooterButtons() {
		String status = preparedInventory.status;
		if("unassigned".equals(status)) {
			if (Prefs.preparedInventoryRefusedAllowed()) {
				setActionButtons(R.string.stock_preparedinventory_btn_take, R.string.stock_preparedinventory_btn_refuse);
			} else {
				setActionButtons(R.string.stock_preparedinventory_btn_take, R.string.stock_preparedinventory_btn_null);
			}
		}
		else if("assigned".equals(status)) {
			if (Prefs.preparedInventoryRefusedAllowed()) {
				setActionButtons(R.string.stock_preparedinventory_btn_start, R.string.stock_preparedinventory_btn_refuse);
			} else {
				setActionButtons(R.string.stock_preparedinventory_btn_start, R.string.stock_preparedinventory_btn_null);
			}
		}
		else if("started".equals(status)) {
			setActionButtons(R.string.stock_preparedinventory_btn_pause, R.string.stock_preparedinventory_btn_close);
		}
		else if("paused".equals(status)) {
			setActionButtons(R.string.stock_preparedinventory_btn_start, R.string.stock_preparedinventory_btn_close);
		}
		else if("completed".equals(status)) {
			setActionButtons(R.string.stock_preparedinventory_btn_null, R.string.stock_preparedinventory_btn_null);
		}
        else if("refused".equals(status)) {
			setActionButtons(R.string.stock_preparedinventory_btn_take, R.string.stock_preparedinventory_btn_null);
		}
		else {
			setActionButtons(R.string.stock_preparedinventory_btn_null, R.string.stock_preparedinventory_btn_null);
		}
	}


	@Override
	protected void setActionButtons(int textLeft, int textRight) {
		// Runs after the superclass has set the labels; then it decides the visibility of the
		// transfer and right buttons.
		super.setActionButtons(textLeft, textRight);
		
		if (isPreparedInventoryTransferable()) {
			thirdActionBtn.setText(Prefs.label(R.string.stock_preparedinventory_btn_transfer));
			thirdActionBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_transfer, 0, 0);
			thirdActionBtn.setCompoundDrawablePadding(0);
			thirdActionBtn.setVisibility(View.VISIBLE);
		}
		else {
			thirdActionBtn.setVisibility(View.GONE);
		}

		// For an inventory in progress, the close button depends only on noCompletedAction, not on
		// textRight, because updateFooterButtons always passes close here.
		if ("started".equals(preparedInventory.status)||"paused".equals(preparedInventory.status)) {
			rightActionBtn.setVisibility(noCompletedAction ? View.GONE : View.VISIBLE );
		}
		else {
			// As on the lines screen, the null label leaves no right button (no refusal).
			rightActionBtn.setVisibility(textRight != R.string.stock_preparedinventory_btn_null ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Transfer is offered only for an inventory in progress with no conflicts.
	 */
	private boolean isPreparedInventoryTransferable() {
        String status = preparedInventory.status;
        return ("paused".equals(status) || "started".equals(status)) && !hasConflicts();
    }
	
	/**
	 * Handles a transfer by finding or creating the actor for the chosen user and clearing the
	 * assignee name in favour of the new assignee id. It puts the status back to assigned and
	 * saves the inventory before recording the reassign action.
	 */
	TransferDialogFragment.TransferListener preparedInventoryTransferListener = new TransferDialogFragment.TransferListener() {

		@Override
		public void onTransferButtonClicked(String userId, String userName) {
			Actor actorToAdd = ActorDAO.findOrcreateActor(activity.dbReadable, userName, userId);
			preparedInventory.assignedTo = null;
			preparedInventory.assignedToId = actorToAdd.id;
			preparedInventory.status = "assigned";
			
			PreparedInventoryDAO.insertOrReplacePreparedInventory(activity.dbWritable, preparedInventory);
			new ActionReassignPreparedInventory(preparedInventory, userName).record(activity.dbWritable);
			onTransferAction();
		}
	};
	
	@Override
	protected void onThirdActionButton() {
		// Opens the transfer dialog; all the work happens in preparedInventoryTransferListener
		// when a user is chosen.
		TransferDialogFragment fragment = PreparedInventoryTansferDialogFragment.create(Prefs.label(R.string.stock_preparedinventory_transfer_title), preparedInventoryTransferListener, activity);
		fragment.show(activity.getFragmentManager(), null);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Arguments must be set, since the keys are read without a null check.
		Bundle args = getArguments();
		isSynthesisScreen = args.getBoolean("extraIsSynthesis");
		entityId          = args.getString("extraEntityId");
		
		int blockOrder = args.getInt("extraBlockOrder");
		entityType = EntityType.getEntityType(args.getString("extraEntityType"));
		// When no stored inventory matches entityId, a new empty one with a generated id is used
		// instead.
		PreparedInventory pi = PreparedInventoryDAO.getCompletePreparedInventory(activity.dbReadable, entityId);
		if(pi != null) {
			preparedInventory = pi;
		} else {
			preparedInventory = new PreparedInventory();
			preparedInventory.id = IDGeneration.getNextId();
		}
		// Opening the first block of an inventory in progress jumps straight to its lines screen.
		// This uses pi, the loaded entity.
		if(blockOrder == 0 && ("paused".equals(preparedInventory.status) || "started".equals(preparedInventory.status))) {
			switchToPreparedInventoryLines(pi.id);
		} 
		if(isSynthesisScreen) {
			blockOrder = args.getInt("extraBlockOrder");
			viewHandlers = TouchApplication.getInstance().createViewHandlers(blockOrder, false, EntityType.PREPAREDINVENTORY, null);
		} else {
			viewHandlers = TouchApplication.getInstance().createViewHandlers(EntityType.PREPAREDINVENTORY);
		}
		// Only handlers bound to a field are mapped; block handlers without a field stay out of
		// viewHandlersMap.
		for (ViewHandler viewHandler : viewHandlers) {
			if(viewHandler.customDetail.getField() != null) {
				viewHandlersMap.put(viewHandler.customDetail.getField(), viewHandler);
			}
		}
		View rootView = inflater.inflate(R.layout.entity_detail_fragment, container, false);
		// initViews needs viewHandlers and preparedInventory, so it must run after both are set
		// above.
		initViews(rootView);
		setHasOptionsMenu(true);
		return rootView;
	}
	
	/**
	 * The synthesis screen never shows the footer. Otherwise the footer is hidden for a completed
	 * inventory or one with conflicts.
	 */
	@Override
	public void updateFooter() {
		if (isSynthesisScreen) {
			footer.setVisibility(View.GONE);
		} else {
			footer.setVisibility("completed".equals(preparedInventory.status) || hasConflicts() ? View.GONE : View.VISIBLE);
			updateFooterButtons();
		}
	}
	
	/**
	 * The right button means Refuse for unassigned or assigned, and Complete for started or
	 * paused. After a refusal, a tablet refreshes in place and selects the first visible element,
	 * while a phone closes the activity.
	 */
	@Override
	protected void onRightActionButton() {
        String status = preparedInventory.status;
        if ("unassigned".equals(status) || "assigned".equals(status)) {//"Refuse"
			PreparedInventoryStateController.refusePreparedInventory(getPreparedInventoryActivity().dbWritable, preparedInventory, getActivity());

			if(isTablet(activity)) {
				updateViews(entityId);
				TabBehavior tabBehavior = TabBehavior.create().refreshCountsAndCache().selectFirstVisibleElement();
				refreshTabs(tabBehavior);
			}
			else {
				activity.finish();
			}
        }
		else if ("started".equals(status) || "paused".equals(status)) {//"Complete"
			completePreparedInventory();
		}
	}
	
	/**
	 * Asks for confirmation; the answer comes back through onPositiveButtonClicked or
	 * onNegativeButtonClicked via the target-fragment request code.
	 */
	public void completePreparedInventory() {
		CarlTouchSimpleDialogFragment.createBuilder(activity, getActivity().getFragmentManager())
		.setTargetFragment(this, REQUEST_CODE_COMPLETE_PREPARED_INVENTORY)
		.setMessage(Prefs.label(R.string.stock_preparedinventory_complete_confirm))
		.setPositiveButtonText(Prefs.label(R.string.trueWord))
		.setNegativeButtonText(Prefs.label(R.string.falseWord))
		.show();
	}
	
	 /**
	  * Falls back to the plain activity when no prepared-inventory activity is available. Views
	  * are refreshed only when that activity exists and finishMe returns false. Both answers clear
	  * the prevent-switch flag.
	  */
	 @Override
	public void onPositiveButtonClicked(int requestCode) {
		 if(requestCode == REQUEST_CODE_COMPLETE_PREPARED_INVENTORY) {
			AbstractEntityActivity piActivity = getPreparedInventoryActivity();
			if(piActivity == null) {
				piActivity = activity;
			}
			PreparedInventoryStateController.completePreparedInventory(piActivity.dbWritable, preparedInventory, piActivity);
			if(getPreparedInventoryActivity() != null && !finishMe()) {
				updateViews(entityId);
			}
			piActivity.setPreventSwitchToPreparedInventoryLines(false);
		 }
	}

	/**
	 * Clears the prevent-switch flag for any request code, since a refusal needs nothing else
	 * undone.
	 */
	@Override
	public void onNegativeButtonClicked(int requestCode) {
		AbstractEntityActivity piActivity = getPreparedInventoryActivity();
		if(piActivity == null) {
			piActivity = activity;
		}
		piActivity.setPreventSwitchToPreparedInventoryLines(false);
	}
	
	/**
	 * The left button means Take (unassigned, refused), Start (assigned, paused) or Pause
	 * (started). Each branch changes the state first and then refreshes the views and the tab
	 * selection.
	 */
	@Override
	protected void onLeftActionButton() {
        String status = preparedInventory.status;
        if("unassigned".equals(status)) {//"Take"
			takePreparedInventory();
			updateViews(entityId);
			TabBehavior tabBehavior = TabBehavior.create().refreshCountsAndCache().selectElement(entityId, false);
			refreshTabs(tabBehavior);			
		}
		else if("assigned".equals(status)) {//"Start"
			PreparedInventoryStateController.startPreparedInventory(getPreparedInventoryActivity().dbWritable, preparedInventory, getActivity());
			// Starting an assigned inventory also moves to its lines screen before the refresh.
			switchToPreparedInventoryLines(preparedInventory.id);
			updateViews(entityId);
			TabBehavior tabBehavior = TabBehavior.create().refreshCountsAndCache().selectElement(entityId, false);
			refreshTabs(tabBehavior);
		}
		else if("started".equals(status)) {//"Pause"
			// With pause reasons enabled, the user picks a description, which is mapped back to
			// its value-list code.
			if(Prefs.preparedInventoryPauseReason()) {
				final List<String> reasons = ValueListDAO.getDescriptionList(activity.dbReadable, PI_PAUSE_REASON_VALUELIST_ID);
				List<ListDialogFragment.LabelRef> reasonList = new ArrayList<ListDialogFragment.LabelRef>(reasons.size());
				for (String string : reasons) {
					reasonList.add(new ListDialogFragment.LabelRef(string));
				}
				PopupUtils.displayPopupWithList(getFragmentManager(), reasonList, new IListDialogListener() {
					@Override
					public void onListItemSelected(View view, String label, int pos, int refId, String titleLabel) {
						// Checks the picked position against the description list before using it.
						if(reasons!=null && pos<reasons.size() && reasons.get(pos) != null) {
							ValueList reason = ValueListDAO.getValueCode(activity.dbReadable, PI_PAUSE_REASON_VALUELIST_ID, reasons.get(pos));
							// The pause is applied only when the reason has a non-blank code;
							// otherwise the selection does nothing.
							if(reason != null && reason.code != null && !reason.code.trim().isEmpty()) {
								PreparedInventoryStateController.pausePreparedInventory(getPreparedInventoryActivity().dbWritable, preparedInventory, getActivity(), reason.code, false);
								updateViews(entityId);
								TabBehavior tabBehavior = TabBehavior.create().refreshCountsAndCache().selectElement(entityId, false);
								refreshTabs(tabBehavior);
							}
						}
					}
				});
				// Refreshes straight after showing the popup; the listener refreshes again once a
				// reason has been applied.
				updateViews(entityId);
				TabBehavior tabBehavior = TabBehavior.create().refreshCountsAndCache().selectElement(entityId, false);
				refreshTabs(tabBehavior);
			}
			else {
				PreparedInventoryStateController.pausePreparedInventory(getPreparedInventoryActivity().dbWritable, preparedInventory, getActivity(), null, false);
				updateViews(entityId);
				TabBehavior tabBehavior = TabBehavior.create().refreshCountsAndCache().selectElement(entityId, false);
				refreshTabs(tabBehavior);
			}
		}
		else if("paused".equals(status)) {//"Start"
			PreparedInventoryStateController.startPreparedInventory(getPreparedInventoryActivity().dbWritable, preparedInventory, getActivity());
			updateViews(entityId);
			TabBehavior tabBehavior = TabBehavior.create().refreshCountsAndCache().selectElement(entityId, false);
			refreshTabs(tabBehavior);
		} else if ("refused".equals(status)) {
            takePreparedInventory();
            updateViews(entityId);
            TabBehavior tabBehavior = TabBehavior.create().refreshCountsAndCache().selectElement(entityId, false);
            // Taking a refused inventory moves to the in-progress tab instead of just refreshing
            // the current tabs.
            switchToTab("tab_in_progress", tabBehavior);
        }
		
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}
	@Override
	public void updateViews(String id) {
		// Does nothing while the hosting activity is finishing.
		if(getActivity().isFinishing()) {
			return;
		}
		super.updateViews(id);		
		if (preparedInventory != null) {
			// Marks the inventory as read the first time it is shown unread.
			if(!preparedInventory.read) {
				markAsRead();
			}
			activity.invalidateOptionsMenu();
			initListeners();
			
			ViewHandler blocHandler = null;
			
			// Refreshes each row tagged with a ViewHandler. Hidden handlers are collapsed. Shown
			// ones are redrawn and their context values are gathered by attribute into contextMap,
			// which is created on first need.
			for (int i = 0; i < detailTable.getChildCount() ; i++) {
				View v = detailTable.getChildAt(i);
				Object tag = v.getTag();
				if(tag instanceof ViewHandler) {
					ViewHandler vh = (ViewHandler) tag;
					if(!vh.displayed) {
						v.setVisibility(View.GONE);
					}
					else {
						v.setVisibility(View.VISIBLE);
						vh.updateViewFromEntity(preparedInventory);
						String contextValue = vh.getContextValue(preparedInventory);
						if(contextValue != null) {
							if(contextMap == null) {
								contextMap = new HashMap<String, String>();
							}	
							contextMap.put(vh.customDetail.attribute, contextValue);
						}
						// blocHandler tracks the most recent shown block, so an editable row below
						// it also marks that block editable and redraws it.
						if(vh.customDetail.isABlock()) {
							blocHandler = vh;
						}
						if(vh.editable && blocHandler!= null) {
							blocHandler.editable = true;
							blocHandler.updateViewFromEntity(preparedInventory);
						}
					}
				}
			}	
			updateConflicts();
			if("started".equals(preparedInventory.status) || "paused".equals(preparedInventory.status)) { // the "close" button is displayed only if at least one of the prepared inventory lines has a collected stock
				SearchResultDAO.SearchParameters searchParams = new SearchResultDAO.SearchParameters(null);
				searchParams.setPreparedInventoryId(id);
				// An empty batch list leaves allCollectedStocksAreNull true, so the close button
				// stays hidden.
				List<SearchBatchResult> batches = BatchDAO.findDetailBatchesForPreparedInventoryLine(activity.dbReadable, searchParams, null);
				boolean allCollectedStocksAreNull = true;
				for (SearchBatchResult batch : batches) {
					if(batch.collectedStockQuantity != null) {
						allCollectedStocksAreNull = false;
						break;
					}
				}
				noCompletedAction = allCollectedStocksAreNull;
			}		
			// Runs after noCompletedAction is set, so the close button reflects the current
			// batches.
			updateActionButtons();	
			hideFirstBlockSeparator();
			// No entity actions for a completed or refused inventory, or one with conflicts.
			noActionOnEntity = "completed".equals(preparedInventory.status) || "refused".equals(preparedInventory.status) || hasConflicts();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		SyncService.removeListener(listener);
	}
	
	/**
	 * Refreshes before subscribing to sync events; onPause removes the same listener.
	 */
	@Override
	public void onResume() {
		super.onResume();
		updateViews(entityId);
		if(preparedInventory != null) {
			initListeners();		
			SyncService.addListener(listener);
		}
	}

	/**
	 * Editable unless completed, refused or unassigned, but conflicts always make it editable.
	 * Example: unassigned with a conflict returns true.
	 */
	@Override
	public boolean isEntityEditable() {
        String status = preparedInventory.status;
		boolean completed = "completed".equals(status) || "refused".equals(status);
		boolean closedServerPreparedInventory = "unassigned".equals(status);
		return (!completed && !closedServerPreparedInventory) || hasConflicts();
	}
	
	/**
	 * Lines are editable only for assigned, started or paused, and only without conflicts.
	 */
	@Override
	public boolean isEntityListEditable() {
        String status = preparedInventory.status;
        return ("paused".equals(status) || "assigned".equals(status) || "started".equals(status)) && !hasConflicts();
	}
	
	@Override
	public void markAsRead() {
		PreparedInventoryStateController.markPreparedInventoryAsRead(activity.dbWritable, preparedInventory);		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean isEditLayout() {
		return false;
	}

	/**
	 * Records the attached document as an action carrying the entity type set in onCreateView.
	 */
	@Override
	protected void sendActionAddEntityDocument(Document doc) {
		new ActionAddEntityDocument(preparedInventory, doc, entityType).record(activity.dbWritable);
	}
}
