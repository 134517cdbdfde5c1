/*
 * Fills a caller's Bundle with search parameters for stock issue screens, the same way the entry
 * helper does. The constructor wraps the bundle in an IssueBundleBuilder, whose methods each write
 * searchType, sometimes provenance or searchTypeOther, and a searchContext map. Because all calls
 * change one shared Bundle, the last call decides the value of each key.
 */
package com.zallevia.touch.android.activity.helper;

import android.os.Bundle;

import com.zallevia.touch.android.activity.SearchResultListFragment;
import com.zallevia.touch.android.service.StockHeaderSearchContext;
import com.zallevia.touch.dto.SearchType;

import java.util.HashMap;

public class StockIssueHelper extends AbstractStockHelper {
	
	public StockIssueHelper(Bundle bundle) {
		bundleBuilder = new IssueBundleBuilder(bundle);
	}

	/**
	 * Inner class, so an instance outside StockIssueHelper must be created through an enclosing
	 * StockIssueHelper.
	 */
	public final class IssueBundleBuilder extends AbstractStockBundleBuilder {
		
		public IssueBundleBuilder(Bundle bundle) {
			this.setBundle(bundle);
		}

		@Override
		public void fillBundlesForItem() {
			getBundle().putSerializable("searchServerType", SearchResultListFragment.SearchServerType.LOCAL);
			getBundle().putString("searchType", SearchType.ITEM.value);
		}

		@Override
		public void populateBundlesForLocation(String itemCode) {
			getBundle().putString("searchType", 
					SearchType.ITEM.value);
	  
			getBundle().putString("provenance", 
					SearchType.BOXSTOCK.value);
	  
			// Only a non-null itemCode is added; a null one still stores an empty map under
			// searchContext.
			HashMap<String, String> searchContextMap = new HashMap<String, String>();
			if (itemCode != null) {
				searchContextMap.put(StockHeaderSearchContext.ITEM.value, itemCode);
			}
			getBundle().putSerializable("searchContext", searchContextMap);
		}
		
		@Override
		public void populateBundlesForMaterial(String materialCode, String itemCode) {
			getBundle().putString("searchType", 
					SearchType.ITEM.value);
		  
			getBundle().putString("provenance", 
					SearchType.MATERIAL.value);
		  
			// Material and item codes go in independently, so either one can be missing from the
			// map.
			HashMap<String, String> searchContextMap = new HashMap<String, String>();
			if (materialCode != null) {
				searchContextMap.put(StockHeaderSearchContext.MATERIAL.value, materialCode);
			}
		  
			if (itemCode != null) {
				searchContextMap.put(StockHeaderSearchContext.ITEM.value, itemCode);
			}
			getBundle().putSerializable("searchContext", searchContextMap);
		}
		
		@Override
		public void populateBundlesForTask(String taskCode, String materialCode, String itemCode) {
			//Parameter for certain searchPanels
			getBundle().putString("searchType", SearchType.CONSUMPTION.value);
			// RESERVATION and ITEM are listed, in that order, as extra types beside CONSUMPTION.
			getBundle().putStringArray("searchTypeOther", 
					new String[] {SearchType.RESERVATION.value, SearchType.ITEM.value});

			// Removes the LOCAL server type that the item variant sets, so a task search on a
			// reused bundle does not keep it.
			getBundle().remove("searchServerType");
		
			// With all three codes null the map is empty but is still stored, replacing any
			// earlier searchContext.
			HashMap<String, String> searchContextMap = new HashMap<String, String>();
			if (taskCode != null) {
				searchContextMap.put(StockHeaderSearchContext.TASK.value, taskCode);
			}
		  
			if (materialCode != null) {
				searchContextMap.put(StockHeaderSearchContext.MATERIAL.value, materialCode);
			}
		  
			if (itemCode != null) {
				searchContextMap.put(StockHeaderSearchContext.ITEM.value, itemCode);
			}
		  
			getBundle().putSerializable("searchContext", searchContextMap);
		}
	}
}
