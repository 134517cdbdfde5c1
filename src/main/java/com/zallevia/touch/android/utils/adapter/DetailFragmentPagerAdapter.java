/*
 * Supplies one detail fragment per entity ID to a pager and builds each one through
 * DetailFragmentFactory. It remembers live pages by position, so callers can reach the fragment
 * currently shown, and forgets a page when the pager destroys it.
 */
package com.zallevia.touch.android.utils.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.zallevia.touch.android.activity.AbstractEntityDetailFragment;
import com.zallevia.touch.dto.EntityType;

public class DetailFragmentPagerAdapter extends FragmentStatePagerAdapter {
	String[] entityListIDs;
	EntityType entityType;
	/**
	 * Holds only pages the pager has created and not yet destroyed, keyed by their position.
	 */
	SparseArray<AbstractEntityDetailFragment> mPageReferenceMap = new SparseArray<AbstractEntityDetailFragment>();;

	public DetailFragmentPagerAdapter(FragmentManager fm, String[] entityListIDs, EntityType entityType) {
		super(fm);
		this.entityListIDs = entityListIDs;
		this.entityType = entityType;
	}

	@Override
	public Fragment getItem(int index) {
		// The position indexes entityListIDs directly, so the page count from getCount and the IDs
		// stay aligned.
		AbstractEntityDetailFragment fragment =  (AbstractEntityDetailFragment) DetailFragmentFactory.create(entityType, entityListIDs[index]);
		mPageReferenceMap.put(index, fragment);
		return fragment; 
	}
	
	/**
	 * Returns null for a position whose page is not currently instantiated.
	 */
	public AbstractEntityDetailFragment getFragment(int index) {
		return mPageReferenceMap.get(index);
	}

	@Override
	public int getCount() {
		return entityListIDs.length;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
		mPageReferenceMap.remove(position);
	}

}
