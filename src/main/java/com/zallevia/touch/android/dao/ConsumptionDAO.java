/*
 * Stores the consumption rows of a task; each row links an item, a warehouse, a location and a
 * material with a quantity, a reserve quantity, a batch number, a comment and a toDelete flag.
 * Saving first writes any attached item, warehouse, location or material through its own DAO and
 * stores the id that DAO returns. Reads come at three depths: raw cursors for the caller to
 * iterate, Consumption objects built by consumptionFromCursor, and complete consumptions that also
 * load their related objects. deleteConsumptionsToDelete removes rows flagged toDelete, and
 * saveConsumptionsCreated clears that flag for a task and then returns all of the task's complete
 * consumptions.
 */
package com.zallevia.touch.android.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallevia.touch.android.utils.IDGeneration;
import com.zallevia.touch.android.utils.database.DBUtils;
import com.zallevia.touch.android.utils.database.QueryBuilder;
import com.zallevia.touch.domain.Consumption;
import com.zallevia.touch.domain.Item;
import com.zallevia.touch.domain.Location;
import com.zallevia.touch.domain.Material;
import com.zallevia.touch.domain.Task;
import com.zallevia.touch.domain.Warehouse;

import java.util.ArrayList;
import java.util.List;

public class ConsumptionDAO {

	/** Column aliases of the cursor returned by findDetailedConsumptions. */
	public static final String BATCH_NUM_VALUE = "_batchNumValue";
	public static final String COMMENT_VALUE = "_commentValue";
	public static final String ID = "_id";
	public static final String ITEM_CODE = "_itemCode";
	public static final String ITEM_DECIMAL = "_itemDecimal";
	public static final String ITEM_DESCRIPTION = "_itemDescription";
	public static final String ITEM_ID = "_itemId";
	public static final String ITEM_UNIT = "_itemUnit";
	public static final String LOCATION_CODE = "_locationCode";
	public static final String LOCATION_DESCRIPTION = "_locationDescription";
	public static final String MATERIAL_CODE = "_materialCode";
	public static final String MATERIAL_DESCRIPTION = "_materialDescription";
	public static final String QUANTITY_VALUE = "_quantityValue";
	public static final String RESERVE_QUANTITY_VALUE = "_reserveQuantityValue";
	public static final String WAREHOUSE_CODE = "_warehouseCode";
	public static final String WAREHOUSE_DESCRIPTION = "_warehouseDescription";

	
	/**
	 * Reads the stored column names, not the aliases above, so it suits selects on the consumption
	 * table but not the cursor from findDetailedConsumptions. The cursor must already sit on a
	 * row.
	 */
	public static Consumption consumptionFromCursor(Cursor cursor) {
		Consumption consumption = new Consumption();
		
		consumption.id = DBUtils.getString ( cursor, cursor.getColumnIndex ("id"));
		consumption.version  = cursor.getLong(cursor.getColumnIndex("version"));
		consumption.taskId = DBUtils.getString(cursor, cursor.getColumnIndex("taskId"));
		consumption.itemId = DBUtils.getString(cursor, cursor.getColumnIndex("itemId"));
		consumption.warehouseId = DBUtils.getString(cursor, cursor.getColumnIndex("warehouseId"));
		consumption.locationId = DBUtils.getString(cursor, cursor.getColumnIndex("locationId"));
		consumption.materialId = DBUtils.getString(cursor, cursor.getColumnIndex("materialId"));
		consumption.batchNum = DBUtils.getString(cursor, cursor.getColumnIndex("batchNum"));
		consumption.comment = DBUtils.getString(cursor, cursor.getColumnIndex("comment"));
		consumption.quantity = DBUtils.getDouble(cursor, cursor.getColumnIndex("quantity"));
		consumption.reserveQuantity = DBUtils.getDouble(cursor, cursor.getColumnIndex("reserveQuantity"));
		// Boolean.TRUE.equals turns a null or false flag into false.
		consumption.toDelete = Boolean.TRUE.equals(DBUtils.getBoolean(cursor, cursor.getColumnIndex("toDelete")));
		
		return consumption;
	}

