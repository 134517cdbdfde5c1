/*
 * Fills a caller's Bundle with search parameters for stock entry screens. The constructor wraps
 * the bundle in an EntryBundleBuilder, and each populate method writes searchType, sometimes
 * provenance or searchTypeOther, and a searchContext map keyed by StockHeaderSearchContext values.
 * Every call changes the same Bundle, so later calls overwrite keys set by earlier ones.
 */
package com.zallevia.touch.android.activity.helper;

import android.os.Bundle;

import com.zallevia.touch.android.activity.SearchResultListFragment;
import com.zallevia.touch.android.service.StockHeaderSearchContext;
import com.zallevia.touch.dto.SearchType;

import java.util.HashMap;

public class StockEntryHelper extends AbstractStockHelper {

	public StockEntryHelper(Bundle bundle) {
		bundleBuilder = new EntryBundleBuilder(bundle);
	}

	/**
	 * Inner, not static, so creating one outside StockEntryHelper needs an enclosing
	 * StockEntryHelper instance.
	 */
	public final class EntryBundleBuilder extends AbstractStockBundleBuilder {
		
		public EntryBundleBuilder(Bundle bundle) {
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
			  // Null codes are left out rather than stored, so with itemCode null an empty map is
			  // still put under searchContext and replaces any earlier one.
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
			// Alternative search types kept beside the main CONSUMPTION type, in the order
			// RESERVATION then ITEM.
			getBundle().putStringArray("searchTypeOther", 
				new String[] {SearchType.RESERVATION.value, SearchType.ITEM.value});

			// Drops the LOCAL server type that fillBundlesForItem puts on the same bundle, so a
			// bundle first filled for an item does not carry it into the task search.
			getBundle().remove("searchServerType");
		
			// For example taskCode "T1", materialCode null and itemCode "I9" give a map with only
			// the TASK and ITEM keys.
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
