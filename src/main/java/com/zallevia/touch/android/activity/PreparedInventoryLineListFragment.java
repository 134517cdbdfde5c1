/*
 * Shows the lines of one prepared inventory and, while it is started or paused, a footer with
 * three actions: pause or start, close, and transfer to another user. onCreateView loads the
 * inventory by the id the host activity holds, sets up the footer and title, and checks for
 * conflicts. It then calls forceRefresh, which recomputes the footer and reruns the search. The
 * footer button fields are only assigned for started or paused inventories, and every later use of
 * them sits behind the same status check. Close and transfer both finish the activity, each with
 * its own result code.
 */
package com.zallevia.touch.android.activity;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.controller.PreparedInventoryStateController;
import com.zallevia.touch.android.dao.ActorDAO;
import com.zallevia.touch.android.dao.BatchDAO;
import com.zallevia.touch.android.dao.ConflictDAO;
import com.zallevia.touch.android.dao.PreparedInventoryDAO;
import com.zallevia.touch.android.dao.SearchResultDAO;
import com.zallevia.touch.android.dao.ValueListDAO;
import com.zallevia.touch.android.utils.IListDialogListener;
import com.zallevia.touch.android.utils.ListDialogFragment;
import com.zallevia.touch.android.utils.PictoUtils;
import com.zallevia.touch.android.utils.PopupUtils;
import com.zallevia.touch.android.utils.PreparedInventoryTansferDialogFragment;
import com.zallevia.touch.android.utils.TransferDialogFragment;
import com.zallevia.touch.android.utils.adapter.AbstractSearchResultListAdapter;
import com.zallevia.touch.android.utils.database.DataBaseHelper;
import com.zallevia.touch.domain.Actor;
import com.zallevia.touch.domain.Conflict;
import com.zallevia.touch.domain.PreparedInventory;
import com.zallevia.touch.domain.SearchBatchResult;
import com.zallevia.touch.domain.ValueList;
import com.zallevia.touch.domain.action.ActionReassignPreparedInventory;
import com.zallevia.touch.dto.EntityType;

import java.util.ArrayList;
import java.util.List;

public class PreparedInventoryLineListFragment extends SearchResultListFragment {

	/**
	 * Loaded once in onCreateView; its status string decides which footer, labels and icon are
	 * shown.
	 */
	protected PreparedInventory preparedInventory;
	protected ImageView origin_state_icon;
	protected TextView leftActionBtn;
	protected TextView rightActionBtn;
	protected TextView thirdActionBtn;
	protected TransferDialogFragment.TransferListener preparedInventoryTransferListener;
	/**
	 * True while no batch line of this inventory has a collected quantity; while true the close
	 * button is hidden.
	 */
	protected boolean noCompletedAction = true;
	protected SQLiteDatabase dbReadable;
	protected SQLiteDatabase dbWritable;
	/**
	 * Set once in onCreateView; passed to PictoUtils so the action bar icon reflects conflicts as
	 * well as status.
	 */
	private boolean hasConflicts;
	/**
	 * Value list id whose descriptions are offered as pause reasons.
	 */
	public static final String PI_PAUSE_REASON_VALUELIST_ID = "TOUCHINVPAUSEREASON";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Kept in fields so the click and dialog listeners can read and write without reopening
		// the database.
		this.dbReadable = DataBaseHelper.getReadableDatabase(getActivity());
		this.dbWritable = DataBaseHelper.getWritableDatabase(getActivity());
		final View view = super.onCreateView(inflater, container, savedInstanceState);

		// The id comes from the host activity, so getMyActivity's cast requires a
		// PreparedInventoryLineListActivity host.
		preparedInventory = PreparedInventoryDAO.getPreparedInventoryById(
				DataBaseHelper.getReadableDatabase(getActivity()), getMyActivity().getPreparedInventoryId());

