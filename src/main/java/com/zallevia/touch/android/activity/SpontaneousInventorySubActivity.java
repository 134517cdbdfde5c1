/*
 * Generic picker host that shows whatever fragment the className extra names, loading the class by
 * reflection. All intent extras, such as fromAddLocation, go to that fragment as its arguments.
 * The fragment reports back through addItem or addLocation, each of which returns the pick under
 * its own result code and extra key, then closes.
 */
package com.zallevia.touch.android.activity;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.utils.Log;
import com.zallevia.touch.android.utils.TabletUtils;
import com.zallevia.touch.android.utils.adapter.SearchBatchResultItem;
import com.zallevia.touch.android.utils.adapter.SearchResultItem;

public class SpontaneousInventorySubActivity extends CarlActivity {

	/**
	 * Request code for callers to start this activity with; RESULT_ITEM and RESULT_LOCATION tell
	 * them which kind of pick came back.
	 */
	public static final int REQUEST_CODE = 63854253;
	public static final int RESULT_ITEM = 7210;
	public static final int RESULT_LOCATION = 3509;
	public static final String EXTRA_CLASS_NAME = "className";
	public static final String PARAMETER_NEW_ITEM = "newItem";
	public static final String PARAMETER_NEW_LOCATION = "newLocation";
	
	@Override
	protected void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		TabletUtils.setActivityAsPopupIfNeeded(this);
		setContentView(R.layout.entity_detail_fragment_container);
		
		final ActionBar actionBar = getActionBar();
		actionBar.setIcon(R.drawable.ic_stock_inventory_spontaneous);
		actionBar.setDisplayShowTitleEnabled(true);
	    actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
	    actionBar.setDisplayHomeAsUpEnabled(true);
	    actionBar.setHomeButtonEnabled(true);
	    	    
	    final String title = Prefs.label(R.string.stock_inventory_spontaneous);
	    actionBar.setTitle(title);
	    
	    // The className extra is required, because the intent must carry extras and a loadable
	    // class name.
	    final String className = getIntent().getExtras().getString(EXTRA_CLASS_NAME);

		try {
			@SuppressWarnings("unchecked")
			Class<Fragment> clazz = (Class<Fragment>) getClassLoader().loadClass(className);
			// newInstance needs an accessible no-argument constructor. Each reflection failure is
			// logged and rethrown as a RuntimeException, so a bad class name stops the activity
			// instead of showing an empty screen.
			Fragment f = clazz.newInstance();
			f.setArguments(getIntent().getExtras());
			FragmentManager fm = getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(R.id.fragment_container, f);
			ft.commit();
		} catch (ClassNotFoundException e) {
			Log.e("CARLTouch", e.getMessage(), e);
			throw new RuntimeException(e);
		} catch (InstantiationException e) {
			Log.e("CARLTouch", e.getMessage(), e);
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			Log.e("CARLTouch", e.getMessage(), e);
			throw new RuntimeException(e);
		}
	}
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		TabletUtils.updateWindowPopupIfNeeded(this, newConfig);
	}
	
	public void addItem(SearchResultItem pItem) {
		Intent data = new Intent();
		// The picked item travels under PARAMETER_NEW_ITEM with RESULT_ITEM, separate from
		// location picks.
		data.putExtra(PARAMETER_NEW_ITEM, pItem);
		setResult(RESULT_ITEM, data);
		finish();
	}
	
	public void addLocation(SearchBatchResultItem pItem) {
		Intent data = new Intent();
		// The picked location travels under PARAMETER_NEW_LOCATION with RESULT_LOCATION.
		data.putExtra(PARAMETER_NEW_LOCATION, pItem);
		setResult(RESULT_LOCATION, data);
		finish();
	}
	
}
