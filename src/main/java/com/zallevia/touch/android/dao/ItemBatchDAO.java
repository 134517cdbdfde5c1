/*
 * Persists stock batches for items in the itemBatch table. Rows are written with
 * insertOrReplaceItemBatch, where the owning itemId is a separate argument, and read back through
 * itemBatchFromCursor, which does not map itemId. findDetailedBatches returns a raw cursor joined
 * to warehouse and location, and its columns are named by the alias constants so that callers can
 * look them up.
 */
package com.zallevia.touch.android.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallevia.touch.android.utils.IDGeneration;
import com.zallevia.touch.android.utils.database.DBUtils;
import com.zallevia.touch.android.utils.database.QueryBuilder;
import com.zallevia.touch.domain.ItemBatch;
import com.zallevia.touch.dto.EntityType;

import java.util.ArrayList;
import java.util.List;

public class ItemBatchDAO {

	/**
	 * The aliases name the columns of the cursor from findDetailedBatches; _id matches the row-id
	 * column name Android's CursorAdapter expects.
	 */
	public static final String ID = "_id";
	public static final String WAREHOUSE_DESCRIPTION = "_warehouseDescription";
	public static final String LOCATION_DESCRIPTION = "_locationDescription";
	public static final String WAREHOUSE_CODE = "_warehouseCode";
	public static final String LOCATION_CODE = "_locationCode";
	public static final String QUANTITY_VALUE = "_quantityValue";
	public static final String UNIT = "_unit";

	public static ItemBatch itemBatchFromCursor(Cursor cursor) {
		ItemBatch batch = new ItemBatch();
		// All six columns go through DBUtils getters, so the cursor must be positioned on a row
		// that includes them.
		batch.id = DBUtils.getString(cursor, cursor.getColumnIndex("id"));
		batch.version = DBUtils.getLong(cursor, cursor.getColumnIndex("version"));
		batch.locationId = DBUtils.getString(cursor, cursor.getColumnIndex("locationId"));
		batch.warehouseId = DBUtils.getString(cursor, cursor.getColumnIndex("warehouseId"));
		batch.quantity = DBUtils.getDouble(cursor, cursor.getColumnIndex("quantity"));
		batch.unit = DBUtils.getString(cursor, cursor.getColumnIndex("unit"));
		return batch;
	}

	/**
	 * itemId comes from the argument, not from the batch. A null batch id is replaced by a
	 * generated one on the caller's object, and that id is returned.
	 */
	public static String insertOrReplaceItemBatch(SQLiteDatabase db, ItemBatch batch, String itemId) {
		if (batch.id == null) {
			batch.id = IDGeneration.getNextId();
		}
		String insert = null;

		insert = "insert or replace into itemBatch (id,version,itemId,locationId,warehouseId,quantity,unit) values ("
				+ DBUtils.quote(batch.id) + "," + batch.version + "," + DBUtils.quote(itemId) + "," + DBUtils.quote(batch.locationId) + "," + DBUtils.quote(batch.warehouseId) + "," + batch.quantity + "," + DBUtils.quote(batch.unit) + ")";
		db.execSQL(insert);
		return batch.id;
	}

	public static void deleteItem(SQLiteDatabase db, String id) {
		String sql = "delete from itemBatch where id= " + DBUtils.quote(id);
		db.execSQL(sql);
	}

	/**
	 * Renvoie les stocks de l'item donné
	 */
	public static List<ItemBatch> getBatches(SQLiteDatabase db, String itemId, EntityType entityType) {
		// creation de la requete
		QueryBuilder builder = new QueryBuilder().select(ItemBatch.ALL_COLUMNS);
		builder.from("itemBatch");
		// Selects by owning item only; the rows are mapped in cursor order.
		builder.addString(" WHERE ").addString("itemId").addString(" = ").addString(DBUtils.quote(itemId));
		Cursor cursor = db.rawQuery(builder.toString(), null);
		int entityCount = cursor.getCount();
		// The list is pre-sized to the row count because every row is added.
		List<ItemBatch> batches = new ArrayList<ItemBatch>(entityCount);
		for (int i = 0; i < entityCount; i++) {
			cursor.moveToPosition(i);
			ItemBatch batch = ItemBatchDAO.itemBatchFromCursor(cursor);
			batches.add(batch);
		}
		cursor.close();
		return batches;
	}

	// stocks de l'item avec les libellés du warehouse et de l'emplacement, triés par warehouse
	public static Cursor findDetailedBatches(SQLiteDatabase db, String itemId) {
		// The LEFT JOINs keep batches whose warehouse or location has no row, with null
		// descriptions and codes in that case. Sorting uses the warehouse description alias, so
		// within one warehouse the order of batches is left to SQLite.
		String sql = "select b.id" + " AS " + ID + ", " + "w.description" + " AS " + WAREHOUSE_DESCRIPTION + ", " + "l.description" + " AS " + LOCATION_DESCRIPTION + ", " + "w.code" + " AS "
				+ WAREHOUSE_CODE + ", " + "l.code" + " AS " + LOCATION_CODE + ", " + "b.quantity" + " AS " + QUANTITY_VALUE + ", " + "b.unit" + " AS " + UNIT + " from "
				+ "itemBatch" + " b " + " LEFT JOIN " + "warehouse" + " w " + " ON b.warehouseId" + " = " + "w.id" + " LEFT JOIN " + "location" + " l " + " ON b.locationId"
				+ " = " + "l.id" +
				" where " + " b.itemId" + " = " + DBUtils.quote(itemId) + " order by " + WAREHOUSE_DESCRIPTION;
		// The cursor is returned open and the caller must close it.
		return db.rawQuery(sql, null);
	}
}
