/*
 * Shows a LocationBox's details, with editability taken from the box's readOnly flag. onCreateView
 * reads the arguments, builds view handlers, indexes them by field, and loads the box or creates
 * one with fresh ids. It then runs initViews, which adds the rows, and updateViews, which fills
 * them, gathers context values and refreshes the buttons, conflicts and origin icon. Rows skipped
 * inside a synthesis block are mapped to that block's handler. The options menu offers
 * geolocation, a map view and task history, and added documents are recorded as actions in the
 * writable database. onResume and onPause pair the sync listener registration.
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
import com.zallevia.touch.android.dao.LocationBoxDAO;
import com.zallevia.touch.android.detail.ViewHandler;
import com.zallevia.touch.android.service.SyncService;
import com.zallevia.touch.android.utils.IDGeneration;
import com.zallevia.touch.android.utils.Intents;
import com.zallevia.touch.android.utils.NotificationUtils;
import com.zallevia.touch.domain.CustomDetail;
import com.zallevia.touch.domain.Document;
import com.zallevia.touch.domain.LocationBox;
import com.zallevia.touch.domain.action.ActionAddEntityDocument;
import com.zallevia.touch.dto.DTOField;
import com.zallevia.touch.dto.EntityType;
import com.zallevia.touch.dto.LocationBoxDTOField;
import com.zallevia.touch.dto.SearchType;

import java.util.HashMap;

public class VisuLocationBoxDetailFragment extends AbstractLocationBoxDetailFragment {

	@Override
	protected void onRightActionButton() {

	}

	@Override
	protected void onLeftActionButton() {

	}

	@Override
	protected void onThirdActionButton() {

	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		// Until a box is loaded, the menu keeps the state the superclass left.
		if (locationBox != null) {
			boolean isGeolocationDisplayed = isEntityEditable();
			MenuItem item = menu.findItem(R.id.geolocate);
			item.setVisible(isGeolocationDisplayed);

			// Null checks come first so null coordinates are never unboxed; the map entry is shown
			// only when both coordinates are non-zero.
			isGeolocationDisplayed = locationBox.latitude != null && locationBox.latitude != 0
					&& locationBox.longitude != null && locationBox.longitude != 0;

			item = menu.findItem(R.id.show_map);
			item.setVisible(isGeolocationDisplayed);
			item = menu.findItem(R.id.task_history);
			// Task history is always offered once a box is loaded.
			item.setVisible(true);
		}
	}

	@Override
	protected void updateFooterButtons() {

	}

	@Override
	public void updateViews(String locationBoxId) {
		super.updateViews(locationBoxId);

		// While locationBox is null, the whole refresh is skipped, including the menu and
		// listeners.
		if (locationBox != null) {
			activity.invalidateOptionsMenu();
			initListeners();

			// Tracks the most recent displayed block row. When any displayed row after it is
			// editable, that block is marked editable and redrawn. For a block H with rows r1
			// (read-only) and r2 (editable), H becomes editable when r2 is reached.
			ViewHandler previousViewHandler = null;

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

						itemHandler.updateViewFromEntity(locationBox);
						// Non-null values are stored by attribute in a map created on first use.
						// Entries are never removed here, so a value that later becomes null keeps
						// its old entry.
						String contextValue = itemHandler.getContextValue(locationBox);
						if (contextValue != null) {
							if (contextMap == null) {
								contextMap = new HashMap<String, String>();
							}
							contextMap.put(itemHandler.customDetail.attribute, contextValue);
						}

						if (itemHandler.customDetail.isABlock()) {
							previousViewHandler = itemHandler;
						}
						if (itemHandler.editable && previousViewHandler != null) {
							previousViewHandler.editable = true;
							previousViewHandler.updateViewFromEntity(locationBox);
						}

					}
				}
			}

			updateActionButtons();
			updateConflicts();
			updateOriginStateIcon();

			// Computed after updateConflicts, so it reflects the conflicts just refreshed.
			noActionOnEntity = hasConflicts();

			hideFirstBlockSeparator();

		}
	}

	@Override
	public void markAsRead() {
	}
	
	@Override
	public boolean isEditLayout() {
		return false;
	}

	@Override
	protected void initViews(View view) {
		super.initViews(view);

		boolean doNotAddViews = false;
		// Holds the displayed synthesis block currently being skipped through; each field skipped
		// under it is mapped to that block's handler in viewHandlersInSynthesisMap.
		ViewHandler currentSynthesisViewHandler = null;
		for (ViewHandler viewHandler : viewHandlers) {

			CustomDetail detail = viewHandler.customDetail;
			DTOField field = detail.getField();
			if (!isTablet(getActivity()) && (field == LocationBoxDTOField.description
					|| field == LocationBoxDTOField.code)) {
				// Phones drop the description and code fields before the block logic sees them.
				continue;
			}
			if (!isSynthesisScreen) {
				if (detail.isABlock() && !detail.isASynthesisBlock()
						&& detail.isDisplayed(locationBox)) {
					doNotAddViews = false;
				}
				else if (detail.isABlock() && detail.isASynthesisBlock()
						&& detail.isDisplayed(locationBox)) {
					doNotAddViews = true;
					currentSynthesisViewHandler = viewHandler;
				}
				else if (doNotAddViews) {
					viewHandlersInSynthesisMap.put(field, currentSynthesisViewHandler);
					continue;
				}
			}
			View createView = viewHandler.createView(locationBox, this);
			// Every handler reaching here is added, shown or not; updateViews later decides
			// visibility.
			detailTable.addView(createView);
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
		entityId = args.getString("extraEntityId");
		entityType = EntityType.getEntityType(args.getString("extraEntityType"));

		// A synthesis screen builds handlers only for the block at blockOrder.
		if (isSynthesisScreen) {
			blockOrder = args.getInt("extraBlockOrder");
			viewHandlers = TouchApplication.getInstance().createViewHandlers(
					Integer.valueOf(blockOrder), false, EntityType.LOCATION_BOX, null);
		}
		else {
			viewHandlers = TouchApplication.getInstance().createViewHandlers(EntityType.LOCATION_BOX);
		}

		// Handlers without a field are left out of viewHandlersMap.
		for (ViewHandler viewHandler : viewHandlers) {
			if (viewHandler.customDetail.getField() != null) {
				viewHandlersMap.put(viewHandler.customDetail.getField(), viewHandler);
			}
		}

		View view = inflater.inflate(R.layout.entity_detail_fragment, container, false);
		LocationBox completeLocationBox = LocationBoxDAO.getCompleteLocationBoxById(
				activity.dbReadable, entityId);
		if (completeLocationBox != null) {
			locationBox = completeLocationBox;
		}
		else {
			// A new box gets both idTouch and id from the generator, so geolocate's lookup by id
			// uses the generated id; entityId keeps the argument value.
			final LocationBox newLocationBox = new LocationBox();
			newLocationBox.idTouch = IDGeneration.getNextId();
			newLocationBox.id = IDGeneration.getNextId();
			locationBox = newLocationBox;
		}

		initViews(view);
		updateViews(entityId);

		setHasOptionsMenu(true);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		updateViews(entityId);
		initListeners();
		SyncService.addListener(listener);
	}

	@Override
	public void onPause() {
		super.onPause();
		SyncService.removeListener(listener);
	}

	@Override
	public void updateFooter() {
		footer.setVisibility(View.GONE);
	}

	@Override
	public boolean isEntityEditable() {
		// Non-read-only boxes also show the geolocate menu entry.
		return !locationBox.readOnly;
	}

	@Override
	public boolean isEntityListEditable() {
		return !locationBox.readOnly;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		boolean onOptionsItemSelected = true;

		if (menuItem.getItemId() == R.id.geolocate) {
			// Reloads the complete box by id from the writable database, so the location is taken
			// on the stored row.
			LocationBox currentLocationBox = LocationBoxDAO.getCompleteLocationBoxById(
					activity.dbWritable, locationBox.id);
			EntityDetailController.takeLocation(activity, currentLocationBox, activity.dbWritable);
		}
		else if (menuItem.getItemId() == R.id.show_map) {
			// For latitude 45.5 and longitude 4.8 this gives "geo:0,0?q=45.5,4.8"; if no app can
			// open it, an error message is shown.
			Uri mapUri = Uri.parse("geo:0,0?q=" + locationBox.latitude + ","
					+ locationBox.longitude);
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
			// When connected, opens a history search prefilled with the box's code and type name,
			// using request code 1; otherwise opens the local history screen for completed states.
			if (SyncService.getConnectionStatus() == SyncService.STATUS_CONNECTED) {

				HashMap<String, String> prefilledValues = new HashMap<String, String>();
				prefilledValues.put(LocationBoxDTOField.code.name(), locationBox.code);
				prefilledValues.put(LocationBoxDTOField.typeName.name(), locationBox.typeName);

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
						.putExtra("eqptCode", locationBox.code)
						.putExtra("eqptType", locationBox.typeName)
						.putExtra("states", "completed");
				startActivity(intent);
			}
		}
		else {
			// Items not handled above fall through to the superclass.
			onOptionsItemSelected = super.onOptionsItemSelected(menuItem);
		}
		return onOptionsItemSelected;
	}

	@Override
	protected void sendActionAddEntityDocument(Document doc) {
		// Records the document for this box and its entity type in the writable database.
		new ActionAddEntityDocument(locationBox, doc, entityType).record(activity.dbWritable);
	}
}
