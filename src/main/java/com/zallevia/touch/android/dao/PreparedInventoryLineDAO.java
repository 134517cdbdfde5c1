/*
 * Stores and reads prepared inventory lines, each of which points by id to an actor, item,
 * location, material, warehouse and stock movement. The insert first saves or looks up each
 * attached related object, then writes the line and tells TouchApplication to reset the cached
 * data and counts for this entity type; delete sends the same notification. Reads go through
 * findLinesMatching and one cursor mapper, and completePreparedInventoryLine loads the related
 * objects when asked. The two batch lookups build a query with BatchDAO's JoinTable and Col
 * helpers and return only a line's id and expiry date.
 */
package com.zallevia.touch.android.dao;

import static com.zallevia.touch.android.utils.database.DBUtils.bool;
import static com.zallevia.touch.android.utils.database.DBUtils.getBoolean;
import static com.zallevia.touch.android.utils.database.DBUtils.getDouble;
import static com.zallevia.touch.android.utils.database.DBUtils.getLong;
import static com.zallevia.touch.android.utils.database.DBUtils.quote;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallevia.touch.android.TouchApplication;
import com.zallevia.touch.android.dao.BatchDAO.Col;
import com.zallevia.touch.android.dao.BatchDAO.JoinTable;
import com.zallevia.touch.android.utils.IDGeneration;
import com.zallevia.touch.android.utils.database.DBUtils;
import com.zallevia.touch.android.utils.database.QueryBuilder;
import com.zallevia.touch.domain.Actor;
import com.zallevia.touch.domain.Item;
import com.zallevia.touch.domain.Location;
import com.zallevia.touch.domain.Material;
import com.zallevia.touch.domain.PreparedInventoryLine;
import com.zallevia.touch.domain.StockMovement;
import com.zallevia.touch.domain.Warehouse;
import com.zallevia.touch.dto.EntityType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PreparedInventoryLineDAO {

	/**
	 * Relations are handled in different ways: the actor is found or created by code, the item is
	 * only reloaded and never saved, and location, material, warehouse and inventory are written
	 * through their DAOs. The order matters because the material takes the reloaded item before it
	 * is saved.
	 */
	public static String insertOrReplacePreparedInventoryLine(SQLiteDatabase db, PreparedInventoryLine preparedInventoryLine) {
		if (preparedInventoryLine.id == null) {
			preparedInventoryLine.id = IDGeneration.getNextId();
		}

		// On enregistre l'acteur en base s'il a été chargé 
		Actor actor = (Actor) preparedInventoryLine.actor;
		String actorId = preparedInventoryLine.actorId;
		if (actor !=  null) {
			// Only the attached actor's code is used; the stored id is that of the row found or
			// created, not the attached object's id.
			actor = ActorDAO.findOrcreateActor(db, actor.code);
			actorId = actor.id;
		}

		// On récupère l'article en base s'il a été chargé 
		Item item = (Item) preparedInventoryLine.item;
		String itemId = preparedInventoryLine.itemId;
		if (item !=  null) {
			// The item is looked up by id, but its idTouch becomes the stored key. The lookup must
			// find a row, since its result is dereferenced without a check.
			item = ItemDAO.getItemById(db, item.id);
			itemId = item.idTouch;
		}

		// On enregistre l'emplacement en base s'il a été chargé 
		Location location = (Location) preparedInventoryLine.location;
		String locationId = preparedInventoryLine.locationId;
		if (location !=  null) {
			locationId = LocationDAO.insertOrReplaceLocation(db, location);
		}

		// On enregistre la matière en base si elle a été chargée 
		Material materialMoved = (Material) preparedInventoryLine.materialMoved;
		String materialMovedId = preparedInventoryLine.materialMovedId;
		if (materialMoved !=  null) {
			// The material gets the reloaded item, which is null when the line had no attached
			// item, so in that case its item is set to null before insertMaterial runs.
			materialMoved.item = item;
			materialMovedId = MaterialDAO.insertMaterial(db, materialMoved,false, null);
		}

		// On enregistre le magasin en base s'il a été chargé 
		Warehouse warehouse = (Warehouse) preparedInventoryLine.warehouse;
		String warehouseId = preparedInventoryLine.warehouseId;
		if (warehouse !=  null) {
			warehouseId = WarehouseDAO.insertOrReplaceWarehouse(db, warehouse);
		}

		// On enregistre l'inventaire en base s'il a été chargé 
		StockMovement inventory = (StockMovement) preparedInventoryLine.inventory;
		String inventoryId = preparedInventoryLine.inventoryId;
		if (inventory !=  null) {
			inventoryId = StockMovementDAO.insertOrReplaceStockMovement(db, inventory);
		}

		// Values follow the column list position by position: version, dates and quantity are
		// concatenated unquoted, and createdOnTouch goes through bool. Insert or replace
		// overwrites any existing line with this id as a whole row.
		String sql = "INSERT OR REPLACE INTO preparedInventoryLine"
				+"(id,version,actorId,batchNum,comment,item,location,materialMoved,movementDate,movementQuantity,unit,peremption,warehouse,preparedInventory,inventory,createdOnTouch) values "
				+"(" 
				+quote(preparedInventoryLine.id)
				+","+preparedInventoryLine.version
				+","+quote(actorId)
				+","+quote(preparedInventoryLine.batchNum)
				+","+quote(preparedInventoryLine.comment)
				+","+quote(itemId)
				+","+quote(locationId)
				+","+quote(materialMovedId)
				+","+preparedInventoryLine.movementDate
				+","+preparedInventoryLine.movementQuantity
				+","+quote(preparedInventoryLine.unit)
				+","+preparedInventoryLine.peremption
				+","+quote(warehouseId)
				+","+quote(preparedInventoryLine.preparedInventoryId)
				+","+quote(inventoryId)
				+","+bool(preparedInventoryLine.createdOnTouch)
				+");";
		db.execSQL(sql);
		// On notifie les changements pour rafraichir les vues 
		TouchApplication.getInstance().resetEntityDatas(EntityType.PREPAREDINVENTORYLINE, null);
		TouchApplication.getInstance().askForRefreshEntityCounts(EntityType.PREPAREDINVENTORYLINE);
		return preparedInventoryLine.id;
	}
	/**
	 * Names given to selected columns in the batch lookups, so cursor columns can be found by
	 * these names whatever the join.
	 */
	public static final String PREPARED_INVENTORY_LINE_ID = "_preparedInventoryLineId";
	public static final String PEREMPTION = "_peremption";

	/**
	 * Passes an already quoted value, as every caller of findLinesMatching does; returns the first
	 * match, or null when there is none.
	 */
	public static PreparedInventoryLine getPreparedInventoryLineById(SQLiteDatabase db, final String preparedInventoryLineId) {

		List<PreparedInventoryLine> lines = findLinesMatching(db, new HashMap<String, String>() {{
			put("id", quote(preparedInventoryLineId));
		}});

		return lines.isEmpty() ? null : lines.iterator().next();
	}

	/**
	 * Returns every line of one prepared inventory, or an empty list when there are none.
	 */
	public static List<PreparedInventoryLine> findPreparedInventoryLineByPrepInvId(SQLiteDatabase db, final String preparedInventoryId) {
		return findLinesMatching(db, new HashMap<String, String>() {{
			put("preparedInventory", quote(preparedInventoryId));
		}});
	}

	/**
	 * Each map entry becomes one where condition, with the key as the column and the value as an
	 * already quoted SQL literal. An empty map adds no condition and selects the whole table.
	 */
	public static List<PreparedInventoryLine> findLinesMatching(SQLiteDatabase db, Map<String, String> columnsFilter) {
		List<PreparedInventoryLine> preparedInventoryLines = new ArrayList<PreparedInventoryLine>();

		QueryBuilder qb = new QueryBuilder();
		qb.select(PreparedInventoryLine.ALL_COLUMNS).from("preparedInventoryLine");
		for (Map.Entry<String, String> entry : columnsFilter.entrySet()) {
			qb.where(entry.getKey(), entry.getValue());
		}

		Cursor cursor = db.rawQuery(qb.toString(), null);
		int count = cursor.getCount();
		for(int i = 0;i<count;i++) {
			cursor.moveToPosition(i);
			PreparedInventoryLine preparedInventoryLine = preparedInventoryFromCursor(cursor);
			preparedInventoryLines.add(preparedInventoryLine);
		}
		cursor.close();
		return preparedInventoryLines;
	}

	/**
	 * The relation columns hold ids, which go into the matching *Id fields, so the related objects
	 * stay unset until completePreparedInventoryLine runs.
	 */
	private static PreparedInventoryLine preparedInventoryFromCursor(Cursor cursor) {
		PreparedInventoryLine stockMovement = new PreparedInventoryLine();
		stockMovement.id = cursor.getString(cursor.getColumnIndex("id"));
		stockMovement.version = getLong(cursor,cursor.getColumnIndex("version"));
		stockMovement.actorId = cursor.getString(cursor.getColumnIndex("actorId"));
		stockMovement.batchNum = cursor.getString(cursor.getColumnIndex("batchNum"));
		stockMovement.comment = cursor.getString(cursor.getColumnIndex("comment"));
		stockMovement.itemId = cursor.getString(cursor.getColumnIndex("item"));
		stockMovement.locationId = cursor.getString(cursor.getColumnIndex("location"));
		stockMovement.materialMovedId = cursor.getString(cursor.getColumnIndex("materialMoved"));
		stockMovement.movementDate = getLong(cursor, cursor.getColumnIndex("movementDate"));
		stockMovement.movementQuantity = getDouble(cursor, cursor.getColumnIndex("movementQuantity"));
		stockMovement.unit = cursor.getString(cursor.getColumnIndex("unit"));
		stockMovement.peremption = getLong(cursor, cursor.getColumnIndex("peremption"));
		stockMovement.warehouseId = cursor.getString(cursor.getColumnIndex("warehouse"));
		stockMovement.preparedInventoryId = cursor.getString(cursor.getColumnIndex("preparedInventory"));
		stockMovement.inventoryId = cursor.getString(cursor.getColumnIndex("inventory"));
		stockMovement.createdOnTouch = getBoolean(cursor, cursor.getColumnIndex("createdOnTouch"));
		return stockMovement;
	}

	/**
	 * Returns null when the id matches nothing, since completePreparedInventoryLine skips a null
	 * line.
	 */
	public static PreparedInventoryLine getCompletePreparedInventoryLine(SQLiteDatabase db, String preparedInventoryLineId) {
		PreparedInventoryLine line = getPreparedInventoryLineById(db, preparedInventoryLineId);
		completePreparedInventoryLine(db, line);
		return line;
	}

	/**
	 * The item is found by idTouch, matching the insert, which stores the item's idTouch rather
	 * than its id. Each relation costs its own lookup.
	 */
	public static void completePreparedInventoryLine(SQLiteDatabase db, PreparedInventoryLine line) {
		// On charge les relations importantes
		if (line != null) {
			line.actor = ActorDAO.getActorById(db, line.actorId);
			line.item = ItemDAO.getItemByIdTouch(db, line.itemId);
			line.location = LocationDAO.getLocation(db, line.locationId);
			line.materialMoved = MaterialDAO.getMaterialByIdTouch(db, line.materialMovedId);
			line.warehouse = WarehouseDAO.getWarehouse(db, line.warehouseId);
			line.inventory = StockMovementDAO.getStockMovement(db, line.inventoryId);
		}

	}

	/**
	 * Counts the lines whose given column equals id and returns true only when exactly one
	 * matches, meaning the line about to be deleted is the only user. Zero or several matches give
	 * false. columnName is concatenated unquoted, so it must be a real column name.
	 */
	public static boolean isOrphan(SQLiteDatabase db,String id,String columnName) {
		String sql = "select count(*) from preparedInventoryLine where "+columnName+" = "+ DBUtils.quote(id);
		Cursor cursor = db.rawQuery(sql,null);
		boolean isOrphan = false;
		if (cursor.getCount()>0) {
			cursor.moveToFirst();
			if (cursor.getInt(0) == 1) {
				isOrphan = true;
			}else {
				isOrphan = false;
			}
		}
		cursor.close();
		return isOrphan;
	}	

	public static void deletePreparedInventoryLine(SQLiteDatabase db,String id) {
		// Loads the line with its relations first so the linked stock movement is known. The
		// orphan check must run while the line still exists, because it expects a count of exactly
		// one.
		PreparedInventoryLine line = getCompletePreparedInventoryLine(db, id);
		if (line != null) {
			StockMovement stock = (StockMovement) line.inventory;
			if (stock != null) {
				// The stock movement is deleted only when this line is the only one pointing to
				// it.
				if (isOrphan(db, stock.id, "inventory")) {
					StockMovementDAO.deleteStockMovement(db,stock.id,false);
				}
			}
		}
		
		// Runs even when the line was not found; deleting an unknown id simply removes nothing.
		String sql = "delete from preparedInventoryLine where id = "+quote(id);
		db.execSQL(sql);
		// On notifie les changements pour rafraichir les vues 
		TouchApplication.getInstance().resetEntityDatas(EntityType.PREPAREDINVENTORYLINE, null);
		TouchApplication.getInstance().askForRefreshEntityCounts(EntityType.PREPAREDINVENTORYLINE);
	}

	/**
	 * Returns a partial line holding only id and peremption, or null when nothing matches; with
	 * several matches the first cursor row wins. A null or empty batch number throws
	 * IllegalStateException.
	 */
	public static PreparedInventoryLine getBatchByLotNum(SQLiteDatabase db, String batchNum) {
		if (batchNum == null || batchNum.length() == 0) {
			throw new IllegalStateException("Erreur technique, ce cas ne devrait pas arriver");
		}

		// One table with alias p, selecting id and peremption under the names defined above.
		JoinTable preparedInventoryTable = new JoinTable("preparedInventoryLine", "p", new Col[]{new Col("id", PREPARED_INVENTORY_LINE_ID), new Col("peremption", PEREMPTION)});

		List<JoinTable> joinTables = new ArrayList<JoinTable>();
		joinTables.add(preparedInventoryTable);

		List<String> sqlCols = new ArrayList<String>();
		StringBuilder sqlFrom = new StringBuilder();
		// Collects each table's selected columns and appends its FROM fragment; here there is a
		// single table.
		for (JoinTable joinTable : joinTables) {
			sqlCols.addAll(joinTable.sqlCols());
			sqlFrom.append(" ").append(joinTable.sqlFrom());
		}

		QueryBuilder sqlQB = new QueryBuilder();
		sqlQB.select(sqlCols.toArray(new String[0])).from(sqlFrom.toString());
		sqlQB.where(preparedInventoryTable.alias + ".batchNum" + "=" + quote(batchNum));

		Cursor cursor = db.rawQuery(sqlQB.toString(), null);

		int entityCount = cursor.getCount();
		PreparedInventoryLine line = null;
		if (entityCount > 0) {
			line = new PreparedInventoryLine();
			cursor.moveToFirst();
			// A stored 0 is treated as no expiry date and becomes null. A NULL column, which
			// SQLite cursors read as 0, also ends up null.
			long datePeremption = cursor.getLong(cursor.getColumnIndex(PEREMPTION));
			if (datePeremption == 0) {
				line.peremption = null;
			}else {
				line.peremption = datePeremption;
			}

			line.id = cursor.getString(cursor.getColumnIndex(PREPARED_INVENTORY_LINE_ID));
		}
		cursor.close();
		return line;
	}
	
	/**
	 * Has the same shape as getBatchByLotNum, but reaches the line through its material. The
	 * material table is attached to the line table through its id_touch and materialMoved columns
	 * and selects none of its own columns.
	 */
	public static PreparedInventoryLine getBatchByMaterialCode(SQLiteDatabase db, String materialCode) {
		if (materialCode == null || materialCode.length() == 0) {
			throw new IllegalStateException("Erreur technique, ce cas ne devrait pas arriver");
		}

		JoinTable preparedInventoryTable = new JoinTable("preparedInventoryLine", "b", new Col[]{new Col("id", PREPARED_INVENTORY_LINE_ID), new Col("peremption", PEREMPTION)});
		JoinTable materialTable = new JoinTable("material", "m", new Col[0], preparedInventoryTable, "id_touch", "materialMoved", false);
		
		List<JoinTable> joinTables = new ArrayList<JoinTable>();
		joinTables.add(preparedInventoryTable);
		joinTables.add(materialTable);
		
		List<String> sqlCols = new ArrayList<String>();
		StringBuilder sqlFrom = new StringBuilder();
		for (JoinTable joinTable : joinTables) {
			sqlCols.addAll(joinTable.sqlCols());
			sqlFrom.append(" ").append(joinTable.sqlFrom());
		}

		QueryBuilder sqlQB = new QueryBuilder();
		sqlQB.select(sqlCols.toArray(new String[0])).from(sqlFrom.toString());
		// The filter uses the material alias, so the code is compared in the material table, not
		// on the line.
		sqlQB.where(materialTable.alias + ".code" + "=" + quote(materialCode));

		Cursor cursor = db.rawQuery(sqlQB.toString(), null);

		int entityCount = cursor.getCount();
		PreparedInventoryLine preparedInventoryLine = null;
		if (entityCount > 0) {
			 preparedInventoryLine = new PreparedInventoryLine();
			cursor.moveToFirst();
			// Applies the same rule as getBatchByLotNum: a stored 0 becomes a null expiry date.
			long datePeremption = cursor.getLong(cursor.getColumnIndex(PEREMPTION));
			if (datePeremption == 0) {
				preparedInventoryLine.peremption = null;
			}else {
				preparedInventoryLine.peremption = datePeremption;
			}

			preparedInventoryLine.id = cursor.getString(cursor.getColumnIndex(PREPARED_INVENTORY_LINE_ID));
		}
		cursor.close();
		return preparedInventoryLine;
	}
}
