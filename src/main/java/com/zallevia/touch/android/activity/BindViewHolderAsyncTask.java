/*
 * Loads one list entry from the fragment's cache on a background thread and binds it to a view
 * holder on the UI thread. The holder and fragment are held only through weak references, so a
 * pending load keeps neither alive.
 */
package com.zallevia.touch.android.activity;

import android.os.AsyncTask;

import com.zallevia.touch.android.utils.EntityLruCache;

import java.lang.ref.WeakReference;

class BindViewHolderAsyncTask<T1 extends AbstractEntityListFragment.EntityItem, T2 extends AbstractEntityListFragment.EntityViewHolder>
        extends AsyncTask<Object, Void, T1> {
    private final WeakReference<T2> holderRef;
    private final int position;
    private final WeakReference<AbstractEntityListFragment> fragmentRef;

    BindViewHolderAsyncTask(T2 holder, int position, AbstractEntityListFragment fragment) {
        holderRef = new WeakReference<T2>(holder);
        this.position = position;
        this.fragmentRef = new WeakReference<AbstractEntityListFragment>(fragment);
    }

    @Override
    protected T1 doInBackground(Object... params) {
        T1 entityItem = null;
        AbstractEntityListFragment fragment = fragmentRef.get();
        if (fragment != null) {
            EntityLruCache cacheToUse = fragment.getCache();
            // Returns null when the fragment is already gone.
            entityItem = (T1) cacheToUse.getOrCreate(position);
        }
        return entityItem;
    }

    @Override
    protected void onPostExecute(T1 entityItem) {
        T2 holder = holderRef.get();
        AbstractEntityListFragment fragment = fragmentRef.get();
        // The holder's asyncTask must still be this task; if the holder was rebound to another
        // position meanwhile, the stale result is dropped.
        boolean shouldBeBound = holder != null && holder.asyncTask == this;
        boolean fragmentStillAlive = fragment != null && !fragment.isDetached();
        boolean entityItemRetrieved = entityItem != null;

        if (entityItemRetrieved && shouldBeBound && fragmentStillAlive) {
            fragment.getItemListAdapter().bindHolder(holder, entityItem, position);
        }
    }

}
