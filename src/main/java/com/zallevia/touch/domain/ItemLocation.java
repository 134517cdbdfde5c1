/*
 * Maps an item-to-location link to the itemLocation table, with ItemLocationDAO doing the
 * persistence; itemId and locationId hold the linked records' ids.
 */
package com.zallevia.touch.domain;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zallevia.touch.android.dao.ItemLocationDAO;
import com.zallevia.touch.dto.ItemLocationDTO;

public class ItemLocation extends ItemLocationDTO implements CARLObject {

  public static final String TABLE_NAME = "itemLocation";

  public static final String ID = "id";
  public static final String VERSION = "version";
  public static final String DESCRIPTION = "description";
  public static final String LAST_INVENTORY = "lastInventory";
  public static final String ITEM_ID = "item_id";
  public static final String LOCATION_ID = "location_id";

  public static final String [] ALL_COLUMNS = {ID, VERSION, DESCRIPTION, LAST_INVENTORY, ITEM_ID, LOCATION_ID};


  public static final String DROP_TABLE_SQL = "DROP TABLE IF EXISTS " + TABLE_NAME;
  /**
   * Only id is a key; item_id and location_id are plain TEXT with no constraint, so the schema
   * allows several rows for the same item and location.
   */
  public static final String CREATE_TABLE_SQL = "CREATE TABLE "+TABLE_NAME+" ("+
    ID+" TEXT NOT NULL PRIMARY KEY, "+
    VERSION+" INTEGER, "+
    DESCRIPTION+" TEXT, "+
    LAST_INVENTORY+" NUMBER, "+
    ITEM_ID+" TEXT, "+
    LOCATION_ID+" TEXT )";




  @Override
  public void insert(SQLiteDatabase db, Context context) {
    ItemLocationDAO.insertOrReplaceItemLocation(db, this);
  }


  @Override
  public void update(SQLiteDatabase db, Context context) {
    ItemLocationDAO.updateItemLocation(db,this);
  }

  @Override
  public void delete(SQLiteDatabase db, Context context) {
    // Removes the row by id. The Context parameter is ignored here, as it is in insert and update.
    ItemLocationDAO.deleteItem(db,id);
  }

  public String itemId;
  public String locationId;

}
