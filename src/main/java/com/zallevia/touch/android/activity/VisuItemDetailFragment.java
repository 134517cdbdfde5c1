/*
 * Shows an Item's details without editing. onCreateView reads the fragment arguments, builds view
 * handlers, loads the item (or makes a blank one), then runs initViews to add rows to detailTable
 * and updateViews to fill them and set their visibility. Editability checks return false, and the
 * action-button, footer-button and mark-as-read hooks do nothing, so the options menu is the only
 * way to act. The menu opens a map app or task history: a server search when connected, otherwise
 * a local history screen. onResume refreshes the views and registers the sync listener that
 * onPause removes.
 */
package com.zallevia.touch.android.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.TouchApplication;
import com.zallevia.touch.android.controller.EntityDetailController;
import com.zallevia.touch.android.dao.ItemDAO;
import com.zallevia.touch.android.detail.ViewHandler;
import com.zallevia.touch.android.service.SyncService;
import com.zallevia.touch.android.utils.IDGeneration;
import com.zallevia.touch.android.utils.Intents;
import com.zallevia.touch.android.utils.NotificationUtils;
import com.zallevia.touch.domain.CustomDetail;
import com.zallevia.touch.domain.Item;
import com.zallevia.touch.dto.DTOField;
import com.zallevia.touch.dto.EntityType;
import com.zallevia.touch.dto.ItemDTOField;
import com.zallevia.touch.dto.SearchType;

import java.util.HashMap;

public class VisuItemDetailFragment extends AbstractItemDetailFragment {

	@Override
	public void updateViews(String itemId) {
		super.updateViews(itemId);
		// Invalidating after super.updateViews makes onPrepareOptionsMenu recompute the menu from
		// the freshly loaded item.
		activity.invalidateOptionsMenu();
		initListeners();

		noActionOnEntity = hasConflicts();

		// Only children tagged with a ViewHandler are touched; any other child keeps its current
		// visibility.
		for (int i = 0; i < detailTable.getChildCount(); i++) {
			View itemRowView = detailTable.getChildAt(i);
			Object tag = itemRowView.getTag();
			if (tag instanceof ViewHandler) {
				ViewHandler itemHandler = (ViewHandler) tag;
				boolean displayed = itemHandler.displayed;
				if (!displayed) {
					itemRowView.setVisibility(View.GONE);
				}
				else {
					itemRowView.setVisibility(View.VISIBLE);

					// Only rows that are shown are refreshed from the item; hidden rows keep stale
					// values until shown again.
					itemHandler.updateViewFromEntity(item);
				}
			}
		}

		updateActionButtons();

		// Runs last, after every row's visibility has been set.
		hideFirstBlockSeparator();
	}

	@Override
	protected void onLeftActionButton() {

	}

	@Override
	protected void onRightActionButton() {

	}

	@Override
	protected void onThirdActionButton() {

	}

	@Override
	public void onPause() {
		super.onPause();
		SyncService.removeListener(listener);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads from entityId so changes made while paused appear; the listener added just below
		// is removed in onPause, keeping registration tied to the visible period.
		updateViews(entityId);
		initListeners();
		SyncService.addListener(listener);
	}

	@Override
	protected void updateFooterButtons() {
		// Do not display the buttons at the bottom of the screen.
	}

	@Override
	protected void initViews(View view) {
		super.initViews(view);

		// On the full screen, a displayed synthesis block adds its own row but skips the rows
		// after it until the next displayed non-synthesis block. For blocks A (normal), B
		// (synthesis) with rows b1 and b2, then C (normal) with c1, the added rows are A, B, C and
		// c1. A hidden block leaves the flag unchanged, so its rows follow the previous block's
		// state.
		boolean doNotAddViews = false;
		for (ViewHandler viewHandler : viewHandlers) {

			CustomDetail detail = viewHandler.customDetail;
			DTOField field = detail.getField();
			// Phones drop the description and code fields entirely, before the block logic sees
			// them.
			if (!isTablet(getActivity()) && (field == ItemDTOField.description
					|| field == ItemDTOField.code)) {
				continue;
			}
			if (!isSynthesisScreen) {
				if (detail.isABlock() && !detail.isASynthesisBlock() && detail.isDisplayed(item)) {
					doNotAddViews = false;
				}
				else if (detail.isABlock() && detail.isASynthesisBlock() && detail.isDisplayed(item)) {
					doNotAddViews = true;
				}
				else if (doNotAddViews) {
					continue;
				}
			}
			View createView = viewHandler.createView(item, this);
			// displayed is read after createView; rows not added here can never be shown by
			// updateViews.
			if (viewHandler.displayed) {
				detailTable.addView(createView);
			}
		}

		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View separatorView = inflater.inflate(R.layout.block_separator, null);
		// A single separator is appended after all rows.
		detailTable.addView(separatorView);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		isSynthesisScreen = args.getBoolean("extraIsSynthesis");
		// This local value is used only for the lookup; the entityId field changes only when an
		// item is found.
		String entityId = args.getString("extraEntityId");
		entityType = EntityType.getEntityType(args.getString("extraEntityType"));

		if (isSynthesisScreen) {
			blockOrder = args.getInt("extraBlockOrder");
			// A synthesis screen builds handlers only for the block at blockOrder.
			viewHandlers = TouchApplication.getInstance().createViewHandlers(Integer.valueOf(blockOrder),
					false, entityType, null);
		}
		else {
			viewHandlers = TouchApplication.getInstance().createViewHandlers(entityType);
		}
		View view = inflater.inflate(R.layout.entity_detail_fragment, container, false);
		Item completeItem = ItemDAO.getCompleteItem(activity.dbReadable, entityId);

		if (completeItem != null) {
			this.entityId = completeItem.id;
			item = completeItem;
		}
		else {
			// A blank item gets a new touch id, but entityId is left unchanged.
			final Item newItem = new Item();
			newItem.idTouch = IDGeneration.getNextId();
			item = newItem;
		}
		initViews(view);
		updateViews(this.entityId);
		setHasOptionsMenu(true);

		return view;
	}

