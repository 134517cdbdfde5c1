/*
 * Maps a storage location within a warehouse (code, description, and width, height and depth) to
 * the location table, with LocationDAO doing the persistence.
 */
package com.zallevia.touch.domain;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zallevia.touch.android.dao.LocationDAO;
import com.zallevia.touch.dto.LocationDTO;

public class Location extends LocationDTO implements CARLObject {

  public static final String TABLE_NAME = "location";

  public static final String ID = "id";
  public static final String VERSION = "version";
  public static final String WAREHOUSE_ID = "warehouseId";
  public static final String CODE = "code";
  public static final String DESCRIPTION = "description";
  public static final String WIDTH = "width";
  public static final String HEIGHT = "height";
  public static final String DEPTH = "depth";

  /**
   * These underscore-prefixed names appear neither in ALL_COLUMNS nor in CREATE_TABLE_SQL, so they
   * are not columns of this table.
   */
  public static final String BATCH_LOCATION_ID = "_locationId";
  public static final String BATCH_LOCATION_CODE = "_locationCode";
  public static final String BATCH_LOCATION_DESC = "_locationDesc";
  public static final String BATCH_MATERIAL_ID = "_materialId";
  public static final String BATCH_MATERIAL_CODE = "_materialCode";
  public static final String BATCH_MATERIAL_DESC = "_materialDesc";
  public static final String BATCH_WAREHOUSE_ID = "_warehouseId";
  public static final String BATCH_WAREHOUSE_CODE = "_warehouseCode";
  public static final String BATCH_WAREHOUSE_DESC = "_warehouseDesc";
  public static final String BATCH_NB_ELT_BY_BLOCK = "_nbEltByBlock";

  public static final String [] ALL_COLUMNS = {ID, VERSION, WAREHOUSE_ID, CODE, DESCRIPTION,
    WIDTH, HEIGHT, DEPTH };


  public static final String DROP_TABLE_SQL = "DROP TABLE IF EXISTS " + TABLE_NAME;
  /**
   * Keyed by id; warehouseId is a plain TEXT column with no constraint linking it to another
   * table.
   */
  public static final String CREATE_TABLE_SQL = "CREATE TABLE "+TABLE_NAME+" ("+
    ID+" TEXT NOT NULL PRIMARY KEY, "+
    VERSION+" INTEGER, "+
    WAREHOUSE_ID+" TEXT, "+
    CODE+" TEXT, "+
    DESCRIPTION+" TEXT, "+
    WIDTH+" INTEGER, "+
    HEIGHT+" INTEGER, "+
    DEPTH+" INTEGER )";


  @Override
  public void insert(SQLiteDatabase db, Context context) {
    LocationDAO.insertOrReplaceLocation(db,this);
  }


  /**
   * Makes the same call as insert, so update and insert behave the same for a location.
   */
  @Override
  public void update(SQLiteDatabase db, Context context) {
    LocationDAO.insertOrReplaceLocation(db,this);
  }

  @Override
  public void delete(SQLiteDatabase db, Context context) {
    // Removes the row by id, the primary key; the Context is ignored.
    LocationDAO.deleteLocation(db,id);
  }

}
