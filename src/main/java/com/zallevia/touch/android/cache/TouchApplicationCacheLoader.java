/*
 * Adapts TouchApplicationCacheEntry to CacheLoader: the constructor opens a readable database once
 * from the context, and each load hands that context and database to the entry's own load.
 */
package com.zallevia.touch.android.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zallevia.touch.android.utils.CacheLoader;
import com.zallevia.touch.android.utils.database.DataBaseHelper;

public class TouchApplicationCacheLoader implements CacheLoader<TouchApplicationCacheEntry, Object> {

	private Context context = null;
	private SQLiteDatabase database = null;

	public TouchApplicationCacheLoader(Context ctx) {
		this.context = ctx;
		this.database = DataBaseHelper.getReadableDatabase(context);
	}
	
	@Override
	public Object load(TouchApplicationCacheEntry entry) {
		return entry.load(context, database);
	}

}