	@Override
	public void updateFooter() {
		footer.setVisibility(View.GONE);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		// Always false here, so geolocate stays hidden.
		boolean isGeolocationDisplayed = isEntityEditable();
		MenuItem item = menu.findItem(R.id.geolocate);
		item.setVisible(isGeolocationDisplayed);

		// Null checks run before the comparisons so null coordinates are never unboxed. A latitude
		// of 45.5 with a longitude of 0 hides the map entry.
		isGeolocationDisplayed = this.item.latitude != null && this.item.latitude != 0 &&
				this.item.longitude != null && this.item.longitude != 0;

		item = menu.findItem(R.id.show_map);
		item.setVisible(isGeolocationDisplayed);

		boolean showTaskHistory = this.item.pattern;
		item = menu.findItem(R.id.task_history);
		item.setVisible(showTaskHistory);
	}

	@Override
	public boolean isEntityEditable() {
		return false;
	}

	@Override
	public boolean isEntityListEditable() {
		return false;
	}

	@Override
	public void markAsRead() {
	}
	
	@Override
	public boolean isEditLayout() {
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		// Returns true for the three items handled here; everything else goes to the superclass.
		boolean onOptionsItemSelected = true;

		if (menuItem.getItemId() == R.id.geolocate) {
			// Re-reads the stored item by idTouch from the writable database, so the location is
			// taken on the stored row.
			Item currentItem = ItemDAO.getItemByIdTouch(activity.dbWritable, item.idTouch);
			EntityDetailController.takeLocation(activity, currentItem, activity.dbWritable);
		}
		else if (menuItem.getItemId() == R.id.show_map) {
			// For latitude 45.5 and longitude 4.8 this gives "geo:0,0?q=45.5,4.8"; if no app can
			// open it, an error message is shown instead.
			Uri mapUri = Uri.parse("geo:0,0?q=" + item.latitude + "," + item.longitude);
			Intent intent = new Intent(Intent.ACTION_VIEW, mapUri);

			if (Intents.isIntentAvailable(activity, intent)) {
				startActivity(intent);
			}
			else {
				NotificationUtils
						.displayUserMessage(activity, Prefs.label(R.string.error_no_map_app));
			}
		}
		else if (menuItem.getItemId() == R.id.task_history) {
			// When connected, opens a history search prefilled with the item's code and type name,
			// using request code 1; otherwise opens the local history screen for completed states.
			if (SyncService.getConnectionStatus() == SyncService.STATUS_CONNECTED) {

				HashMap<String, String> prefilledValues = new HashMap<String, String>();
				prefilledValues.put(ItemDTOField.code.name(), item.code);
				prefilledValues.put(ItemDTOField.typeName.name(), item.typeName);

				Intent preProcessIntent = new Intent(activity, SearchResultListActivity.class);
				preProcessIntent.putExtra("searchType", SearchType.HISTO_TASK.value);
				preProcessIntent.putExtra("searchKeyword", "");
				preProcessIntent.putExtra("searchContext", prefilledValues);
				preProcessIntent.putExtra("searchAttributeName", (String) null);
				preProcessIntent.putExtra("manualCodeInput", false);

				startActivityForResult(preProcessIntent, 1);
			}
			else {
				Intent intent = new Intent(activity, HistoTaskEquipmentActivity.class)
						.putExtra("eqptCode", item.code)
						.putExtra("eqptType", item.typeName)
						.putExtra("states", "completed");
				startActivity(intent);
			}
		}
		else {
			onOptionsItemSelected = super.onOptionsItemSelected(menuItem);
		}
		return onOptionsItemSelected;
	}
}
