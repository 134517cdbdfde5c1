/*
 * Maps a stock movement onto the SQLite table stockMovement and stores it through
 * StockMovementDAO. Constants give the column names, ALL_COLUMNS and the SQL to drop and create
 * the table; public fields hold the linked ids and codes beside the fields inherited from
 * StockMovementDTO. insert calls insertOrReplaceStockMovement, update first sets serverKnown to
 * true and then calls updateStockMovement, and delete passes idTouch with true to
 * deleteStockMovement.
 */
package com.zallevia.touch.domain;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zallevia.touch.android.dao.StockMovementDAO;
import com.zallevia.touch.dto.StockMovementDTO;

/**
 * Define object that represent a stock movement done by a task.
 * 
 */
public class StockMovement extends StockMovementDTO implements CARLObject {

	public static final String TABLE_NAME = "stockMovement";
	/** In database the id is named "id" */
	public static final String ID_TOUCH = "id";
	/**
	 * Column names mix snake case such as "actor_id" with camel case such as "warehouseId" and
	 * "inventoryId", and each must match CREATE_TABLE_SQL exactly.
	 */
	public static final String VERSION = "version";
	public static final String DESCRIPTION = "description";
	public static final String ACTOR_ID = "actor_id";
	public static final String BATCH_ID = "batch_id";
	public static final String BATCH_NUM = "batch_num";
	public static final String BOX_ID = "box_id";
	public static final String BOX_CODE = "box_code";
	public static final String COMMENTS = "comments";
	public static final String COSTCENTER_ID = "costCenter_id";
	public static final String COSTCENTER_CODE = "costCenter_code";
	public static final String COSTCENTER2_ID = "costCenter2_id";
	public static final String CREATED_BY = "createdBy";
	/**
	 * These flag-like columns, with externCost, fromBatch, transfert and deleteItemLocation, are
	 * declared TEXT in CREATE_TABLE_SQL, not INTEGER.
	 */
	public static final String DONT_CHECK_MOVEMENT_DATE = "dontCheckMovementDate";
	public static final String ENTRY_ID = "entry_id";
	public static final String EXTERN_COST = "externCost";
	public static final String FROM_BATCH = "fromBatch";
	public static final String INVENTORY_ID = "inventoryId";
	public static final String ITEM_ID = "item_id";
	public static final String LOCATION_ID = "location_id";
	public static final String MATERIAL_ID = "material_id";
	public static final String MATERIAL_CODE = "material_code";
	public static final String MATERIAL_MOVED_ID = "materialMoved_id";
	/**
	 * Dates and quantities are NUMBER columns, which SQLite gives NUMERIC affinity.
	 */
	public static final String MOVEMENT_DATE = "movementDate";
	public static final String MOVEMENT_QTY = "movementQty";
	public static final String MOVEMENT_TYPE_ID = "movementType_id";
	public static final String ORIGIN_MVT_ID = "originMvt_id";
	public static final String PEREMPTION = "peremption";
	public static final String STOCK_COST = "stockCost";
	public static final String TASK_ID = "task_id";
	public static final String TASK_CODE = "task_code";
	public static final String TRANSFERT = "transfert";
	public static final String UNIT = "unit";
	public static final String VALORISATION_DATE = "valorisation_date";
	public static final String WAREHOUSE_ID = "warehouseId";
	public static final String DELETE_ITEM_LOCATION = "deleteItemLocation";
	/** Permanent inventory quantity impacted after this stock movement **/
	public static final String PERMANENT_INVENTORY_QTY = "permanentInventoryQuantity";
	/** Expected quantity in stock after this stock movement **/
	public static final String EXPECTED_QUANTITY = "expectedQuantity";
	/** Origin location for this stock movement */
	public static final String LOCATION_ORIGIN_ID = "locationOrigin_id";

	// Field names of the dynamic attributes of CARL objects.
	public static final String NUMBER_IN_THE_BLOCK = "_numberInTheBlock";
	/**
	 * Not in ALL_COLUMNS or CREATE_TABLE_SQL, so none of these is a column of this table.
	 */
	public static final String PRIMARY_SORT_ATTRIBUTE = "_sortcol1";
	public static final String BLOCK_NAME = "_blockName";
	public static final String CONFLICT_COUNT = "_conflictCount";