	public static String insertOrReplaceConsumption(SQLiteDatabase writeableDatabase,
			Consumption consumption) {
		// A missing id is drawn here, so a new consumption is inserted and keeps its generated id,
		// while a known id makes the statement replace that consumption's row.
		if (consumption.id == null) {
			consumption.id = IDGeneration.getNextId();
		}
		// Each attached object that is present is saved before the consumption, and the id its DAO
		// returns goes into the row in place of the stored id field. The fields of the consumption
		// object itself are left unchanged. Each cast requires the attached object to be of that
		// class or a subclass, otherwise a ClassCastException is thrown.
		Item item = (Item) consumption.item;
		String itemId = consumption.itemId;
		if (item != null) {
			itemId = ItemDAO.insertOrReplaceItem(writeableDatabase, item);
		}
		Warehouse warehouse = (Warehouse) consumption.warehouse;
		String warehouseId = consumption.warehouseId;
		if (warehouse != null) {
			warehouseId = WarehouseDAO.insertOrReplaceWarehouse(writeableDatabase, warehouse);
		}
		Location location = (Location) consumption.location;
		String locationId = consumption.locationId;
		if (location != null) {
			locationId = LocationDAO.insertOrReplaceLocation(writeableDatabase, location);
		}
		Material material = (Material) consumption.material;
		String materialId = consumption.materialId;
		if (material != null) {
			materialId = MaterialDAO.insertMaterial(writeableDatabase, material, false, null);
		}
		// Text fields go through DBUtils.quote and toDelete goes through DBUtils.bool, while
		// version and both quantities are concatenated as plain numbers.
		String insert = "insert or replace into " 
				+ "consumption ("
				+ "id,"
				+ "version,"
				+ "taskId,"
				+ "itemId,"
				+ "warehouseId,"
				+ "locationId,"
				+ "materialId,"
				+ "batchNum,"
				+ "comment,"
				+ "quantity,"
				+ "reserveQuantity,"
				+ "toDelete"
				+") values (" 
				+ DBUtils.quote(consumption.id) +","
				+ consumption.version +","
				+ DBUtils.quote(consumption.taskId) +","
				+ DBUtils.quote(itemId) +","
				+ DBUtils.quote(warehouseId) +","
				+ DBUtils.quote(locationId) +","
				+ DBUtils.quote(materialId) +","
				+ DBUtils.quote(consumption.batchNum) +","
				+ DBUtils.quote(consumption.comment) +","
				+ consumption.quantity +","
				+ consumption.reserveQuantity +","
				+ DBUtils.bool(consumption.toDelete) 
				+ ")";
		writeableDatabase.execSQL(insert);
		return consumption.id;
	}

	public static void deleteConsumption(SQLiteDatabase writeableDatabase, String consumptionId) {
		String sql = "delete from consumption where id= "
				+ DBUtils.quote(consumptionId);
		writeableDatabase.execSQL(sql);
	}
	

	/**
	 * This acts across all tasks, removing every row whose toDelete flag is set.
	 */
	public static void deleteConsumptionsToDelete(SQLiteDatabase writeableDatabase) {
		String sql = "delete from consumption where toDelete= "
				+ DBUtils.bool(Boolean.TRUE);
		writeableDatabase.execSQL(sql);
	}

	/**
	 * Returns an open cursor with the requested columns and no ordering; the caller must close it.
	 */
	public static Cursor findConsumptions(SQLiteDatabase readableDatabase, String[] tableColumns, String taskId) {
		QueryBuilder builder =  new QueryBuilder();
		builder.select(tableColumns);
		String sql = builder.toString() + " from "
				+"consumption c "
				+" where  c.taskId = " +DBUtils.quote(taskId);
		return readableDatabase.rawQuery(sql, null);
	}
	
