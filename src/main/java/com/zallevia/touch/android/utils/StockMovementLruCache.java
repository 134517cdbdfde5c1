/*
 * Turns stock-movement rows into list items for the cached entity list. It passes serverKnown to
 * both filtered queries, which are rebuilt, and the cache cleared, on every updateParameters call.
 * getEntityItem relies on column positions resolved once by predetermineColumnIndexes. It resolves
 * each referenced id (movement type, warehouse, locations, material, item) through its own DAO
 * lookup. Each is rendered as "description (code)" or just "(code)" when the description is empty.
 * Quantity is formatted with the item's decimal count and unit when the item is known.
 */
package com.zallevia.touch.android.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import com.zallevia.touch.android.activity.AbstractEntityListFragment;
import com.zallevia.touch.android.activity.StockMovementListFragment;
import com.zallevia.touch.android.dao.BatchDAO;
import com.zallevia.touch.android.dao.ItemDAO;
import com.zallevia.touch.android.dao.LocationDAO;
import com.zallevia.touch.android.dao.MaterialDAO;
import com.zallevia.touch.android.dao.MovementTypeDAO;
import com.zallevia.touch.android.dao.StockMovementDAO;
import com.zallevia.touch.android.dao.WarehouseDAO;
import com.zallevia.touch.android.utils.database.DBUtils;
import com.zallevia.touch.domain.MovementType;
import com.zallevia.touch.domain.MovementTypeCategory;
import com.zallevia.touch.dto.ItemDTO;
import com.zallevia.touch.dto.LocationDTO;
import com.zallevia.touch.dto.MaterialDTO;
import com.zallevia.touch.dto.WarehouseDTO;

import java.util.Set;

public class StockMovementLruCache extends EntityLruCache {
	
	int idIndex;	
    int movementTypeIndex;
    int warhouseIndex;
    int locationIndex;
    int quantityIndex;
    int unitIndex;
    int batchIdIndex;
    int batchNumIndex;
	int movementDateIndex;
    int itemIndex;
    int peremptionIndex;
    int materialMovedIndex;
    int locationOriginIndex;
    /**
     * Stored once at construction and passed to both queries, so it cannot change for the life of
     * the cache.
     */
    private final boolean serverKnown;

	public StockMovementLruCache(final SQLiteDatabase db, final Context context, final String[] columns, final Set<String> states, final boolean serverKnow) {
		// The horizon is fixed at 0 here; the movement queries below never use it.
		super(db, context, columns, states, 0);
        serverKnown = serverKnow;
	}
	
