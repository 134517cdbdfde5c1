/*
 * Shows the details of a list of entities in a swipeable pager, one fragment per entity ID, opened
 * at the position the caller gives. The pager's listener refreshes the newly selected fragment and
 * warns when a swipe starts while sliding is blocked. The entity list, entity type, pager and
 * slide flag are inherited fields shared with AbstractEntityDetailActivity.
 */
package com.zallevia.touch.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.Toast;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.utils.adapter.DetailFragmentPagerAdapter;
import com.zallevia.touch.dto.EntityType;

public class VisuEntityDetailActivity extends AbstractEntityDetailActivity  {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();

		// Without an "entity" extra, no layout or pager is set up and only super.onCreate runs.
		if ((extras != null) && extras.containsKey("entity")) {	
			setContentView(R.layout.entity_detail_activity);

			entityListIDs = extras.getStringArray("entity_list");
			impossibleToSlide = extras.getBoolean("impossible_to_slide");

			// "entity" is the start position in the ID list, not an entity ID.
			int entityPos = extras.getInt("entity");
			entityType = EntityType.getEntityType(extras.getString("extraEntityType"));	

			//adapter used for fragment
			PagerAdapter fragmentPagerAdapter  = new DetailFragmentPagerAdapter(getFragmentManager(), entityListIDs, entityType);

			// Locate the ViewPager in entity_detail_activity.xml
			viewPager = (ViewPager) findViewById(R.id.pager);

			// Binds fragmentPagerAdapter to the viewPager
			viewPager.setAdapter(fragmentPagerAdapter);
			viewPager.setCurrentItem(entityPos);

			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int index) {
					DetailFragmentPagerAdapter adapter = (DetailFragmentPagerAdapter) viewPager.getAdapter();
					AbstractEntityDetailFragment fr = adapter.getFragment(index);
					fr.markAsRead();
					fr.setUserVisibleHint(true);
					fr.updateActionButtons();
					fr.updateHeader();
				}

				@Override
				public void onPageScrolled(int index, float arg1, int arg2) {
					DetailFragmentPagerAdapter adapter = (DetailFragmentPagerAdapter) viewPager.getAdapter();
					adapter.getFragment(index);	
				}

				@Override
				public void onPageScrollStateChanged(int state) {
					// While impossible_to_slide is set, the start of a drag shows a toast. The
					// pager itself is not stopped here.
					if (state == ViewPager.SCROLL_STATE_DRAGGING ){
						if (impossibleToSlide){
							Toast.makeText(VisuEntityDetailActivity.this, Prefs.label(R.string.msg_impossible_while_loading), Toast.LENGTH_SHORT).show();
						}
					}
				}

			}); 
			
		}
		super.onCreate(savedInstanceState);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On a menu key press, the current page's fragment is fetched from the adapter, and the
		// event then goes on to the base class.
		if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {
			int index = viewPager.getCurrentItem();
			DetailFragmentPagerAdapter adapter = (DetailFragmentPagerAdapter) viewPager.getAdapter();
			adapter.getFragment(index);	
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