	/**
	 * The LEFT JOINs keep consumptions that have no matching warehouse, location, material or
	 * item, leaving those alias columns null. Warehouse and location are joined on id, but
	 * material and item are joined on id_touch, so this view resolves only the materialId and
	 * itemId values that hold touch ids. The cursor is ordered by item description and must be
	 * closed by the caller.
	 */
	public static Cursor findDetailedConsumptions(SQLiteDatabase readableDatabase, String taskId) {
		String sql = "select c.id AS "+ID
		+", i.id AS "+ITEM_ID
		+", i.description AS "+ITEM_DESCRIPTION
		+", m.description AS "+MATERIAL_DESCRIPTION
		+", w.description AS "+WAREHOUSE_DESCRIPTION
		+", l.description AS "+LOCATION_DESCRIPTION
		
		+", i.code AS "+ITEM_CODE
		+", i.decimal AS "+ITEM_DECIMAL
		+", i.unit AS "+ITEM_UNIT
		+", m.code AS "+MATERIAL_CODE
		+", w.code AS "+WAREHOUSE_CODE
		+", l.code AS "+LOCATION_CODE
		
		+", c.quantity AS "+QUANTITY_VALUE
		+", c.reserveQuantity AS "+RESERVE_QUANTITY_VALUE
		+", c.batchNum AS "+BATCH_NUM_VALUE
		+", c.comment AS "+COMMENT_VALUE
		
		+" from consumption c "
		+" LEFT JOIN warehouse w "
		+" ON c.warehouseId = w.id"
		+" LEFT JOIN location l "
		+" ON c.locationId = l.id"
		+" LEFT JOIN material m "
		+" ON c.materialId = m.id_touch"
		+" LEFT JOIN item i "
		+" ON c.itemId = i.id_touch"

		+" where  c.taskId = "+DBUtils.quote(taskId)
		+" order by "+ITEM_DESCRIPTION;
		return readableDatabase.rawQuery(sql, null);
	}

	/**
	 * Maps only the stored columns and leaves the related objects unset, unlike
	 * getCompleteConsumption.
	 */
	public static Consumption getConsumption(SQLiteDatabase readableDatabase, String id) {
	    Consumption consumption = null;
        
        QueryBuilder builder = new QueryBuilder().select(Consumption.ALL_COLUMNS).from("consumption");
        builder.addString(" WHERE ").addString("id").addString(" = ").addString(DBUtils.quote(id));
        
        String sql = builder.toString();
        Cursor c = readableDatabase.rawQuery(sql, null);
        if (c.getCount() > 0) {
            c.moveToFirst();
            consumption = ConsumptionDAO.consumptionFromCursor(c);
        }
        c.close();
        return consumption;
	}
	

	/**
	 * Loads the consumption with its item, location, material and warehouse.
	 */
	public static Consumption getCompleteConsumption(SQLiteDatabase readableDatabase, String id) {
	    Consumption consumption = null;
        
        QueryBuilder builder = new QueryBuilder().select(Consumption.ALL_COLUMNS).from("consumption");
        builder.addString(" WHERE ").addString("id").addString(" = ").addString(DBUtils.quote(id));
        
        String sql = builder.toString();
        Cursor c = readableDatabase.rawQuery(sql, null);
        if (c.getCount() > 0) {
            c.moveToFirst();
            consumption = ConsumptionDAO.consumptionFromCursor(c);
            
            if(consumption.itemId!=null){
            	// itemId may hold either the touch id or the server id
            	Item i = ItemDAO.getItemByIdTouch(readableDatabase, consumption.itemId);
            	if(i==null){
            		i=ItemDAO.getItemById(readableDatabase, consumption.itemId);
            	}
            	consumption.item=i;
            }                       
            // Location and warehouse are looked up by id, and material by touch id only, each in a
            // single call, matching the joins in findDetailedConsumptions. Only the item gets the
            // fallback above.
            consumption.location=LocationDAO.getLocation(readableDatabase, consumption.locationId);
            consumption.material=MaterialDAO.getMaterialByIdTouch (readableDatabase, consumption.materialId);
            consumption.warehouse=WarehouseDAO.getWarehouse(readableDatabase, consumption.warehouseId);           
        }
        c.close();
        return consumption;
	}
	
	
	/**
	 * Never returns null: when there are no rows, the result is an empty, modifiable list sized to
	 * the cursor count.
	 */
	public static List<Consumption> getConsumptions(SQLiteDatabase readableDatabase, String taskId){
		List<Consumption>list = null;
		Cursor c = findConsumptions(readableDatabase, Consumption.ALL_COLUMNS, taskId);
		int nbEntities = c.getCount();
        list = new ArrayList<Consumption>(nbEntities);
        Consumption bean;
        for (int position=0;position<nbEntities;position++ ) {
            c.moveToPosition(position);
            bean = consumptionFromCursor(c);
            list.add(bean);
        }
		c.close();
		return list;
	}
	
