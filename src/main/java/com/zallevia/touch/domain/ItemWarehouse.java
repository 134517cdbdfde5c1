/*
 * Maps an item's per-warehouse settings, such as quantities, prices, rates and account ids, to the
 * itemWarehouse table, with ItemWarehouseDAO doing the persistence. Several column names repeat
 * those of the item table (pmp, mini_qty, reorder_qty and others). Here they sit in a separate
 * table keyed by its own id and linked to an item through item_id.
 */
package com.zallevia.touch.domain;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zallevia.touch.android.dao.ItemWarehouseDAO;
import com.zallevia.touch.dto.ItemWarehouseDTO;

public class ItemWarehouse extends ItemWarehouseDTO implements CARLObject {

  public static final String TABLE_NAME = "itemWarehouse";

  public static final String ID = "id";
  public static final String VERSION = "version";
  public static final String PRINT_LABEL = "print_label";
  /**PMP (Prix Moyen Pondéré)*/
  public static final String PMP_FIELD = "pmp";
  public static final String STANDARD_PR = "standard_pr";
  public static final String MINI_QTY = "mini_qty";
  public static final String TEST_BREAK_PERIODICITY = "test_break_periodicity";
  public static final String MAXI_QTY = "maxi_qty";
  public static final String REORDER_QTY = "reorder_qty";
  public static final String SAFETY_QTY = "safety_qty";
  public static final String ITEM_PER_LABEL_QTY = "item_per_label_qty";
  public static final String POSSESSION_RATE = "possession_rate";
  public static final String REORDER_COST = "reorder_cost";
  public static final String LAST_TEST_BREAK = "last_test_break";
  public static final String MODE_QTY = "mode_qty";
  public static final String CONDITIONING = "conditioning";
  public static final String BUDG_ACC_ID = "budg_acc_id";
  public static final String ACCOUNT_ID = "account_id";
  public static final String DESCRIPTION = "description";
  public static final String ITEM_ID = "item_id";
  public static final String LAST_INVENTORY = "lastInventory";
  public static final String SUPPLIER_ID = "supplier_id";
  public static final String WAREHOUSE_ID = "warehouse_id";
  public static final String REORDER_TYPE = "reorder_type";


  /**
   * Lists every column created below in the same order, so a cursor that selects with this array
   * sees the columns in table order.
   */
  public static final String [] ALL_COLUMNS = {ID, VERSION,
    PRINT_LABEL, PMP_FIELD, STANDARD_PR, MINI_QTY, TEST_BREAK_PERIODICITY, MAXI_QTY, REORDER_QTY, SAFETY_QTY,
    ITEM_PER_LABEL_QTY, POSSESSION_RATE, REORDER_COST, LAST_TEST_BREAK, MODE_QTY, CONDITIONING, BUDG_ACC_ID,
    ACCOUNT_ID, DESCRIPTION, ITEM_ID, LAST_INVENTORY, SUPPLIER_ID, WAREHOUSE_ID, REORDER_TYPE};


  public static final String DROP_TABLE_SQL = "DROP TABLE IF EXISTS " + TABLE_NAME;
  /**
   * Naming styles are mixed: lastInventory is camelCase while the rest are snake_case, so queries
   * should use these constants rather than typed names. reorder_type, mode_qty and print_label are
   * INTEGER, and the other figures are NUMBER.
   */
  public static final String CREATE_TABLE_SQL = "CREATE TABLE "+TABLE_NAME+" ("+
    ID+" TEXT NOT NULL PRIMARY KEY, "+
    VERSION+" INTEGER, "+
    PRINT_LABEL+" INTEGER, "+
    PMP_FIELD+" NUMBER, "+
    STANDARD_PR+" NUMBER, "+
    MINI_QTY+" NUMBER, "+
    TEST_BREAK_PERIODICITY+" NUMBER, "+
    MAXI_QTY+" NUMBER, "+
    REORDER_QTY+" NUMBER, "+
    SAFETY_QTY+" NUMBER, "+
    ITEM_PER_LABEL_QTY+" NUMBER, "+
    POSSESSION_RATE+" NUMBER, "+
    REORDER_COST+" NUMBER, "+
    LAST_TEST_BREAK+" NUMBER, "+
    MODE_QTY+" INTEGER, "+
    CONDITIONING+" TEXT, "+
    BUDG_ACC_ID+" TEXT, "+
    ACCOUNT_ID+" TEXT, "+
    DESCRIPTION+" TEXT, "+
    ITEM_ID+" TEXT, "+
    LAST_INVENTORY+" NUMBER, "+
    SUPPLIER_ID+" TEXT, "+
    WAREHOUSE_ID+" TEXT, "+
    REORDER_TYPE+" INTEGER )";




  @Override
  public void insert(SQLiteDatabase db, Context context) {
    ItemWarehouseDAO.insertOrReplaceItemWarehouse(db, this);
  }


  /**
   * Calls updateItemWarehouse, a different DAO call from the one insert uses.
   */
  @Override
  public void update(SQLiteDatabase db, Context context) {
    ItemWarehouseDAO.updateItemWarehouse(db,this);
  }

  @Override
  public void delete(SQLiteDatabase db, Context context) {
    ItemWarehouseDAO.deleteItem(db,id);
  }

  /**
   * Related ids kept as strings, matching the budg_acc_id, account_id, item_id, warehouse_id and
   * supplier_id columns.
   */
  public String budgAccId;
  public String accountId;
  public String itemId;
  public String warehouseId;
  public String supplierId;

}
