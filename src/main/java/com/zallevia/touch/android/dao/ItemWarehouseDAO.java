/*
 * Stores and loads itemWarehouse rows through SQLiteDatabase, building each SQL statement as text,
 * with string values passed through DBUtils.quote. Saving first stores any attached budget
 * account, account, supplier, item and warehouse objects through their own DAOs, then writes the
 * row with the ids those calls return. Reads by id, or by item and warehouse ids, map the first
 * matching row through itemWarehouseFromCursor into a new ItemWarehouse that carries only the
 * referenced ids, not the referenced objects. Updating goes through the same insert-or-replace
 * write, so it rewrites every column of the row.
 */
package com.zallevia.touch.android.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallevia.touch.android.utils.IDGeneration;
import com.zallevia.touch.android.utils.database.DBUtils;
import com.zallevia.touch.android.utils.database.QueryBuilder;
import com.zallevia.touch.domain.ExternalEntity;
import com.zallevia.touch.domain.Item;
import com.zallevia.touch.domain.ItemWarehouse;
import com.zallevia.touch.domain.Warehouse;

public class ItemWarehouseDAO {

    
    /**
     * Returns the id under which the row was written, and that id is also left on the passed
     * entity.
     */
    public static String insertOrReplaceItemWarehouse(SQLiteDatabase db,
            ItemWarehouse entity) {
        // The id is assigned before anything is written, so the row key and the returned value
        // always match; the caller's object is changed in place.
        if (entity.id == null) {
            entity.id = IDGeneration.getNextId();
        }

        // Referenced entities are stored first; their ids then replace the plain id fields
        ExternalEntity budgAccEntity = (ExternalEntity) entity.budgAcc;
        // When budgAcc is null, the plain budgAccId field is used as it stands. Only local
        // variables take the returned ids, so entity.budgAccId itself is never changed here.
        String budgAccId = entity.budgAccId;
        if (budgAccEntity != null)
            budgAccId = ExternalEntityDAO.insertOrReplaceExternalEntity(db, budgAccEntity);
        
        ExternalEntity accountEntity = (ExternalEntity) entity.account;
        String accountId = entity.accountId;
        if (accountEntity != null)
            accountId = ExternalEntityDAO.insertOrReplaceExternalEntity(db, accountEntity);

        ExternalEntity supplierEntity = (ExternalEntity) entity.supplier;
        String supplierId = entity.supplierId;
        if (supplierEntity != null)
            supplierId = ExternalEntityDAO.insertOrReplaceExternalEntity(db, supplierEntity);

        // The item follows the same rule as the external entities, but is stored through ItemDAO.
        Item itemEntity = (Item) entity.item;
        String itemId = entity.itemId;
        if (itemEntity != null)
            itemId = ItemDAO.insertOrReplaceItem(db, itemEntity);

        // The warehouse follows the same rule and is stored through WarehouseDAO.
        Warehouse warehouseEntity = (Warehouse) entity.warehouse;
        String warehouseId = entity.warehouseId;
        if (warehouseEntity != null)
            warehouseId = WarehouseDAO.insertOrReplaceWarehouse(db, warehouseEntity);

        // Column names and values are paired by position, so adding or moving a column means
        // changing both lists in the same place. Numbers are appended as Java text, strings go
        // through DBUtils.quote, and printLabel goes through DBUtils.bool.
        String sql = "insert or replace into itemWarehouse" + " ("
            + "id"
            + ",version"
            + ",print_label"
            + ",pmp"
            + ",standard_pr"
            + ",mini_qty"
            + ",test_break_periodicity"
            + ",maxi_qty"
            + ",reorder_qty"
            + ",safety_qty"
            + ",item_per_label_qty"
            + ",possession_rate"
            + ",reorder_cost"
            + ",last_test_break"
            + ",mode_qty"
            + ",conditioning"
            + ",budg_acc_id"
            + ",account_id"
            + ",description"
            + ",item_id"
            + ",lastInventory"
            + ",supplier_id"
            + ",warehouse_id"
            + ",reorder_type"
            + ")"
            + " values ("
            + DBUtils.quote(entity.id)
            + "," + entity.version
            + "," + DBUtils.bool(entity.printLabel)
            + "," + entity.PMP
            + "," + entity.standardPr
            + "," + entity.miniQty
            + "," + entity.testBreakPeriodicity
            + "," + entity.maxiQty
            + "," + entity.reorderQty
            + "," + entity.safetyQty
            + "," + entity.itemPerLabelQty
            + "," + entity.possessionRate
            + "," + entity.reorderCost
            + "," + entity.lastTestBreak
            + "," + entity.modeQty
            + "," + DBUtils.quote(entity.conditioning)
            + "," + DBUtils.quote(budgAccId)
            + "," + DBUtils.quote(accountId)
            + "," + DBUtils.quote(entity.description)
            + "," + DBUtils.quote(itemId)
            + "," + entity.lastInventory
            + "," + DBUtils.quote(supplierId)
            + "," + DBUtils.quote(warehouseId)
            + "," + entity.reorderType
            + ")";

        // This method opens no transaction. If this statement throws, the referenced rows written
        // above stay in place unless the caller wraps the call in one.
        db.execSQL(sql);
        return entity.id;
        
    }