	public static List<Consumption> getCompleteConsumptions(SQLiteDatabase readableDatabase, String taskId){
		List<Consumption>list = null;
		Cursor c = findConsumptions(readableDatabase, Consumption.ALL_COLUMNS, taskId);
		int nbEntities = c.getCount();
        list = new ArrayList<Consumption>(nbEntities);
        Consumption bean;
        // Only the id is read from each row. getCompleteConsumption then queries that row again
        // and loads its related objects, so each consumption costs several extra queries.
        for (int position=0;position<nbEntities;position++ ) {
            c.moveToPosition(position);
            bean = getCompleteConsumption(readableDatabase, DBUtils.getString(c, c.getColumnIndex("id")));
            list.add(bean);
        }
		c.close();
		return list;
	}

	/**
	 * Clears the toDelete flag of the task's flagged consumptions and
	 * returns all complete consumptions of the task.
	 */
	public static List<Consumption> saveConsumptionsCreated(SQLiteDatabase writeableDatabase, Task task) {
			// These consumptions come back complete, so re-saving them below also rewrites any
			// attached item, warehouse, location and material through their DAOs before the
			// consumption itself is rewritten with toDelete set to false.
			List<Consumption> consumptionsList = getConsumptionsToSave(writeableDatabase, task.id);

		for (Consumption t : consumptionsList) {
			t.toDelete = Boolean.FALSE;
			ConsumptionDAO.insertOrReplaceConsumption(writeableDatabase, t);
		}		     
	     // Reads all of the task's consumptions after the flags are cleared, not just the ones
	     // that were flagged.
	     return getCompleteConsumptions (writeableDatabase, task.id);
	}

	/**
	 * Complete consumptions of the task that are still flagged toDelete.
	 */
	public static List<Consumption> getConsumptionsToSave(SQLiteDatabase readableDatabase, String taskId) {
        QueryBuilder builder = new QueryBuilder().select(Consumption.ALL_COLUMNS)
        .from("consumption").where("taskId="+DBUtils.quote(taskId))
        .where("toDelete="+DBUtils.bool(Boolean.TRUE));    
        
        String sql = builder.toString();
        Cursor c = readableDatabase.rawQuery(sql, null);
        List<Consumption> list;

        int nbEntities = c.getCount();
        list = new ArrayList<Consumption>(nbEntities);
        Consumption consumption;
        // Each matched row is reloaded by id through getCompleteConsumption, so every returned
        // consumption carries its related objects.
        for (int position=0;position<nbEntities;position++ ) {
            c.moveToPosition(position);
            consumption = getCompleteConsumption(readableDatabase, DBUtils.getString(c, c.getColumnIndex("id")));
            list.add(consumption);
        }
        c.close();
        return list;
	}





