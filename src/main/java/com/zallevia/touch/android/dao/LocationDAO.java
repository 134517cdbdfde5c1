/*
 * Reads and writes location rows, each linked to a warehouse through its warehouseId column. One
 * cursor mapper is shared by three lookups: the single-row lookups by id and by code, and the list
 * lookup by warehouse. Saving gives the entity an id when it lacks one and writes all eight
 * columns with insert-or-replace.
 */
package com.zallevia.touch.android.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallevia.touch.android.utils.IDGeneration;
import com.zallevia.touch.android.utils.database.DBUtils;
import com.zallevia.touch.android.utils.database.QueryBuilder;
import com.zallevia.touch.domain.Location;

import java.util.ArrayList;
import java.util.List;

public class LocationDAO  {
	

    /**
     * The caller must already have moved the cursor onto a row. The mapper only reads that row and
     * never moves the cursor or closes it.
     */
    public static Location locationFromCursor(Cursor cursor) {
        Location location = new Location();
        location.id = cursor.getString(
            cursor.getColumnIndex("id"));
        // id and version are read with plain Cursor methods, while the other columns go through
        // DBUtils helpers.
        location.version = cursor.getLong(
            cursor.getColumnIndex("version"));
        location.code = DBUtils.getString(
            cursor, cursor.getColumnIndex("code"));
        location.description = DBUtils.getString(
            cursor, cursor.getColumnIndex("description"));
        location.width = DBUtils.getDouble(
            cursor, cursor.getColumnIndex("width"));
        location.height = DBUtils.getDouble(
            cursor, cursor.getColumnIndex("height"));
        location.depth = DBUtils.getDouble(
            cursor, cursor.getColumnIndex("depth"));
        location.warehouseId = DBUtils.getString(
            cursor, cursor.getColumnIndex("warehouseId"));
        return location;
    }
	    
    /**
     * Assigns an id when it is missing, writes the row, and returns that id, which is also left on
     * the entity.
     */
    public static String insertOrReplaceLocation(
    	SQLiteDatabase db, Location entity) {
        if(entity.id == null){
            entity.id = IDGeneration.getNextId();       
        }
        
        // Column names and values are paired by position, so any new column must be added to both
        // lists at the same point.
        String sql = "insert or replace into location" + " ("
            + "id"
            + "," + "version"
            + "," + "code"
            + "," + "description"
            + "," + "width"
            + "," + "height"
            + "," + "depth"
            + "," + "warehouseId"
            + ")"
            + " values ("
            + DBUtils.quote(entity.id)
            + "," + entity.version
            + "," + DBUtils.quote(entity.code)
            + "," + DBUtils.quote(entity.description)
            + "," + entity.width
            + "," + entity.height
            + "," + entity.depth
            + "," + DBUtils.quote(entity.warehouseId)
            + ")";

        db.execSQL(sql);
        return entity.id;
    }

    /**
     * Deletes only the location row with this id.
     */
    public static void deleteLocation(SQLiteDatabase db, String id) {
        String sql = "delete from location where id= " + DBUtils.quote(id);
        db.execSQL(sql);
    }
    
    /**
     * Returns every location whose warehouseId equals the argument, or an empty list when none
     * match.
     */
    public static List<Location> getLocations(
    	SQLiteDatabase db, String warehouseId){
        QueryBuilder sbSelect = new QueryBuilder()
            .select(Location.ALL_COLUMNS)
            .from("location");

        // Here the condition is passed as one complete string, unlike the name-and-value form used
        // for itemWarehouse lookups.
        sbSelect.where("warehouseId" + " = " + 
            DBUtils.quote(warehouseId));

        String sql = sbSelect.toString();
        Cursor cursor = db.rawQuery(sql, null);

        // The list is sized to the row count, and each position is visited in turn, so the list
        // follows cursor order. For example, three rows are read at positions 0, 1 and 2.
        int len = cursor.getCount();
        List<Location> list = new ArrayList<Location>(len);
        for (int i = 0; i < len; i++) {
            cursor.moveToPosition(i);
            list.add(locationFromCursor(cursor));
        }
        cursor.close();

        return list;
    }    

    
    /**
     * Returns null when no location has this id.
     */
    public static Location getLocation(
    	SQLiteDatabase db, String id) {

        Location location = null;
        QueryBuilder sbSelect = new QueryBuilder()
            .select(Location.ALL_COLUMNS)
            .from("location")
            .where("id" + "=" + DBUtils.quote(id));

        Cursor cursor = db.rawQuery(sbSelect.toString(), null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            location = locationFromCursor(cursor);
        }
        cursor.close();
        return location;
  
 
    }
        
    
    /**
     * Returns null when no location has this code; if several share it, only the first row the
     * cursor yields is returned.
     */
    public static Location getLocationByCode(
    	SQLiteDatabase db, String code) {

        Location location = null;
        QueryBuilder sbSelect = new QueryBuilder()
            .select(Location.ALL_COLUMNS)
            .from("location")
            .where("code" + "=" + DBUtils.quote(code));

        Cursor cursor = db.rawQuery(sbSelect.toString(), null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            location = locationFromCursor(cursor);
        }
        cursor.close();
        return location;
    }
    
    
    
   

	
}