		// For any other status the footer stays as inflated and the button fields stay null.
		if ("paused".equals(preparedInventory.status) || "started".equals(preparedInventory.status)) {
			view.findViewById(R.id.table_layout_footer).setVisibility(View.VISIBLE);
			view.findViewById(R.id.cancel_button).setVisibility(View.GONE);
			view.findViewById(R.id.save_button).setVisibility(View.GONE);
			view.findViewById(R.id.prepared_inventory_footer).setVisibility(View.VISIBLE);

			leftActionBtn = (TextView) view.findViewById(R.id.prepared_inventory_leftActionButton);
			// Initial icon only; setActionButtons replaces it with the icon matching the current
			// state.
			leftActionBtn.setCompoundDrawablesWithIntrinsicBounds(null, getActivity().getResources().getDrawable(
					R.drawable.ic_refuse), null, null);

			thirdActionBtn = (TextView) view.findViewById(R.id.prepared_inventory_thirdActionButton);

			rightActionBtn = (TextView) view.findViewById(R.id.prepared_inventory_rightActionButton);
			rightActionBtn.setCompoundDrawablesWithIntrinsicBounds(null, getActivity().getResources().getDrawable(
					R.drawable.ic_next), null, null);
			rightActionBtn.setText(Prefs.label(R.string.next));
		}

		String title;
		// With a description the title shows both, for example description "Shelf B" and code
		// "PI7" give "Shelf B (PI7)"; otherwise just the code.
		if (preparedInventory.description != null) {
			title = preparedInventory.description + " (" + preparedInventory.code + ")";
		} else {
			title = preparedInventory.code;
		}
		getActivity().getActionBar().setTitle(title);

		origin_state_icon = new ImageView(getActivity());
		// The state icon is only used on phones; updateOriginStateIcon skips tablets the same way.
		if (!isTablet(getActivity()))
			origin_state_icon.setImageResource(R.drawable.prepared_inventory_state_icon);


        List<Conflict> conflictList = ConflictDAO.findEntityConflicts(this.dbReadable, preparedInventory.id, EntityType.PREPAREDINVENTORY) ;
        // A null or empty conflict list both mean no conflicts.
        hasConflicts = conflictList != null && !conflictList.isEmpty();