	@Override
	public void updateParameters(final int itemsCount, final Location currentLocation, final boolean isSortByProximity, final String filterKeyword,
			final String filterEqptCode, final String filterEqptType, final String primarySortAttribute, final boolean primarySortOrderDesc,
			final String secondarySortAttribute, final boolean secondarySortOrderDesc, final boolean sortConflictsFirst, final int selectedSortIndex) {
		super.updateParameters(itemsCount, currentLocation, isSortByProximity, filterKeyword, 
				filterEqptCode, filterEqptType, primarySortAttribute, primarySortOrderDesc, 
				secondarySortAttribute, secondarySortOrderDesc, sortConflictsFirst, selectedSortIndex);

		this.sqlStatement = StockMovementDAO.findStockMovementFiltered(db, columns, filterKeyword, primarySortAttribute, 
				primarySortOrderDesc, secondarySortAttribute, secondarySortOrderDesc, sortConflictsFirst, serverKnown);
		// Same filter and sort as the full query, restricted to the id column, so ids come back in
		// the same order as the full rows.
		this.sqlIdsStatement = StockMovementDAO.findStockMovementFiltered(db, new String[] {getIdColumnName()},
				filterKeyword, primarySortAttribute, primarySortOrderDesc, secondarySortAttribute, secondarySortOrderDesc, sortConflictsFirst, serverKnown);
		clearCache();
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
	protected AbstractEntityListFragment.EntityItem getEntityItem(final Cursor cursor) {
		final StockMovementListFragment.StockMovementItem stockItem = new StockMovementListFragment.StockMovementItem();

        // If the cursor cannot be read (invalid position or column), the row yields null instead
        // of an item.
        try {
            stockItem.id = cursor.getString(idIndex);
		} catch (IllegalStateException ise) {
			return null;
		} catch (IndexOutOfBoundsException iobe) {
			return null;
		}

        final MovementType mt = MovementTypeDAO.getMovementType(db, cursor.getString(movementTypeIndex));
        // The lookup above runs even for a null id; the type fields are set only when the column
        // is non-null and a movement type was found.
        if (!cursor.isNull(movementTypeIndex) && mt != null) {
            stockItem.movementTypeCategory = MovementTypeCategory.getFromCategoryName(mt.category);
            stockItem.movementTypeCode = mt.code;
            stockItem.movementTypeDescription = mt.description;
        }

		final Long movding = DBUtils.getLong(cursor, movementDateIndex);
		stockItem.movementDate  = movding != null ? DateUtils.dateTime(movding) : null;

        BatchDAO.getBatchComplete(db, cursor.getString(batchIdIndex));
        // The batch number shown comes straight from the batch_num column.
        stockItem.batchNum = DBUtils.getString(cursor, batchNumIndex);

        // Decides below whether an origin location is resolved; only location-change movements get
        // a second location.
        final boolean isLocationChange = MovementTypeCategory.isFromCategory(mt, MovementTypeCategory.LOCATIONCHANGE);

		final WarehouseDTO wh = WarehouseDAO.getWarehouse(db, cursor.getString(warhouseIndex));
        if (wh != null) {
            if (wh.description != null && !wh.description.isEmpty()) {
                // For example, description "Main store" and code "WH1" give "Main store (WH1)",
                // and an empty description gives "(WH1)"; an unknown warehouse leaves the field
                // untouched.
                stockItem.warehouse = wh.description + " ";
            } else {
                stockItem.warehouse = "";
            }
            stockItem.warehouse += "(" + wh.code + ")";
        }

		final LocationDTO l = LocationDAO.getLocation(db, cursor.getString(locationIndex));
        // Reset to an empty string first, so an unknown location shows as "" rather than keeping
        // any earlier value.
        stockItem.location = "";
        if (l != null) {
            if (l.description != null && !l.description.isEmpty()) {
                stockItem.location = l.description + " ";
            }
            stockItem.location += "(" + l.code + ")";
        }

        if(isLocationChange) {
            final LocationDTO l2 = LocationDAO.getLocation(db, cursor.getString(locationOriginIndex));
            if (l2 != null) {
                if (l2.description != null && !l2.description.isEmpty()) {
                    stockItem.location2 = l2.description + " ";
                } else {
                    stockItem.location2 = "";
                }

                stockItem.location2 += "(" + l2.code + ")";

            }
        }

		final String materialId = cursor.getString(materialMovedIndex);
		// The material lookup is skipped entirely when the row has no material id.
		if (materialId != null) {
            final MaterialDTO m = MaterialDAO.getMaterialByIdTouch(db, materialId);
            if (m != null) {
                if (m.description != null && !m.description.isEmpty()) {
                    stockItem.material = m.description + " ";
                } else {
                    stockItem.material = "";
                }
                stockItem.material += "(" + m.code + ")";
            }
		}

		final String articleTouchId = cursor.getString(itemIndex);
		// The id is looked up first as a local touch id, then as a server id, so either kind of
		// stored reference resolves.
		ItemDTO article = ItemDAO.getItemByIdTouch(db, articleTouchId);
		if (article == null) {
			article = ItemDAO.getItemById(db, articleTouchId);
		}
		if (!cursor.isNull(itemIndex) && article != null) {
            if (article.description != null && !article.description.isEmpty()) {
                stockItem.article = article.description + " ";
            } else {
                stockItem.article = "";
            }
            stockItem.article += "(" + article.code + ")";
		}


        final double qty = cursor.getDouble(quantityIndex);

        // With a known item, the item's decimals control formatting: for example, 2.5 with 2
        // decimals gives "2.50". Without an item, Double.toString gives "2.5".
        stockItem.quantity = article != null ? StockUtils.getQuantity(qty, article.decimal) : Double.toString(qty);
        String unit;
        // The item's unit takes precedence, and the row's own unit column is the fallback. A
        // non-empty unit is appended after a space, as in "2.50 kg".
        if (article != null) {
            unit = article.unit;
        } else {
            unit = DBUtils.getString(cursor, unitIndex);
        }
        if (unit != null && !unit.isEmpty()) {
            stockItem.quantity += " " + unit;
        }

		return stockItem;
	}

	@Override
	protected void predetermineColumnIndexes(final Cursor cursor) {
		// Resolved only on the first cursor; later cursors are assumed to have the same column
		// layout.
		if (!columnsDetermined) {
			this.idIndex           = cursor.getColumnIndex("id");
            this.movementTypeIndex = cursor.getColumnIndex("movementType_id");
            this.warhouseIndex     = cursor.getColumnIndex("warehouseId");
            this.locationIndex     = cursor.getColumnIndex("location_id");
            this.quantityIndex     = cursor.getColumnIndex("movementQty");
            this.unitIndex         = cursor.getColumnIndex("unit");
            this.batchIdIndex      = cursor.getColumnIndex("batch_id");
            this.batchNumIndex     = cursor.getColumnIndex("batch_num");
            this.materialMovedIndex = cursor.getColumnIndex("materialMoved_id");
            this.itemIndex         = cursor.getColumnIndex("item_id");
            this.peremptionIndex   = cursor.getColumnIndex("peremption");
            this.movementDateIndex = cursor.getColumnIndex("movementDate");
            this.locationOriginIndex = cursor.getColumnIndex("locationOrigin_id");
			columnsDetermined = true;
		}		
	}

}
