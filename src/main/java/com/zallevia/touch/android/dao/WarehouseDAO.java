/*
 * Persists warehouses and their locations in SQLite with hand-built SQL strings. Saving a
 * warehouse first saves its attached site through ExternalEntityDAO and each location through
 * LocationDAO, stamping every location with the warehouse id. Only after that is the warehouse row
 * inserted or replaced. Updates compare the stored locations with the new list and delete
 * consumption entries for locations no longer present, and deletion removes the warehouse's
 * location rows before the warehouse row. Reads map rows with warehouseFromCursor, and
 * getCompleteWarehouse adds the locations.
 */
package com.zallevia.touch.android.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallevia.touch.android.utils.IDGeneration;
import com.zallevia.touch.android.utils.database.DBUtils;
import com.zallevia.touch.android.utils.database.QueryBuilder;
import com.zallevia.touch.domain.ExternalEntity;
import com.zallevia.touch.domain.Location;
import com.zallevia.touch.domain.Warehouse;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class WarehouseDAO {

	/*----------- fromCursor ------------------------*/

	
	public static Warehouse warehouseFromCursor(Cursor cursor) { 
		// Text columns go through DBUtils.getString, while id and version are read from the cursor
		// directly. The site object and locations are not loaded here.
		Warehouse className = new Warehouse();
		className.id = cursor.getString(cursor.getColumnIndex("id"));

		
		className.version = cursor.getLong(cursor.getColumnIndex("version"));
		className.code = DBUtils.getString(cursor, cursor.getColumnIndex("code"));
		className.description = DBUtils.getString(cursor, cursor.getColumnIndex("description"));
		className.siteId = DBUtils.getString(cursor, cursor.getColumnIndex("siteId"));
		return className;

	}


	/**
	 * Loads the row, then its locations by warehouse id. A missing warehouse returns null.
	 */
	public static Warehouse getCompleteWarehouse(SQLiteDatabase db, String warehouseId) {
		Warehouse warehouse=getWarehouse(db, warehouseId);
		if(warehouse!=null){
			warehouse.locations=LocationDAO.getLocations(db, warehouseId);
	
		}
		return warehouse;		
		
	}


	public static Warehouse getWarehouse(SQLiteDatabase db, String warehouseId) {
		Warehouse warehouse = null;
	
		QueryBuilder query = new QueryBuilder()
		.select(Warehouse.ALL_COLUMNS)
		.from("warehouse");

		// Appends the id condition by hand. At most the first matching row is mapped, otherwise
		// null is returned.
		query.addString(" WHERE ")
		.addString("id")
		.addString(" = ")
		.addString(
				DBUtils.quote(warehouseId));
		
		
		String s = query.toString();	
		Cursor result = db.rawQuery(s, null);
		if(result.getCount()>0){
			result.moveToFirst();
			warehouse = warehouseFromCursor(result);
	
		}
		result.close();
		return warehouse;
	}

	public static void updateWarehouse(SQLiteDatabase db, Warehouse warehouse) {
		// Removed locations are detected with List.contains, which relies on Location's equals.
		// The step is skipped when the new list is null or the warehouse is not stored yet, and
		// here only consumption entries are deleted.
		Warehouse oldWarehouse=getWarehouse(db, warehouse.id);
		if (oldWarehouse != null && warehouse.locations != null) {
			List<Location> oldLocations = LocationDAO.getLocations(db,
					oldWarehouse.id);
			for (Location l : oldLocations) {
				if (!warehouse.locations.contains(l)) {
					ConsumptionDAO.deleteConsumption(db, l.id);
				} 
			}
		}
		insertOrReplaceWarehouse(db,  warehouse);
		
		
	}

	public static String insertOrReplaceWarehouse(SQLiteDatabase db, Warehouse warehouse) {
		if(warehouse.id==null){
			warehouse.id=IDGeneration.getNextId();
		
		}
		
		// A site object, when present, is saved first, and its returned id replaces the stored
		// siteId.
		ExternalEntity entity=(ExternalEntity) warehouse.site;
		String siteId=warehouse.siteId;
		if(entity!=null){	
			siteId=ExternalEntityDAO.insertOrReplaceExternalEntity(db,entity);
		}

		// The id must already be set before this loop, since each location receives warehouse.id
		// as its warehouseId before being saved.
		List<Location> locs=(List<Location>) warehouse.locations;	
		if(locs!=null){
			for(Location loc:locs){
				loc.warehouseId=warehouse.id;
				LocationDAO.insertOrReplaceLocation(db, loc);
			}
		}

		// insert or replace is keyed on id, so an existing warehouse row is overwritten.
		String insert = "insert or replace into warehouse (id,version,code,description,siteId) values ("
			+ DBUtils.quote(warehouse.id)
			+","+warehouse.version
			+","+ DBUtils.quote(warehouse.code)
			+","+ DBUtils.quote(warehouse.description)
			+","+ DBUtils.quote(siteId)
			+")";
		db.execSQL(insert);
		return warehouse.id;
	}
	

	public static void deleteWarehouse(SQLiteDatabase db, String warehouseId) {
		// Location rows are removed before the warehouse row, and no other table is touched.
		String sql = ("delete from location where warehouseId= ") +DBUtils.quote(warehouseId);
		db.execSQL(sql);
		sql = ("delete from warehouse where id= ") +DBUtils.quote(warehouseId);
		db.execSQL(sql);
	}




	/*----------- Find Purpose ------------------------*/
	public static final class WarehouseParameters {
		private Long warehouseId;
		/**
		 * This is the field findWarehouses reads: a non-empty set restricts the query to those
		 * ids.
		 */
		private Set<String> warehouseSetIds;

		public Long getWarehouseId() {
			return warehouseId;
		}

		public void setWarehouseId(Long warehouseId) {
			this.warehouseId = warehouseId;
		}

		public Set<String> getWarehouseSetIds() {
			return warehouseSetIds;
		}

		public void setWarehouseSetIds(Set<String> warehouseSetIds) {
			this.warehouseSetIds = warehouseSetIds;
		}

	}

	public static List<Warehouse> findWarehouses(SQLiteDatabase db,
			WarehouseParameters parameters) {
		// A null parameters object is rejected. A null or empty id set adds no filter, so every
		// warehouse is returned.
		if (parameters == null) {
			throw new IllegalArgumentException(
					"Erreur technique, ce cas ne devrait pas se produire");
		}
		Set<String> warehouseIds = parameters.getWarehouseSetIds();

		List<Warehouse> warehouses = new ArrayList<Warehouse>();
		
		QueryBuilder query = new QueryBuilder()
		.select(Warehouse.ALL_COLUMNS)
		.from("warehouse");


		if (warehouseIds != null && !warehouseIds.isEmpty()) {
			query.whereIn("id", warehouseIds);
		}
    
		String sql=query.toString();
	
		Cursor cursor = db.rawQuery(sql, null);
		int entityCount = cursor.getCount();
		// Rows are read by position, and without ORDER BY they follow the order SQLite returns.
		for (int i = 0; i < entityCount; i++) {
			cursor.moveToPosition(i);
			Warehouse warehouse = warehouseFromCursor(cursor);
			warehouses.add(warehouse);
		}

		cursor.close();
		return warehouses;
	}

}
