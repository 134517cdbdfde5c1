/*
 * Serves list rows from SQLite through an LruCache keyed by list position. Each missing entry is
 * built from a window of up to LIMIT rows read with LIMIT/OFFSET, and sqlStatement and
 * sqlIdsStatement must hold queries before lookups. Subclasses turn cursor rows into EntityItems
 * and set up column indexes. getOrCreate and getIfPresent set a flag that create reads during the
 * same get call, so only getOrCreate queries on a miss. clearCache drops cached items and the open
 * cursor.
 */
package com.zallevia.touch.android.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.util.LruCache;
import android.util.SparseArray;

import com.zallevia.touch.android.activity.AbstractEntityListFragment.EntityItem;
import com.zallevia.touch.android.activity.AbstractEntityListFragment.HeaderItem;

import java.util.Set;

public abstract class EntityLruCache extends LruCache<Integer, EntityItem> {
	
	/**
	 * Maximum cache size handed to LruCache, which counts one per entry unless sizeOf is
	 * overridden.
	 */
	private static final int CACHE_SIZE = 1000;
	private static final int LIMIT = 1000;
	private static final int SURROUNDING_IDS = 20;
	
	SQLiteDatabase db;
	
	protected String primarySortAttribute;
	protected boolean primarySortOrderDesc;
	protected String secondarySortAttribute;
	protected boolean secondarySortOrderDesc;
	protected Set<String> states;
	protected String filterKeyword;
	protected boolean onlyConflict;
	protected String[] columns;
	protected boolean columnsDetermined;
	
	Double latitude = null;
	Double longitude = null;
	Location currentLocation;
	
	private Cursor cursor;
		
	private int selectedSortIndex;

	private int itemsCount;
		
	private int offset;
		
	public int horizon;
	
	private boolean createIfNotPresent;
	
	String sqlStatement;
	
	String sqlIdsStatement;

	public SparseArray<HeaderItem> blockHeaders = new SparseArray<HeaderItem>();
	
	public int getSelectedSortIndex() {
		return selectedSortIndex;
	}
	
	public EntityLruCache(SQLiteDatabase db, Context context, String[] columns, Set<String> states, int horizon) {
		super(CACHE_SIZE);
		this.db = db;
		this.columns = columns;
		this.states = states;
		this.horizon = horizon;
	}
	
	public void updateParameters(int itemsCount, Location currentLocation,
			boolean isSortByProximity, String filterKeyword, String filterEqptCode, String filterEqptType, String primarySortAttribute, 
			boolean primarySortOrderDesc, String secondarySortAttribute, boolean secondarySortOrderDesc, boolean onlyConflict, int selectedSortIndex) {
		this.itemsCount = itemsCount;
		this.currentLocation = currentLocation;
		if (isSortByProximity) {
			// Requires a non-null currentLocation here. When proximity sorting is off, the
			// previous latitude and longitude are kept, not cleared.
			latitude = currentLocation.getLatitude();
			longitude = currentLocation.getLongitude();
		}
		this.filterKeyword = filterKeyword;
		this.primarySortAttribute = primarySortAttribute;
		this.primarySortOrderDesc = primarySortOrderDesc;
		this.secondarySortAttribute = secondarySortAttribute;
		this.secondarySortOrderDesc = secondarySortOrderDesc;
		this.onlyConflict = onlyConflict;
		this.selectedSortIndex = selectedSortIndex;
	}
	
	public void clearCache() {
		evictAll();
		if (cursor != null) {
			cursor.close();
			cursor = null;
		}
	}

	public SparseArray<String> getSurroundingIds(Integer position, String entityId, boolean isInitDataLoading) {
		
		SparseArray<String> surroundingIds = new SparseArray<String>();
		
		if (isInitDataLoading) {
			// Clamps position into 0..itemsCount: -3 maps to 0, and 120 with itemsCount 100 maps
			// to 100.
			surroundingIds.put(position>0?(position>=itemsCount?itemsCount:position):0, entityId);
		} else {

			// Reads only up to position+20 rows, then keeps rows from position-20 (not below 0) up
			// to the cursor count. For position 50 that is LIMIT 70 and keys 30 to 69, each mapped
			// to its id.
			Cursor cursor = db.rawQuery(sqlIdsStatement + " LIMIT " + (position+SURROUNDING_IDS), null);
			int startingPosition = Math.max(0, position-SURROUNDING_IDS);
			int endingPosition = Math.min(cursor.getCount(), position+SURROUNDING_IDS);
			int idIndex = cursor.getColumnIndex(getIdColumnName());
			for (int index = startingPosition; index <endingPosition ; index++) {
				cursor.moveToPosition(index);
				
				surroundingIds.put(index, cursor.getString(idIndex));
			}
			cursor.close();
		}
		return surroundingIds;
	}

	public EntityItem getIfPresent(Integer key) {
		createIfNotPresent = false;
		return get(key);
	}

	public EntityItem getOrCreate(Integer key) {
		createIfNotPresent = true;
		return get(key);
	}
	@Override
	public EntityItem create(Integer key) {
		EntityItem item = null;
		// On a miss from getIfPresent the flag is false, so null is returned and LruCache stores
		// nothing.
		if (createIfNotPresent) {
			// Requeries when no cursor is open or the key lies outside [offset, offset+LIMIT), and
			// the new window starts at the key. Example: key 1500 gives OFFSET 1500 and row 0, and
			// a later key 1499 requeries again.
			if (cursor==null || key<offset || key>=offset+LIMIT) {
				offset = key;
				if (cursor != null) {
					cursor.close();
				}
				String sql = sqlStatement + " LIMIT "+ LIMIT +" OFFSET " + offset;
				cursor = db.rawQuery(sql, null);
				
				// Lets the subclass resolve column indexes for the new cursor before getEntityItem
				// reads it.
				predetermineColumnIndexes(cursor);
			}
			cursor.moveToPosition(key-offset);
			item = getEntityItem(cursor);
		}
				
		return item;
	}
	
	protected abstract EntityItem getEntityItem(Cursor cursor);

	protected abstract String getIdColumnName();
	
	protected abstract void predetermineColumnIndexes(Cursor cursor);
	
	protected abstract int getIdIndex();
}