	/**
	 * Same order as the columns in CREATE_TABLE_SQL; a new column needs a constant, an entry here
	 * and a change to the create statement.
	 */
	public static final String[] ALL_COLUMNS = { ID_TOUCH, VERSION, DESCRIPTION, ACTOR_ID, BATCH_ID, BATCH_NUM, BOX_ID, BOX_CODE, COMMENTS, COSTCENTER_ID, COSTCENTER_CODE, COSTCENTER2_ID, CREATED_BY, DONT_CHECK_MOVEMENT_DATE,
			ENTRY_ID, EXTERN_COST, FROM_BATCH, INVENTORY_ID, ITEM_ID, LOCATION_ID, MATERIAL_ID, MATERIAL_CODE, MATERIAL_MOVED_ID, MOVEMENT_DATE, MOVEMENT_QTY, MOVEMENT_TYPE_ID, ORIGIN_MVT_ID, PEREMPTION, STOCK_COST,
			TASK_ID, TASK_CODE, TRANSFERT, UNIT, VALORISATION_DATE, WAREHOUSE_ID, DELETE_ITEM_LOCATION, PERMANENT_INVENTORY_QTY, EXPECTED_QUANTITY, LOCATION_ORIGIN_ID };

	public static final String DROP_TABLE_SQL = "DROP TABLE IF EXISTS stockMovement";
	/**
	 * id is TEXT NOT NULL PRIMARY KEY, so a stored movement needs a non-null id and ids must be
	 * unique.
	 */
	public static final String CREATE_TABLE_SQL = "CREATE TABLE stockMovement (id TEXT NOT NULL PRIMARY KEY, version INTEGER, description TEXT, actor_id TEXT, batch_id TEXT, batch_num TEXT, box_id TEXT, box_code TEXT, comments TEXT, costCenter_id TEXT, costCenter_code TEXT, costCenter2_id TEXT, createdBy TEXT,dontCheckMovementDate TEXT, entry_id TEXT, externCost TEXT, fromBatch TEXT, inventoryId TEXT, item_id TEXT, location_id TEXT, material_id TEXT, material_code TEXT, materialMoved_id TEXT, movementDate NUMBER, movementQty NUMBER, movementType_id TEXT, originMvt_id TEXT, peremption NUMBER, stockCost NUMBER, task_id TEXT, task_code TEXT, transfert TEXT, unit TEXT, valorisation_date NUMBER, warehouseId TEXT, deleteItemLocation TEXT, permanentInventoryQuantity NUMBER, expectedQuantity NUMBER, locationOrigin_id TEXT)";

	/**
	 * Ids and codes of linked records kept as plain strings beside the inherited DTO fields.
	 */
	public String actorId;
	public String batchId;
	public String boxCode;
	public String boxId;
	public String costCenterCode;
	public String costCenterId;
	public String costcenter2Id;

	public String createdById;
	/**
	 * Holds the value for the "id" column; delete uses this field, not an inherited id, to pick
	 * the row.
	 */
	public String idTouch;
	public String itemId;
	public String locationId;
	public String materialCode;
	public String materialId;
	public String materialMovedId;
	public String movementTypeId;
	public String originMovementId;

	public String taskCode;
	public String taskId;
	public String warehouseId;

	/** Location origin for this Stock Movement */
	public String locationOriginId;
	/** Expected quantity in stock after this stock movement */
	public Double expectedQuantity;

	/**
	 * Not part of ALL_COLUMNS or the table; update sets it to true.
	 */
	public boolean serverKnown;

	@Override
	public void insert(SQLiteDatabase db, Context ctx) {
		StockMovementDAO.insertOrReplaceStockMovement(db, this);
	}

	@Override
	public void update(SQLiteDatabase db, Context ctx) {
		// Set before the DAO call so the object passed to updateStockMovement already carries
		// true.
		serverKnown = true;
		StockMovementDAO.updateStockMovement(db, this);
	}

	@Override
	public void delete(SQLiteDatabase db, Context ctx) {
		// The row is picked by idTouch, so a null idTouch matches no stored movement, since the id
		// column is NOT NULL.
		StockMovementDAO.deleteStockMovement(db, idTouch, true);
	}

}