    /**
     * Removes only the itemWarehouse row with this id; the item, warehouse, supplier and account
     * rows it points to are left in place.
     */
    public static void deleteItem(SQLiteDatabase db, String id) {
        String sql = "delete from itemWarehouse where id= " + DBUtils.quote(id);
        db.execSQL(sql);
    }

    
    public static void updateItemWarehouse(SQLiteDatabase db, ItemWarehouse entity) {
        getItemWarehouse(db, entity.id);

        // Because the write is insert-or-replace, an entity whose id is null gets a fresh id here
        // and is inserted as a new row.
        insertOrReplaceItemWarehouse(db, entity);
    }
    
    
    /**
     * Returns null when no row has this id.
     */
    public static ItemWarehouse getItemWarehouse(SQLiteDatabase db, String id) {
        ItemWarehouse itemWarehouse = null;
        QueryBuilder sbSelect = new QueryBuilder()
            .select(ItemWarehouse.ALL_COLUMNS)
            .from("itemWarehouse");
        
        // The condition is built from raw text appends rather than the builder's where method.
        sbSelect.addString(" WHERE ");
        sbSelect.addString("id").addString(" = ").addString(DBUtils.quote(id));

        String sql = sbSelect.toString();
        Cursor cursor = db.rawQuery(sql, null);
        
        // Only the first row is mapped, so any further rows with the same id would be ignored.
        if (cursor.getCount()>0) {
            cursor.moveToFirst();
            itemWarehouse = itemWarehouseFromCursor(cursor);
        }
        cursor.close();
        
        return itemWarehouse;
    }
    
    /**
     * Returns null when no row matches; if several rows share the item and warehouse pair, only
     * the first one the cursor yields is returned.
     */
    public static ItemWarehouse getItemWarehouseByItemIdWarehouseId(
            SQLiteDatabase db,
            String itemId,
            String warehouseId) {
        
        ItemWarehouse itemWarehouse = null;
        
        QueryBuilder sbSelect = new QueryBuilder();
        sbSelect.select(ItemWarehouse.ALL_COLUMNS)
            .from("itemWarehouse");

        // Both conditions go to the builder as a column name plus an already quoted value.
        sbSelect.where("item_id",  DBUtils.quote(itemId));
        sbSelect.where("warehouse_id",  DBUtils.quote(warehouseId));
        
        Cursor cursor = db.rawQuery(sbSelect.toString(), null);
        
        if (cursor.getCount()>0) {
            cursor.moveToFirst();
            
            itemWarehouse = itemWarehouseFromCursor(cursor);
            
        }
        cursor.close();
        
        return itemWarehouse;
    }
    

    /**
     * Expects the cursor to be positioned on a row that holds every name in
     * ItemWarehouse.ALL_COLUMNS, because getColumnIndex is used for each field. The column names
     * must match those written by insertOrReplaceItemWarehouse, including the camel-case
     * lastInventory.
     */
    private static ItemWarehouse itemWarehouseFromCursor(Cursor cursor) {
        ItemWarehouse item = new ItemWarehouse();
        // String columns are read directly from the cursor, while numeric ones go through DBUtils
        // helpers.
        item.id = cursor.getString(cursor.getColumnIndex("id"));
        item.accountId = cursor.getString(cursor.getColumnIndex("account_id"));
        item.budgAccId = cursor.getString(cursor.getColumnIndex("budg_acc_id"));
        item.conditioning = cursor.getString(cursor.getColumnIndex("conditioning"));
        item.description = cursor.getString(cursor.getColumnIndex("description"));
        item.itemId = cursor.getString(cursor.getColumnIndex("item_id"));
        item.itemPerLabelQty = DBUtils.getDouble(cursor, cursor.getColumnIndex("item_per_label_qty"));
        item.lastInventory = DBUtils.getLong(cursor, cursor.getColumnIndex("lastInventory"));
        item.lastTestBreak = DBUtils.getLong(cursor, cursor.getColumnIndex("last_test_break"));
        item.maxiQty = DBUtils.getDouble(cursor, cursor.getColumnIndex("maxi_qty"));
        item.miniQty = DBUtils.getDouble(cursor, cursor.getColumnIndex("mini_qty"));
        item.modeQty = DBUtils.getInt(cursor, cursor.getColumnIndex("mode_qty"));
        item.PMP = DBUtils.getDouble(cursor, cursor.getColumnIndex("pmp"));
        item.possessionRate = DBUtils.getDouble(cursor, cursor.getColumnIndex("possession_rate"));
        // Any result other than Boolean.TRUE, including null, becomes false.
        item.printLabel = Boolean.TRUE.equals(DBUtils.getBoolean(cursor, cursor.getColumnIndex("print_label")));
        item.reorderCost = DBUtils.getDouble(cursor, cursor.getColumnIndex("reorder_cost"));
        item.reorderQty = DBUtils.getDouble(cursor, cursor.getColumnIndex("reorder_qty"));
        item.reorderType = DBUtils.getInt(cursor, cursor.getColumnIndex("reorder_type"));
        item.safetyQty = DBUtils.getDouble(cursor, cursor.getColumnIndex("safety_qty"));
        item.standardPr = DBUtils.getDouble(cursor, cursor.getColumnIndex("standard_pr"));
        item.supplierId = cursor.getString(cursor.getColumnIndex("supplier_id"));
        item.testBreakPeriodicity = DBUtils.getDouble(cursor, cursor.getColumnIndex("test_break_periodicity"));
        item.version = DBUtils.getLong(cursor, cursor.getColumnIndex("version"));
        item.warehouseId = cursor.getString(cursor.getColumnIndex("warehouse_id"));
        return item;
    }
    
}
