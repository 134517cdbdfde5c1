/*
 * Maps a batch record to the itemBatch table, keyed by id and holding the item, warehouse and
 * location ids plus quantity and unit; ItemBatchDAO does the persistence.
 */
package com.zallevia.touch.domain;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zallevia.touch.android.dao.ItemBatchDAO;
import com.zallevia.touch.dto.ItemBatchDTO;

public class ItemBatch extends ItemBatchDTO implements CARLObject {

  public static final String TABLE_NAME = "itemBatch";

  public static final String ID = "id";
  public static final String VERSION = "version";
  public static final String ITEM_ID = "itemId";
  public static final String LOCATION_ID = "locationId";
  public static final String WAREHOUSE_ID = "warehouseId";
  public static final String QUANTITY = "quantity";
  public static final String UNIT = "unit";

  public static final String [] ALL_COLUMNS = {ID, VERSION, ITEM_ID, WAREHOUSE_ID, LOCATION_ID, QUANTITY, UNIT};


  public static final String DROP_TABLE_SQL = "DROP TABLE IF EXISTS " + TABLE_NAME;
  public static final String CREATE_TABLE_SQL = "CREATE TABLE "+TABLE_NAME+" ("+
    ID+" TEXT NOT NULL PRIMARY KEY, "+
    VERSION+" INTEGER, "+
    ITEM_ID+" TEXT, "+
    WAREHOUSE_ID+" TEXT, "+
    LOCATION_ID+" TEXT, "+
    QUANTITY+" NUMBER, "+
    UNIT+" TEXT )";


  @Override
  public void insert(SQLiteDatabase db, Context context) {
    ItemBatchDAO.insertOrReplaceItemBatch(db,this,null);
  }


  /**
   * Identical to insert: both call insertOrReplaceItemBatch with a null third argument, so an
   * update takes exactly the same path as an insert.
   */
  @Override
  public void update(SQLiteDatabase db, Context context) {
    ItemBatchDAO.insertOrReplaceItemBatch(db,this,null);
  }

  @Override
  public void delete(SQLiteDatabase db, Context context) {
    // Removes the row by id, the table's primary key; the Context is ignored.
    ItemBatchDAO.deleteItem(db,id);
  }

}