		// Runs after hasConflicts is set, so the icon computed in the refresh already accounts for
		// conflicts.
		this.forceRefresh();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-applies the icon each resume, since the footer actions change the inventory status.
		updateOriginStateIcon();
	}

	@Override
	protected void onResumeSearchMore() {
		// nothing to do on resume
	}

	/**
	 * Force refresh of the fragment (recompute footer and reexecute the query)
	 */
	public void forceRefresh() {
		// Icon first, then footer state, then the list is emptied and the search reruns to reload
		// it.
		this.updateOriginStateIcon();
		this.forceRecomputeFooter();
        ((AbstractSearchResultListAdapter) this.getListAdapter()).removeAllItems();

		/* Reload data */
        this.search();
	}

    /**
     * Re-compute the footer information view and status
     */
    public void forceRecomputeFooter() {
        // Order matters: updateFooterButtons reads noCompletedAction, so it must be recomputed
        // first.
        this.updateNoCompletedAction();
        this.updateFooterButtons();
    }

	/**
	 * call it to update no completed action status
	 */
	protected void updateNoCompletedAction() {
		boolean mustUpdate = true;
		// The parameters carry only the inventory id, so every batch line of this inventory is
		// fetched.
		final SearchResultDAO.SearchParameters parameters = new SearchResultDAO.SearchParameters(null);
		parameters.setPreparedInventoryId(preparedInventory.id);
		final List<SearchBatchResult> results = BatchDAO.findDetailBatchesForPreparedInventoryLine(this.dbReadable, parameters, null);
		// Stops at the first line with a collected quantity; an empty result leaves mustUpdate
		// true, so the close button stays hidden.
		for (final SearchBatchResult currentBatch : results) {
			if (currentBatch.collectedStockQuantity != null) {
				mustUpdate = false;
				break;
			}
		}

		noCompletedAction = mustUpdate;
	}

	private void updateOriginStateIcon() {

		// Null check covers calls made before the inventory is loaded.
		if (!isTablet(getActivity()) && preparedInventory != null) {
			this.origin_state_icon.setImageLevel(PictoUtils.iconLevelFromPreparedInventoryState(
                    this.preparedInventory.status, this.hasConflicts));
			getActivity().getActionBar().setIcon(origin_state_icon.getDrawable());
		}
	}

	private boolean isTablet(Activity activity) {
		// A tablet is detected by the detail pane being present in the activity layout.
		return activity.findViewById(R.id.fragment_detail) != null;
	}

	protected PreparedInventoryLineListActivity getMyActivity() {
		return (PreparedInventoryLineListActivity) this.getActivity();
	}

	public PreparedInventory getPreparedInventory() {
		return preparedInventory;
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		// Built here and handed to the transfer dialog in onThirdActionButton.
		preparedInventoryTransferListener = new TransferDialogFragment.TransferListener() {

			@Override
			public void onTransferButtonClicked(String userId, String userName) {

				// The target user is found or created, then the inventory is reassigned by id with
				// assignedTo cleared and status set to "assigned"; it is saved, the reassignment
				// is recorded as an action, and the activity finishes.
				Actor actor = ActorDAO.findOrcreateActor(dbReadable, userName, userId);
				preparedInventory.assignedTo = null;
				preparedInventory.assignedToId = actor.id;
				preparedInventory.status = "assigned";

				PreparedInventoryDAO.insertOrReplacePreparedInventory(dbWritable, preparedInventory);
				new ActionReassignPreparedInventory(preparedInventory, userName).record(dbWritable);
				onTransferAction();
			}
		};

		// Same status check as in onCreateView, because the button fields are only assigned in
		// these two states.
		if ("started".equals(preparedInventory.status) || "paused".equals(preparedInventory.status)) {
			leftActionBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onLeftActionButton();
					// Relabels the footer after the status change made by the left button.
					updateFooterButtons();
				}
			});

			rightActionBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onRightActionButton();
				}
			});

			thirdActionBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onThirdActionButton();
				}
			});
		}
	}

	/**
	 * Handler for the action button on the left
	 * It manages the state change of the preparedInventory (start/pause)
	 */
	private void onLeftActionButton() {

		String preparedInventoryState = preparedInventory.status;
		// Started inventories are paused and paused ones started; any other status does nothing
		// here.
		if ("started".equals(preparedInventoryState)) {
			//display pause reason
			if (Prefs.preparedInventoryPauseReason()) {
				// Descriptions are shown in the popup; the selected one is mapped back to its code
				// when chosen.
				final List<String> reasons = ValueListDAO.getDescriptionList(dbReadable, PI_PAUSE_REASON_VALUELIST_ID);
				List<ListDialogFragment.LabelRef> reasonList = new ArrayList<ListDialogFragment.LabelRef>(reasons.size());
				for (String reason : reasons) {
					reasonList.add(new ListDialogFragment.LabelRef(reason));
				}

				PopupUtils.displayPopupWithList(this.getFragmentManager(), reasonList, new IListDialogListener() {

					@Override
					public void onListItemSelected(View view, String value, int position, int reference, String additionalField) {
						// The position is checked against the reasons list, and a missing or blank
						// code means no pause happens.
						if (reasons != null && position < reasons.size() && reasons.get(position) != null) {
							final ValueList vl = ValueListDAO.getValueCode(dbReadable, PI_PAUSE_REASON_VALUELIST_ID, reasons.get(position));
							if (vl != null && vl.code != null && !vl.code.trim().isEmpty()) {
								PreparedInventoryStateController.pausePreparedInventory(dbWritable, preparedInventory, getActivity(), vl.code, false);
								// With a chosen reason the activity finishes after pausing; the
								// pause without a reason leaves it open.
								getActivity().finish();
								updateOriginStateIcon();
							}
						}
					}
				});
			} else {
				PreparedInventoryStateController.pausePreparedInventory(dbWritable, preparedInventory, getActivity(), null, false);
			}
		} else if ("paused".equals(preparedInventoryState)) {
			PreparedInventoryStateController.startPreparedInventory(dbWritable, preparedInventory, getActivity());
		}
		// In the reason branch this runs as soon as the popup is shown, before any reason is
		// picked.
		this.updateOriginStateIcon();
		// The adapter is notified on the UI thread so the list redraws for the new status.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				getSearchResultAdapter().notifyDataSetChanged();
			}
		});
	}

	/**
	 * Handler for the action button on the right. It finishes the activity
	 * with the close result code.
	 */
	private void onRightActionButton() {
		// PREPARED_INVENTORY_LINES_RESULT_RIGHT_BUTTON means close. A transfer finishes with
		// PREPARED_INVENTORY_LINES_RESULT_TRANSFER_ACTION instead, so the caller can tell them
		// apart.
		getActivity().setResult(AbstractPreparedInventoryDetailFragment.PREPARED_INVENTORY_LINES_RESULT_RIGHT_BUTTON);
		getActivity().finish();

	}

	private void onThirdActionButton() {
		Activity activity = this.getActivity();

		// The dialog reports the chosen user back through preparedInventoryTransferListener.
		TransferDialogFragment dialogFragment = PreparedInventoryTansferDialogFragment.create(Prefs.label(R.string.stock_preparedinventory_transfer_title),
				this.preparedInventoryTransferListener, activity);
		dialogFragment.show(activity.getFragmentManager(), null);
	}

	/**
	 * Display footer buttons depends of preparedInventory state
	 */
	private void updateFooterButtons() {
		String preparedInventoryState = preparedInventory.status;
		if ("started".equals(preparedInventoryState)) {
			// The close label is used only once some line has a collected quantity; otherwise
			// btn_null, which has no icon, so the right button is hidden.
			setActionButtons(R.string.stock_preparedinventory_btn_pause, (!noCompletedAction) ? R.string.stock_preparedinventory_btn_close
					: R.string.stock_preparedinventory_btn_null);
		} else if ("paused".equals(preparedInventoryState)) {
			setActionButtons(R.string.stock_preparedinventory_btn_start, (!noCompletedAction) ? R.string.stock_preparedinventory_btn_close
					: R.string.stock_preparedinventory_btn_null);
		}
	}

	private void setActionButtons(int leftStringId, int rightStringId) {
		// An icon value of 0 means that label has no icon.
		final int iconButtonLeft = setActionIcon(leftStringId);
		final int iconButtonRight = setActionIcon(rightStringId);
		leftActionBtn.setText(Prefs.label(leftStringId));
		rightActionBtn.setText(Prefs.label(rightStringId));
		if (iconButtonLeft != 0)
			leftActionBtn.setCompoundDrawablesWithIntrinsicBounds(0, iconButtonLeft, 0, 0);

		if (iconButtonRight != 0)
			rightActionBtn.setCompoundDrawablesWithIntrinsicBounds(0, iconButtonRight, 0, 0);

		thirdActionBtn.setText(Prefs.label(R.string.stock_preparedinventory_btn_transfer));
		thirdActionBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_transfer, 0, 0);
		thirdActionBtn.setCompoundDrawablePadding(0);
		thirdActionBtn.setVisibility(View.VISIBLE);

		// Visibility follows the icon, so a right label without an icon, such as btn_null, hides
		// the button.
		rightActionBtn.setVisibility((iconButtonRight != 0) ? View.VISIBLE : View.GONE);
	}

	private int setActionIcon(int id) {
		// Maps start, close and pause labels to their icons; any other id, including btn_null,
		// gives 0.
		int res = 0;
		if (id == R.string.stock_preparedinventory_btn_start)
			res = R.drawable.ic_play;

		else if (id == R.string.stock_preparedinventory_btn_close)
			res = R.drawable.ic_stop;

		else if (id == R.string.stock_preparedinventory_btn_pause)
			res = R.drawable.ic_pause;

		return res;
	}

	private void onTransferAction() {
		// A distinct result code from the close button, so the caller can tell a transfer from a
		// close.
		getActivity().setResult(AbstractPreparedInventoryDetailFragment.PREPARED_INVENTORY_LINES_RESULT_TRANSFER_ACTION);
		getActivity().finish();
	}

    public boolean isHasConflicts() {
        return hasConflicts;
    }
}
