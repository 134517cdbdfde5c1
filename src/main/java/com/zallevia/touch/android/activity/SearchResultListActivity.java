/*
 * Hosts a SearchResultListFragment built from the launching intent's extras and hands a successful
 * entity search result back to its own caller. The fragment is added under FRAGMENT_TAG on the
 * first creation only.
 */
package com.zallevia.touch.android.activity;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;

import com.zallevia.touch.android.R;

public class SearchResultListActivity extends CarlActivity{
	
	public static final String SCAN_ACTIVITY = "com.google.zxing.client.android.SCAN";
	public static final String SCAN_RESULT = "SCAN_RESULT";
	
	public static final int SEARCH_ENTITY = 1;
	public static final int SEARCH_PROCESS_ENTITY = 101;
	
	public final static String EXTRA_NAME_BATCH_LOCATION_ID = "batchLocationId";
	public final static String EXTRA_NAME_CONSUMPTION_IN_EDIT_ID = "consumptionInEditId";
	public final static String EXTRA_NAME_BATCH_MATERIAL_ID = "batchMaterialId";
	public final static String EXTRA_NAME_BATCH_ITEM_ID = "batchItemId";
	public final static String EXTRA_NAME_BATCH_NUM = "batchNum";
	public final static String EXTRA_NAME_BATCH_WAREHOUSE_ID = "batchWarehouseId";
	public final static String EXTRA_NAME_BATCH_STOCK_QUANTITY = "batchStockQuantity";
	public final static String EXTRA_NAME_COMMENT = "comment";
	
	public static final String FRAGMENT_TAG = "fragment_SearchResultListActivity";
	public static final int SCAN_REQUEST_CODE = 42;
	public SearchResultListActivity(){
		super();
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent i = getIntent();

		Bundle extras = i.getExtras();

		// Without extras neither a layout nor a fragment is set.
		if (extras != null) {
			setContentView(R.layout.entity_detail_fragment_container);

			// On recreation the fragment manager restores the tagged fragment itself, so adding
			// one here would stack a second copy.
			if (savedInstanceState == null) {
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				SearchResultListFragment fr = new SearchResultListFragment();
				fr.setArguments(extras);

				ft.replace(R.id.fragment_container, fr,FRAGMENT_TAG);
				ft.commit();
			}
		}		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK for SEARCH_ENTITY is passed on, with the same code and data, and the list
		// closes; any other result keeps it open.
		if (requestCode == SEARCH_ENTITY) {
			if (resultCode == RESULT_OK) {
				setResult(resultCode, data);
				finish();
			}
		}
	}
	
	  
}
