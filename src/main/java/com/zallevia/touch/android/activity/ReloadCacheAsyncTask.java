/*
 * Builds a fragment's LRU cache off the main thread. Afterwards it installs the cache, ends the
 * search state, refreshes the list without recounting or reloading the cache, and refreshes the
 * tabs, skipping all of this if the fragment is detached.
 */
package com.zallevia.touch.android.activity;

import android.os.AsyncTask;

import com.zallevia.touch.android.utils.EntityLruCache;

public class ReloadCacheAsyncTask extends AsyncTask<Void, Void, EntityLruCache> {

	private final TabBehavior tabBehavior;
	private final AbstractEntityListFragment fragment;


	public ReloadCacheAsyncTask (TabBehavior tabBehavior, AbstractEntityListFragment fragment) {
		this.tabBehavior = tabBehavior;
		this.fragment = fragment;
	}

	@Override
	protected EntityLruCache doInBackground(Void... params) {
		return fragment.createLruCache();
	}

	@Override
	protected void onPostExecute(EntityLruCache result) {
		super.onPostExecute(result);
		if (fragment != null && !fragment.isDetached()){
			fragment.searchFinished();
			fragment.setCache(result);
			tabBehavior.dontRefreshCountsAndCache().refreshListView();
			fragment.refreshTabs(tabBehavior);
		}
	}


}
