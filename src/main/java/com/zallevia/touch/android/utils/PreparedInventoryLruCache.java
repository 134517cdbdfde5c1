/*
 * Turns prepared-inventory rows from a SQLite cursor into list items for the cached entity list.
 * updateParameters builds two queries from the same filter, sort and assignment arguments: one for
 * all columns and one for ids only. It then empties the cache. predetermineColumnIndexes resolves
 * the column positions once, on the first cursor it sees. getEntityItem reads each row through
 * those positions, so it depends on them having been resolved first; until then every index field
 * is 0. Per row, it also queries the database for the inventory's warehouses and a custom field
 * label.
 */
package com.zallevia.touch.android.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.util.SparseArray;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.activity.AbstractEntityListFragment;
import com.zallevia.touch.android.activity.PreparedInventoryListFragment;
import com.zallevia.touch.android.dao.CustomDetailDAO;
import com.zallevia.touch.android.dao.PreparedInventoryDAO;
import com.zallevia.touch.android.utils.database.DBUtils;
import com.zallevia.touch.domain.CustomDetail;
import com.zallevia.touch.domain.Warehouse;
import com.zallevia.touch.dto.EntityType;
import com.zallevia.touch.dto.PreparedInventoryDTOField;

import java.util.List;
import java.util.Set;

public class PreparedInventoryLruCache extends EntityLruCache {
	
	/**
	 * Column positions in the query cursor, set once by predetermineColumnIndexes and reused for
	 * every row read by getEntityItem.
	 */
	private int   idIndex;
	private int   codeIndex;
	private int   descriptionIndex;
	private int   expectedExecutionDateIndex;
	private int   stateIndex;
	private int   readIndex;
    private int   conflictCountIndex;
    private int   nbQuantifiedLinesIndex;
    private int   totalInventoryLinesIndex;
    CustomDetail xtraTxt01;
    int   xtraTxt01Index;

    /**
     * Assignment filter inputs kept from construction and handed to both queries on every
     * updateParameters call.
     */
    private String assignedToId = null;
    private String[] applyRuleAssignedToOnStates = null;

    public PreparedInventoryLruCache(final SQLiteDatabase db, final Context context, final String[] columns, final Set<String> states, final int horizon,
                                     final String assignedToId, final String[] applyRuleAssignedToOnStates) {
		super(db, context, columns, states, horizon);
		this.assignedToId = assignedToId;
		this.applyRuleAssignedToOnStates = applyRuleAssignedToOnStates;
	}
	
	@Override
	protected int getIdIndex() {
		return idIndex;
	}

	@Override
	protected String getIdColumnName() {
		return "id";
	}

	@Override
	protected void predetermineColumnIndexes(final Cursor cursor) {
		// The columnsDetermined guard means the first cursor's layout is assumed for all later
		// cursors; both queries ask for the same columns, so the positions stay valid.
		if (!columnsDetermined) {
			this.idIndex                     = cursor.getColumnIndex(getIdColumnName());
			this.codeIndex                   = cursor.getColumnIndex("code");
			this.descriptionIndex            = cursor.getColumnIndex("description");
			this.expectedExecutionDateIndex  = cursor.getColumnIndex("expExecutionDate");
			this.stateIndex                  = cursor.getColumnIndex("status");
			this.readIndex                   = cursor.getColumnIndex("read");
            this.conflictCountIndex          = cursor.getColumnIndex("_conflictCount");
            this.nbQuantifiedLinesIndex      = cursor.getColumnIndex("nbQuantifiedLines");
            this.totalInventoryLinesIndex    = cursor.getColumnIndex("totalInventoryLines");
            this.xtraTxt01Index              = cursor.getColumnIndex("xtraTxt01");
            // Looked up once here, whereas getEntityItem repeats the same lookup for each row to
            // fill the label.
            this.xtraTxt01                   = CustomDetailDAO.getCustom(db, PreparedInventoryDTOField.xtraTxt01.name(), EntityType.PREPAREDINVENTORY);

            columnsDetermined = true;
		}
	}
	
