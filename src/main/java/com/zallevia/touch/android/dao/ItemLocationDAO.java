/*
 * Persists itemLocation rows, which link an item to a location, and reads them back through
 * itemLocationFromCursor. insertOrReplaceItemLocation first saves any attached Item and Location
 * through ItemDAO and LocationDAO and takes the ids they return. When both are attached, it looks
 * for an existing row with the same item code and location through getItemLocationByFunctionalKey
 * and reuses that row's id. After the write it passes the reused id and the caller's original id
 * to BatchDAO. The functional-key query builds its SELECT and FROM clauses from BatchDAO.JoinTable
 * descriptors.
 */
package com.zallevia.touch.android.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallevia.touch.android.utils.IDGeneration;
import com.zallevia.touch.android.utils.database.DBUtils;
import com.zallevia.touch.android.utils.database.QueryBuilder;
import com.zallevia.touch.domain.Item;
import com.zallevia.touch.domain.ItemLocation;
import com.zallevia.touch.domain.Location;

import java.util.ArrayList;
import java.util.List;

public class ItemLocationDAO {

	/**
	 * Vertically inserts the given ItemLocation and its attached aggregates (ie: item and location)
	 * 
	 * @param db
	 * @param itemLocation
	 * @return Returns the ItemLocation id
	 */
	public static String insertOrReplaceItemLocation(SQLiteDatabase db, ItemLocation itemLocation) {
		// The id is settled before anything else, so callerItemLocationId below always holds a
		// non-null value, either given or generated.
		if (itemLocation.id == null) {
			itemLocation.id = IDGeneration.getNextId();
		}

		// traitement des aggretats (vertical)
		Item item = (Item) itemLocation.item;
		// The stored itemId field is used only when no Item object is attached; otherwise the id
		// returned by ItemDAO wins. locationId below follows the same rule.
		String itemId = itemLocation.itemId;
		if (item != null) {
			itemId = ItemDAO.insertOrReplaceItem(db, item);
		}
		Location location = (Location) itemLocation.location;
		String locationId = itemLocation.locationId;
		if (location != null) {
			locationId = LocationDAO.insertOrReplaceLocation(db, location);
		}

		/*
		 * il n'y a qu'une seule emplacement possible par item/emplacement
		 */
		String itemLocationId = null;
		// The incoming id is kept because itemLocation.id may be swapped for an existing row's id
		// just after.
		String callerItemLocationId = itemLocation.id;
		// The duplicate check runs only when both the item and the location objects are attached;
		// it uses item.code together with the resolved locationId.
		if (item != null && location != null) {
			itemLocationId = ItemLocationDAO.getItemLocationByFunctionalKey(db, item.code, locationId);
			if (itemLocationId != null) {
				// Taking the existing id makes the insert-or-replace overwrite that row instead of
				// adding a second link for the same item and location.
				itemLocation.id = itemLocationId;
			}
		}

		String insert = null;
		// lastInventory and version are concatenated unquoted; the ids and the description are
		// quoted.
		insert = "insert or replace into itemLocation (id,version,description,lastInventory,"
				+ "item_id,location_id) values (" + DBUtils.quote(itemLocation.id) + "," + itemLocation.version + "," + DBUtils.quote(itemLocation.description) + ","
				+ itemLocation.lastInventory + "," + DBUtils.quote(itemId) + "," + DBUtils.quote(locationId) + ")";
		db.execSQL(insert);
		// Runs only when an existing row was reused, passing the kept id first and the id the
		// caller came in with second.
		if (null != itemLocationId) {
			BatchDAO.updateBatchItemLocationId(db, itemLocationId, callerItemLocationId);
		}

		// This may differ from the id the caller passed in, when an existing row was matched.
		return itemLocation.id;
	}

	public static void deleteItem(SQLiteDatabase db, String id) {
		String sql = "delete from itemLocation where id= " + DBUtils.quote(id);
		db.execSQL(sql);
	}

	public static void updateItemLocation(SQLiteDatabase db, ItemLocation itemLocation) {
		ItemLocation newItemLocation = itemLocation;

		// Chargement de l'ancien ItemLocation en base
		getItemLocation(db, itemLocation.id);

		// remplacement
		insertOrReplaceItemLocation(db, newItemLocation);

	}

	/**
	 * Returns null when no row has this id.
	 */
	public static ItemLocation getItemLocation(SQLiteDatabase db, String itemLocationId) {
		ItemLocation itemLocation = null;
		QueryBuilder builder = new QueryBuilder().select(ItemLocation.ALL_COLUMNS);
		builder.from("itemLocation");
		builder.addString(" WHERE ").addString("id").addString(" = ").addString(DBUtils.quote(itemLocationId));
		String sql = builder.toString();
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			itemLocation = itemLocationFromCursor(cursor);
		}

