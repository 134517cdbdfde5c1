/*
 * Shows stock search results in a SearchResultListFragment, switching to a popup window when
 * TabletUtils decides it is needed. onCreate picks the action bar icon from the usageType extra,
 * and the title from searchResultDescription. It then installs the fragment with all extras as its
 * arguments. The list closes on Up, or when a wizard returns OK or cancelled.
 */
package com.zallevia.touch.android.activity;

import android.app.ActionBar;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;

import com.zallevia.touch.android.R;
import com.zallevia.touch.android.utils.TabletUtils;

public class SearchStockResultListActivity extends CarlActivity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Applied before the content view is set, and applied again on configuration changes.
		TabletUtils.setActivityAsPopupIfNeeded(this);
		Intent i = getIntent();
		Bundle extras = i.getExtras();
		if (extras != null) {
			setContentView(R.layout.entity_detail_fragment_container);
			ActionBar actionBar = getActionBar();
			SearchResultListFragment.UsageType usageType = (SearchResultListFragment.UsageType) extras.getSerializable("usageType");
			// Any usage type other than STOCK_ISSUE, including a missing one, gets the stock-in
			// icon; calling equals on the constant avoids calling it on a null value.
			actionBar.setIcon(SearchResultListFragment.UsageType.STOCK_ISSUE.equals(usageType) ? R.drawable.ic_stock_mvt_out : R.drawable.ic_stock_mvt_in);
			
			actionBar.setDisplayShowTitleEnabled(true);
		    actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		    
		    actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			
			String title = extras.getString("searchResultDescription");
			actionBar.setTitle(title);
			
			FragmentManager fragmentManager = getFragmentManager();
			FragmentTransaction ft = fragmentManager.beginTransaction();
			SearchResultListFragment fr = new SearchResultListFragment();
			fr.setArguments(extras);
			// There is no savedInstanceState check here, so after recreation a new fragment
			// replaces the restored one.
			ft.replace(R.id.fragment_container, fr);
			ft.commit();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		TabletUtils.updateWindowPopupIfNeeded(this, newConfig);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		switch (requestCode) {
		// Closes the list when this request returns RESULT_OK or RESULT_WIZARD_CANCELED. Other
		// codes keep it open.
		case AbstractWizardActivity.REQUEST_WIZARD_CODE:
			if(resultCode == RESULT_OK || resultCode == AbstractWizardActivity.RESULT_WIZARD_CANCELED)
				finish();
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
        final int id = item.getItemId();
        switch (id) {
            // Up simply closes this screen instead of navigating to a parent activity.
            case android.R.id.home:
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
