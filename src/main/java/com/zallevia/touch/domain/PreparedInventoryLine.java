/*
 * Maps a prepared inventory line onto the SQLite table preparedInventoryLine and stores it through
 * PreparedInventoryLineDAO. Next to the inherited DTO fields such as item, location and warehouse,
 * it holds plain string ids such as itemId, locationId and preparedInventoryId;
 * PreparedInventory.getLines sets preparedInventoryId when it converts lines. cloneFromDTO turns a
 * bare DTO into this type, and insert and update both call insertOrReplacePreparedInventoryLine
 * while delete removes by id.
 */
package com.zallevia.touch.domain;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zallevia.touch.android.dao.PreparedInventoryLineDAO;
import com.zallevia.touch.dto.PreparedInventoryLineDTO;

/**
 * Define a prepared inventory line object.
 * 
 */
public class PreparedInventoryLine extends PreparedInventoryLineDTO implements CARLObject {

	public static final String TABLE_NAME = "preparedInventoryLine";

	public static final String ID = "id";
	public static final String VERSION = "version";
	public static final String ACTOR_ID = "actorId";
	public static final String BATCH_NUM = "batchNum";
	public static final String COMMENT = "comment";
	/**
	 * Column names here drop the "Id" suffix the fields use: ITEM_ID is "item", LOCATION_ID
	 * "location", WAREHOUSE_ID "warehouse".
	 */
	public static final String ITEM_ID = "item";
	public static final String LOCATION_ID = "location";
	public static final String MATERIAL_MOVED_ID = "materialMoved";
	public static final String MOVEMENT_DATE = "movementDate";
	public static final String MOVEMENT_QUANTITY = "movementQuantity";
	public static final String UNIT = "unit";
	public static final String PEREMPTION = "peremption";
	public static final String WAREHOUSE_ID = "warehouse";
	public static final String PREPARED_INVENTORY_ID = "preparedInventory";
	public static final String INVENTORY_ID = "inventory";
	public static final String CREATED_ON_TOUCH = "createdOnTouch";

	/**
	 * Same order as the columns in CREATE_TABLE_SQL; keep the two in step when adding a column.
	 */
	public static final String[] ALL_COLUMNS = { ID, VERSION, ACTOR_ID, BATCH_NUM, COMMENT, ITEM_ID, LOCATION_ID, MATERIAL_MOVED_ID, MOVEMENT_DATE, MOVEMENT_QUANTITY, UNIT, PEREMPTION, WAREHOUSE_ID, PREPARED_INVENTORY_ID,
			INVENTORY_ID, CREATED_ON_TOUCH };

	public static final String DROP_TABLE_SQL = "DROP TABLE IF EXISTS preparedInventoryLine";
	public static final String CREATE_TABLE_SQL = "CREATE TABLE preparedInventoryLine (id TEXT NOT NULL PRIMARY KEY, version INTEGER, actorId TEXT, batchNum TEXT, comment TEXT, item TEXT, location TEXT, materialMoved TEXT, movementDate INTEGER, movementQuantity NUMBER, unit TEXT, peremption INTEGER, warehouse TEXT, preparedInventory TEXT, inventory TEXT, createdOnTouch INTEGER)";

	/**
	 * Set by PreparedInventory.getLines from the owning inventory's id.
	 */
	public String preparedInventoryId;
	public String actorId;
	public String itemId;
	public String locationId;
	public String materialMovedId;
	public String inventoryId;
	public String warehouseId;
	/**
	 * Stored in the INTEGER column createdOnTouch; cloneFromDTO leaves it false.
	 */
	public boolean createdOnTouch;

	@Override
	public void insert(SQLiteDatabase db, Context ctx) {
		PreparedInventoryLineDAO.insertOrReplacePreparedInventoryLine(db, this);
	}

	@Override
	public void update(SQLiteDatabase db, Context ctx) {
		PreparedInventoryLineDAO.insertOrReplacePreparedInventoryLine(db, this);
	}

	@Override
	public void delete(SQLiteDatabase db, Context ctx) {
		PreparedInventoryLineDAO.deletePreparedInventoryLine(db, id);
	}

	/**
	 * Do a clone.
	 * 
	 * @param pilDTO base DTO object
	 * @return clone
	 */
	public static PreparedInventoryLine cloneFromDTO(PreparedInventoryLineDTO pilDTO) {
		// Copies DTO fields one by one, sharing the referenced objects rather than copying them;
		// the string id fields, preparedInventoryId and createdOnTouch keep their defaults, and a
		// DTO field not listed here is dropped from the clone. A null argument throws
		// NullPointerException at the first read.
		PreparedInventoryLine pil = new PreparedInventoryLine();
		pil.id = pilDTO.id;
		pil.version = pilDTO.version;
		pil.actor = pilDTO.actor;
		pil.batchNum = pilDTO.batchNum;
		pil.comment = pilDTO.comment;
		pil.item = pilDTO.item;
		pil.location = pilDTO.location;
		pil.materialMoved = pilDTO.materialMoved;
		pil.movementDate = pilDTO.movementDate;
		pil.movementQuantity = pilDTO.movementQuantity;
		pil.unit = pilDTO.unit;
		pil.peremption = pilDTO.peremption;
		pil.warehouse = pilDTO.warehouse;
		pil.inventory = pilDTO.inventory;
		return pil;
	}

}