	@Override
	public void updateParameters(final int itemsCount, final Location currentLocation, final boolean isSortByProximity, final String filterKeyword,
			final String filterEqptCode, final String filterEqptType, final String primarySortAttribute, final boolean primarySortOrderDesc,
			final String secondarySortAttribute, final boolean secondarySortOrderDesc, final boolean sortConflictsFirst, final int selectedSortIndex) {
		super.updateParameters(itemsCount, currentLocation, isSortByProximity, filterKeyword,
                filterEqptCode, filterEqptType, primarySortAttribute, primarySortOrderDesc,
				secondarySortAttribute, secondarySortOrderDesc, sortConflictsFirst, selectedSortIndex);
		
		this.sqlStatement = PreparedInventoryDAO.findPreparedInventoryFiltered(
                db, columns, states, horizon, filterKeyword, primarySortAttribute,
				primarySortOrderDesc, secondarySortAttribute, secondarySortOrderDesc, sortConflictsFirst,
                assignedToId, applyRuleAssignedToOnStates);
		// Built with the same filter, sort and assignment arguments as the full query, but asking
		// only for the id column, so its ids come back in the same order as the full rows.
		this.sqlIdsStatement = PreparedInventoryDAO.findPreparedInventoryFiltered(db, new String[] {getIdColumnName()},
                states, horizon, filterKeyword, primarySortAttribute, primarySortOrderDesc, secondarySortAttribute,
                secondarySortOrderDesc, sortConflictsFirst, assignedToId, applyRuleAssignedToOnStates);
		// The queries have just changed, so items cached under the previous filter or sort are
		// dropped rather than shown again.
		clearCache();
	}
	
	@Override
	protected AbstractEntityListFragment.EntityItem getEntityItem(final Cursor cursor) {
		final PreparedInventoryListFragment.PreparedInventoryItem item = new PreparedInventoryListFragment.PreparedInventoryItem();
		item.id            = cursor.getString(idIndex);		
		item.code          = cursor.getString(codeIndex);
		item.description   = cursor.getString(descriptionIndex);
		// A missing description is shown as a localized placeholder, so the list never displays
		// null.
		if (item.description == null) {
			item.description = Prefs.label(R.string.unknown_description);
		}
		final Long expectedExecutionDate = DBUtils.getLong(cursor, expectedExecutionDateIndex);
		// A null stored timestamp leaves the date null instead of formatting a value.
		item.expected_execution_date = expectedExecutionDate != null ? DateUtils.dateTime(expectedExecutionDate) : null;
		// One extra query per row; each warehouse found becomes a code/label pair, and its label
		// stays at its default when the description is null.
		List<Warehouse> multiWarehouseList = PreparedInventoryDAO.findMultiWarehouse(db, item.id);
		if (multiWarehouseList != null && !multiWarehouseList.isEmpty()) {
			for (Warehouse warehouse : multiWarehouseList) {
				PreparedInventoryListFragment.PreparedInventoryItem.CodeLabel cl = new PreparedInventoryListFragment.PreparedInventoryItem.CodeLabel();
				if(warehouse.description != null) {
					cl.label = warehouse.description;
				}
				cl.code = warehouse.code;
				item.warehouseList.add(cl);
			}
		}
		final int conflictCount = cursor.getInt(conflictCountIndex);		
        item.status       = cursor.getString(stateIndex);
        // The icon level depends on the status and on whether conflicts exist; for example, a
        // conflict count of 3 passes true and 0 passes false.
        item.state        = PictoUtils.iconLevelFromPreparedInventoryState(item.status, conflictCount > 0);
        item.read         = DBUtils.getBoolean(cursor, readIndex);
        item.nbQuantifiedLines = cursor.getInt(nbQuantifiedLinesIndex);
        item.totalInventoryLines = cursor.getInt(totalInventoryLinesIndex);
        // Only the custom field's description is used, as the caption; when no custom detail is
        // defined, the label is left unset.
        final CustomDetail preparedInvXtraTxt01 = CustomDetailDAO.getCustom(db, PreparedInventoryDTOField.xtraTxt01.name(), EntityType.PREPAREDINVENTORY);
        if(preparedInvXtraTxt01 != null){
        	item.label_xtra_txt_01 = preparedInvXtraTxt01.description; 
        }
        item.xtra_txt_01 = cursor.getString(xtraTxt01Index);
		
		return item;
	}

    @Override
    public SparseArray<String> getSurroundingIds(final Integer middlePosition, final String middleId, final boolean checkCache) {
        // The caller's checkCache flag is ignored, and the cache is always consulted.
        return super.getSurroundingIds(middlePosition, middleId, true);
    }
}