		cursor.close();
		return itemLocation;
	}

	private static ItemLocation itemLocationFromCursor(Cursor cursor) {
		ItemLocation itemLocation = new ItemLocation();

		// id, description and both foreign keys are read straight from the cursor, while
		// lastInventory and version go through DBUtils.getLong.
		itemLocation.id = cursor.getString(cursor.getColumnIndex("id"));
		itemLocation.description = cursor.getString(cursor.getColumnIndex("description"));
		itemLocation.itemId = cursor.getString(cursor.getColumnIndex("item_id"));
		itemLocation.lastInventory = DBUtils.getLong(cursor, cursor.getColumnIndex("lastInventory"));
		itemLocation.locationId = cursor.getString(cursor.getColumnIndex("location_id"));
		itemLocation.version = DBUtils.getLong(cursor, cursor.getColumnIndex("version"));

		return itemLocation;
	}

	/**
	 * Both ids must match exactly; if several rows do, only the first is returned.
	 */
	public static ItemLocation getItemLocationByItemIdLocationId(SQLiteDatabase db, String itemId, String locationId) {
		ItemLocation itemLocation = null;
		QueryBuilder builder = new QueryBuilder();
		builder.select(ItemLocation.ALL_COLUMNS);
		builder.from("itemLocation");
		builder.where("item_id", DBUtils.quote(itemId));
		builder.where("location_id", DBUtils.quote(locationId));
		Cursor cursor = db.rawQuery(builder.toString(), null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			itemLocation = itemLocationFromCursor(cursor);
		}
		cursor.close();
		return itemLocation;
	}

	public static String getItemLocationByFunctionalKey(SQLiteDatabase db, String itemCode, String locationId) {
		String itemLocationId = null;
		final String COL_ID = "ItemLocationId";
		// COL_ID aliases itemLocation.id so the result can be read by name whatever the join
		// produces.
		final BatchDAO.JoinTable itemLocationTable = new BatchDAO.JoinTable("itemLocation", "il", new BatchDAO.Col[] { new BatchDAO.Col("id", COL_ID) });
		// The item table is joined to itemLocationTable with id_touch and item_id given as the
		// join columns, so the item code can be used as a filter.
		final BatchDAO.JoinTable itemTable = new BatchDAO.JoinTable("item", "i", new BatchDAO.Col[] {}, itemLocationTable, "id_touch", "item_id", false);
		// Chargement de la liste des tables et des joins
		List<BatchDAO.JoinTable> tables = new ArrayList<BatchDAO.JoinTable>();
		tables.add(itemLocationTable);
		tables.add(itemTable);

		//Préparation de la clause SELECT et FROM
		List<String> columns = new ArrayList<String>();
		StringBuilder from = new StringBuilder();
		for (BatchDAO.JoinTable joinTable : tables) {
			columns.addAll(joinTable.sqlCols());
			from.append(" ").append(joinTable.sqlFrom());
		}

		QueryBuilder builder = new QueryBuilder();
		builder.select(columns.toArray(new String[0])).from(from.toString());

		//Préparation de la clause WHERE
		builder.where("1 = 1");
		if (null != locationId && !locationId.isEmpty()) {
			builder.addAndOperation();
			builder.addString(itemLocationTable.alias + ".location_id" + "=" + DBUtils.quote(locationId));
		}
		if (null != itemCode) {
			builder.addAndOperation();
			builder.addString(itemTable.alias).addString(".").addString("code").addString("=").addString(DBUtils.quote(itemCode));
		}

		Cursor cursor = db.rawQuery(builder.toString(), null);
		int entityCount = cursor.getCount();
		if (entityCount > 0) {
			cursor.moveToFirst();
			// Only the first match's id is returned, and it is null when nothing matches.
			itemLocationId = cursor.getString(cursor.getColumnIndex(COL_ID));
		}
		cursor.close();
		return itemLocationId;
	}

	/**
	 * Only the itemLocation row's own id changes; this statement does not touch other tables that
	 * hold the old id.
	 */
	public static void updateItemLocationId(SQLiteDatabase db, String itemLocationIdCS, String itemLocationId) {
		String sql = "UPDATE itemLocation SET id = " + DBUtils.quote(itemLocationIdCS) + " WHERE id = " + DBUtils.quote(itemLocationId);
		db.execSQL(sql);
	}

}
