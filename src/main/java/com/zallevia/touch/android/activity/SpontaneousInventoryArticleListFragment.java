/*
 * A search result list for spontaneous inventory that looks up scanned or typed item codes in the
 * local database and hands the chosen item to the hosting activity. It shows the search
 * description as the action bar subtitle. A single result is auto-selected only for scans.
 */
package com.zallevia.touch.android.activity;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zallevia.touch.android.dao.ItemDAO;
import com.zallevia.touch.android.utils.adapter.SearchResultItem;
import com.zallevia.touch.android.utils.database.DataBaseHelper;
import com.zallevia.touch.domain.Item;

public class SpontaneousInventoryArticleListFragment extends SearchResultListFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		if (getArguments() != null) {
			String title = getArguments().getString("searchResultDescription");
			// Set after super builds the view, from the same arguments the list uses.
			getActivity().getActionBar().setSubtitle(title);
		}
		return view;
	}

	@Override
	protected void entityCodeSelected(String entityCode) {
		SQLiteDatabase dataBase = DataBaseHelper.getReadableDatabase(getActivity());
		// An exact code match in the local item table becomes a result; with no match the code is
		// put into the search text instead.
		Item item = ItemDAO.getItemByCode(dataBase, entityCode);
		if (item != null) {
			SearchResultItem result = new SearchResultItem();
			result.setCode(item.code);
			result.setId(item.id);
			result.setDescription(item.description);
			handleSelectedResult(result);
		} else {
			updateSearchText(entityCode);
		}
	}

	@Override
	protected void handleSelectedResult(SearchResultItem result) {
		// The host must be one of these two activities: the sub activity receives the whole
		// result, and the list activity receives only its code.
		if (getActivity() instanceof SpontaneousInventorySubActivity) {
			((SpontaneousInventorySubActivity) getActivity()).addItem(result);
		} else {
			((SpontaneousInventoryListActivity)getActivity()).setSelectedItem(result.getCode());
		}	
	}

	@Override
	protected boolean selectResultIfOnlyOne(boolean searchOnCreation, boolean searchFromScan) {
		// A lone match is picked automatically only when the search came from a scan, never for
		// typed or initial searches.
		return searchFromScan;
	}
	
}