	/**
	 * Builds a query matching every given field exactly, null meaning IS NULL.
	 */
	private static String buildSqlGetConsumptionWith(SQLiteDatabase writeableDatabase, 
			final String taskId, final String itemId, final String warehouseId, final String locationId,
			final String batchNum, final String comment, final String materialId) {
	    // The first condition always opens the where clause on taskId, so every later condition
	    // can begin with and. A null argument becomes IS NULL rather than = NULL, because an SQL
	    // comparison with NULL never matches; for example, a null batchNum matches only rows whose
	    // batchNum is null, not rows with any batch number.
	    String sql = "select *  from consumption";
        
        if (taskId!=null) {
        	sql += " where taskId="+DBUtils.quote(taskId);
        }
        else {
			sql += " where taskId IS NULL ";
		}
        if (itemId!=null) {
        	sql += " and itemId="+DBUtils.quote(itemId);
        }
        else {
			sql += " and itemId IS NULL ";
		}
        if (warehouseId!=null) {
        	sql += " and warehouseId="+DBUtils.quote(warehouseId);
        }
        else {
			sql += " and warehouseId IS NULL ";
		}
        if (locationId!=null) {
        	sql += " and locationId="+DBUtils.quote(locationId);
        }
        else {
			sql += " and locationId IS NULL ";
		}
        if (batchNum!=null) {
        	sql += " and batchNum="+DBUtils.quote(batchNum);
        }
        else {
			sql += " and batchNum IS NULL ";
		}
        if (comment!=null) {
        	sql += " and comment="+DBUtils.quote(comment);
        }
        else {
			sql += " and comment IS NULL ";
		}
        if (materialId!=null) {
        	sql += " and materialId="+DBUtils.quote(materialId);
        }
        else {
			sql += " and materialId IS NULL ";
		}
		return sql;
	}

	/**
	 * Uses the same null handling as buildSqlGetConsumptionWith, but only over taskId, item,
	 * warehouse and location, so batch number, comment and material are left unconstrained.
	 */
	private static String buildSqlGetConsumptionWithItemWarehouseLocation(SQLiteDatabase writeableDatabase, 
			final String taskId, final String itemId, final String warehouseId, final String locationId
			) {
	    String sql = "select *  from consumption";
        
        if (taskId!=null) {
        	sql += " where taskId="+DBUtils.quote(taskId);
        }
        else {
			sql += " where taskId IS NULL ";
		}
        if (itemId!=null) {
        	sql += " and itemId="+DBUtils.quote(itemId);
        }
        else {
			sql += " and itemId IS NULL ";
		}
        if (warehouseId!=null) {
        	sql += " and warehouseId="+DBUtils.quote(warehouseId);
        }
        else {
			sql += " and warehouseId IS NULL ";
		}
        if (locationId!=null) {
        	sql += " and locationId="+DBUtils.quote(locationId);
        }
        else {
			sql += " and locationId IS NULL ";
		}
        
		return sql;
	}
	
	
    public static Consumption getConsumptionWith (SQLiteDatabase writeableDatabase, 
			final String taskId, final String itemId, final String warehouseId, final String locationId,
			final String batchNum, final String comment, final String materialId){		
		Consumption consumption = null;
		
		String sql = buildSqlGetConsumptionWith (writeableDatabase, 
				taskId, itemId, warehouseId, locationId, batchNum, comment, materialId);
		    
        Cursor c = writeableDatabase.rawQuery(sql, null);
        // Only the first matching row is mapped; with several matches and no order by, which one
        // comes first is left to SQLite. Related objects are not loaded.
        if (c.getCount()>0){
        	c.moveToFirst();
        	
        	consumption = consumptionFromCursor(c);                       
		}
        c.close();
		return consumption;
	}

    
    /**
     * Returns every row of the task that shares the item, warehouse and location, whatever its
     * batch number, comment or material; the list is empty when none match.
     */
    public static List<Consumption> getConsumptionsWithItemWarehouseLocation (SQLiteDatabase writeableDatabase, 
			final String taskId, final String itemId, final String warehouseId, final String locationId){		
		
		String sql = buildSqlGetConsumptionWithItemWarehouseLocation (writeableDatabase, 
				taskId, itemId, warehouseId, locationId);
        
		List<Consumption> consumptionsList;
		
        Cursor c = writeableDatabase.rawQuery(sql, null);                
        int nbEntities = c.getCount();
        consumptionsList = new ArrayList<Consumption>(nbEntities);
        Consumption consumption;
        for (int position=0;position<nbEntities;position++ ) {
            c.moveToPosition(position);
            consumption = consumptionFromCursor(c);
            consumptionsList.add(consumption);
        }
        c.close();

		return consumptionsList;
	}
       
    
}
