/*
 * Builds the list of spontaneous inventory lines shown in SpontaneousInventoryListActivity, with
 * cancel and save buttons in a visible footer. The search context decides the source. An itemCode
 * loads the detailed batches of that item, and otherwise the set of locationIds loads the batches
 * for spontaneous inventory in those locations. Each batch becomes one line carrying the item,
 * location, warehouse, material, quantities and the current user's actor code. The lines go to a
 * SearchSpontaneousInventoryResultListAdapter, and save hands control back to the activity's
 * saveInventoryLines.
 */
package com.zallevia.touch.android.activity;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.dao.BatchDAO;
import com.zallevia.touch.android.dao.ItemDAO;
import com.zallevia.touch.android.dao.LocationDAO;
import com.zallevia.touch.android.dao.SearchResultDAO;
import com.zallevia.touch.android.dao.WarehouseDAO;
import com.zallevia.touch.android.utils.adapter.AbstractSearchResultListAdapter;
import com.zallevia.touch.android.utils.adapter.SearchSpontaneousInventoryLineResultItem;
import com.zallevia.touch.android.utils.adapter.SearchSpontaneousInventoryResultListAdapter;
import com.zallevia.touch.android.utils.database.DataBaseHelper;
import com.zallevia.touch.domain.Actor;
import com.zallevia.touch.domain.Item;
import com.zallevia.touch.domain.Location;
import com.zallevia.touch.domain.SearchBatchResult;
import com.zallevia.touch.domain.Warehouse;
import com.zallevia.touch.dto.SearchType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SpontaneousInventoryListFragment extends SearchResultListFragment {
	@Override
	public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle pSavedInstanceState) {
		View v = super.onCreateView(pInflater, pContainer, pSavedInstanceState);
		// The footer buttons are given to the base class, so initListeners can reach them through
		// getCancelButton and getSaveButton.
		setCancelButton((TextView) v.findViewById(R.id.cancel_button));
		setSaveButton((TextView) v.findViewById(R.id.save_button));
		v.findViewById(R.id.table_layout_footer).setVisibility(View.VISIBLE);
		// The subtitle comes from the searchResultDescription argument and replaces whatever
		// subtitle the activity had.
		String titreRegroupement = getArguments().getString("searchResultDescription");
		getActivity().getActionBar().setSubtitle(titreRegroupement);	
		return v;
	}
	
	@Override
	protected void initListeners() {
		super.initListeners();
		// The host must be a SpontaneousInventoryListActivity; the cancel listener comes from it
		// and save delegates to it.
		final SpontaneousInventoryListActivity spontaneousInventoryListActivity = (SpontaneousInventoryListActivity) getActivity();
		getCancelButton().setText(Prefs.label(R.string.cancel));
		getCancelButton().setOnClickListener(spontaneousInventoryListActivity.getCancelListener());
		getSaveButton().setText(Prefs.label(R.string.save));
		getSaveButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				spontaneousInventoryListActivity.saveInventoryLines();
			}
		});
	}
	
	/**
	 * Overridden with an empty body, so the base class's behaviour at this point is skipped for
	 * this list.
	 */
	@Override
	protected void onResumeSearchMore() {
	}

	@Override
	protected AbstractSearchResultListAdapter getAdapter(final SearchType pSearchType, final String pTitreRegroupement,
			final SearchType pProvenance, final String pOffsetStockBatchId, final Double pOffsetStockQuantity) {		
		SearchResultDAO.SearchParameters searchParameters = new SearchResultDAO.SearchParameters(null);
		Item item = null;
		Map<String, Boolean> locationsFound = new HashMap<>();
		SQLiteDatabase db = DataBaseHelper.getReadableDatabase(getActivity());
		List<SearchBatchResult> batchResults;
		// itemCode takes precedence: when it is present, any locationIds in the context are
		// ignored.
		if (getSearchContextMap().get("itemCode") != null) {
			searchParameters.setCodeItem((String) getSearchContextMap().get("itemCode"));
			item = ItemDAO.getItemByCode(db, searchParameters.getCodeItem());
			batchResults = BatchDAO.findDetailedBatches(db, searchParameters);
		}
		else {
			// Without itemCode, the context must hold a non-null Set of location ids, because the
			// loop below iterates it directly.
			searchParameters.setLocations((Set<String>) getSearchContextMap().get("locationIds"));
			for (String locationId : searchParameters.getLocations()) {
				locationsFound.put(locationId, false);
			}
			batchResults = BatchDAO.findDetailedBatchesForSpontaneousInventory(db, searchParameters);
		}
		// True in location mode, and also when an itemCode was given but no item was found for it;
		// the adapter receives this flag.
		boolean isActionAddItem = item == null;
		
		// Sized to the batch count, since each batch yields exactly one line.
		List<SearchSpontaneousInventoryLineResultItem> spontaneousInventoryLines = new ArrayList<>(batchResults.size());
		for (SearchBatchResult sbr : batchResults) {
			SearchSpontaneousInventoryLineResultItem line = new SearchSpontaneousInventoryLineResultItem();
			line.setBatchId(sbr.id);
			line.setItemCode(sbr.itemCode);
			line.setItemDesc(sbr.itemDescription);
			line.setItemDecimal(sbr.decimal);
			line.setItemRegistered(sbr.itemSerialized);
			line.setItemBatch(sbr.itemBatch);
			
			line.setPeremption(sbr.peremption);
			line.setBatchNum(sbr.batchNum);
			
			line.setLocationId(sbr.locationId);
			line.setLocationCode(sbr.locationCode);
			line.setLocationDesc(sbr.locationDesc);
	
			line.setWarehouseId(sbr.warehouseId);
			line.setWarehouseCode(sbr.warehouseCode);
			line.setWarehouseDesc(sbr.warehouseDesc); 
			
			line.setMaterialId(sbr.materialId);
			line.setMaterialCode(sbr.materialCode);
			line.setMaterialDesc(sbr.materialDesc);
			
			line.setComment(sbr.comment);
			
			line.setUnit(sbr.unit);
			// Expected quantity comes from stock and collected quantity from any count already
			// entered, so earlier counts reappear prefilled.
			line.setExpectedQuantity(sbr.stockQuantity);
			line.setCollectedQuantity(sbr.collectedStockQuantity);
	
			// Each line is stamped with the logged-in user's actor code from Prefs.
			Actor actor = Prefs.getUserActor(DataBaseHelper.getReadableDatabase(getActivity()));
			line.setActorCode(actor.code);
			spontaneousInventoryLines.add(line);
			
			// In item mode, each location that holds a batch of the item is marked as found.
			if (item != null) {
				locationsFound.put(line.getLocationId(), true);
			}
		}
		
		if (item != null) {
			item = ItemDAO.getCompleteItem(db, item.id);
			// il faudra aussi afficher la ligne vide (pas de lot) si l'emplacement ne fait pas partie des emplacements retournés par la liste ci-dessus
			for (Map.Entry<String, Boolean> entry : locationsFound.entrySet()) {
				if (!entry.getValue()) {
					Location location = LocationDAO.getLocation(db, entry.getKey());
					Warehouse warehouse = WarehouseDAO.getWarehouse(db, location.warehouseId);
					SearchSpontaneousInventoryLineResultItem line = new SearchSpontaneousInventoryLineResultItem();
					line.setBatchId(null);
					line.setItemCode(item.code);
					line.setItemDesc(item.description);
					line.setItemDecimal(item.decimal);
					line.setItemRegistered(item.registered);
					line.setItemBatch(item.batch);
					
					line.setPeremption(null);
					line.setBatchNum(null);
					
					line.setLocationId(location.id);
					line.setLocationCode(location.code);
					line.setLocationDesc(location.description);
			
					line.setWarehouseId(warehouse.id);
					line.setWarehouseCode(warehouse.code);
					line.setWarehouseDesc(warehouse.description);
					
					line.setMaterialId(null);
					line.setMaterialCode(null);
					line.setMaterialDesc(null);
					
					line.setComment(null);
					
					line.setUnit(item.unit);
					line.setExpectedQuantity(null);
					line.setCollectedQuantity(null);
			
					Actor actor = Prefs.getUserActor(DataBaseHelper.getReadableDatabase(getActivity()));
					line.setActorCode(actor.code);
					spontaneousInventoryLines.add(line);
				}
			}
		}
		
		// The adapter receives this fragment, the lines built above and the add-item flag.
		return new SearchSpontaneousInventoryResultListAdapter(this, spontaneousInventoryLines, isActionAddItem);
	}

}
