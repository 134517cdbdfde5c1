/*
 * Lists storage locations for a spontaneous inventory through a
 * SearchDetailStockageSimpleResultListAdapter, with the footer hidden. What happens on selection
 * depends on the fromAddLocation argument. When it is set, the location is returned through
 * SpontaneousInventorySubActivity.addLocation. Otherwise the list activity's selected locations
 * become that single location.
 */
package com.zallevia.touch.android.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zallevia.touch.android.R;
import com.zallevia.touch.android.utils.adapter.AbstractSearchResultListAdapter;
import com.zallevia.touch.android.utils.adapter.SearchBatchResultItem;
import com.zallevia.touch.android.utils.adapter.SearchDetailStockageSimpleResultListAdapter;
import com.zallevia.touch.android.utils.adapter.SearchResultItem;
import com.zallevia.touch.dto.SearchType;

import java.util.Collections;
import java.util.HashSet;

public class SpontaneousInventoryLocationListFragment extends SearchResultListFragment {

	private boolean fromAddLocation;
	
	@Override
	public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle pSavedInstanceState) {
		// Defaults to false when the argument is absent; it decides which host activity
		// handleSelectedResult casts to.
		fromAddLocation = getArguments().getBoolean("fromAddLocation", false);
		View v = super.onCreateView(pInflater, pContainer, pSavedInstanceState);
		String titreRegroupement = getArguments().getString("searchResultDescription");
		getActivity().getActionBar().setSubtitle(titreRegroupement);
		v.findViewById(R.id.table_layout_footer).setVisibility(View.GONE);
		return v;
	}

	@Override
	protected void entityCodeSelected(String pLabel) {
		// Tapping an entity code fills the search text with that label.
		updateSearchText(pLabel);
	}
	

	@Override
	protected void handleSelectedResult(SearchResultItem pItem) {
		SearchBatchResultItem sbr = (SearchBatchResultItem) pItem;
		// Each branch requires a matching host: SpontaneousInventorySubActivity when adding,
		// SpontaneousInventoryListActivity otherwise.
		if (fromAddLocation) {
			((SpontaneousInventorySubActivity) getActivity()).addLocation(sbr);
		} else {
			((SpontaneousInventoryListActivity) getActivity()).setSelectedLocations(new HashSet<>(Collections.singleton(sbr.getLocationId())));
		}
	}
	
	@Override
	protected AbstractSearchResultListAdapter getAdapter(final SearchType pSearchType, final String pTitreRegroupement,
			final SearchType pProvenance, final String pOffsetStockBatchId, final Double pOffsetStockQuantity) {
		return new SearchDetailStockageSimpleResultListAdapter(this, pTitreRegroupement);
	}
	
	@Override
	protected boolean selectResultIfOnlyOne(boolean pIsSearchOnCreate, boolean pIsSearchFromScan) {
		// A single result is picked automatically only when the search came from a scan.
		return pIsSearchFromScan;
	}

}
