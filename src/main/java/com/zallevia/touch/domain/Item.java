/*
 * Maps an item to a local SQLite table and passes its own persistence to ItemDAO. The string
 * constants name the table's columns, and ALL_COLUMNS, CREATE_TABLE_SQL and CREATE_INDEX are built
 * from them, so editing one constant renames the column in each place that uses it. The public id
 * fields hold references to related records as plain strings, which ItemField reads and writes by
 * name. The insert, update and delete methods pass this object or its idTouch key to ItemDAO and
 * ignore the Context. The list getters return typed views of lists the item holds.
 */
package com.zallevia.touch.domain;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zallevia.touch.android.dao.ItemDAO;
import com.zallevia.touch.dto.ItemDTO;

import java.util.List;

/** Un matériel ou un consommable
 */
public class Item extends ItemDTO implements EquipmentGeneric, CARLObject {


    /**
     * Used in the drop statement, the create statement and as the prefix of the index name, so
     * changing it renames all three objects.
     */
    public static final String TABLE_NAME = "item";

    /**
     * SQLite sees the string values, not the Java names, so FAMIY_LINK_ID and MANUFATURER_REF
     * still map to family_link_id and manufacturer_reference.
     */
    public static final String ACCOUNT_ID = "account_id";
    public static final String AVAIL_GROUP_ID = "avail_group_id";
    public static final String BAR_CODE = "bar_code";
    public static final String BATCH = "batch";
    public static final String BRAND_ID = "brand_id";
    public static final String BUDG_ACC_ID = "budg_acc_id";
    public static final String CAN_COPY = "can_copy";
    public static final String CATEGORY_TYPE = "category_type";
    public static final String CONDITIONING = "conditioning";
    public static final String COST_CENTER_ID = "cost_center_id";
    public static final String DECIMAL = "decimal";
    public static final String DELIVERY_CTRL = "delivery_ctrl";
    public static final String EQPT_TYPE = "eqpt_type";
    public static final String FAMIY_LINK_ID = "family_link_id";
    public static final String IMMOBILIZATION = "immobilization";
    public static final String INCREASE_RATE = "increase_rate";
    public static final String ITEM_PER_LABEL_QTY = "item_per_label_qty";
    public static final String LAST_UPDATE = "last_update";
    public static final String LIFE = "life";
    public static final String MAIN_VENDOR_ID = "main_vendor_id";
    public static final String MANUFACTURER_ID = "manufacturer_id";
    public static final String MANUFATURER_REF = "manufacturer_reference";
    public static final String MATERIAL_ID = "material_id";
    public static final String MAXI_QTY = "maxi_qty";
    public static final String MINI_QTY = "mini_qty";
    public static final String MODE_QTY = "mode_qty";
    public static final String MODIFIED_BY_ID = "modified_by_id";
    public static final String OUT_STOCK_PURCHASE = "out_stock_purchase";
    public static final String OVER_BOOK = "over_book";
    public static final String PATTERN = "pattern";
    /** pmp (Prix moyen pondéré)*/
    public static final String PMP_FIELD = "pmp";
    public static final String POSSESSION_RATE = "possession_rate";
    public static final String PRINT_LABEL = "print_label";
    public static final String PURCHASE_TYPE_ID = "purchase_type_id";
    public static final String READ_ONLY = "read_only";
    public static final String REFER_ITEM = "refer_item";
    public static final String REGISTERED = "registered";
    public static final String REORDER_COST = "reorder_cost";
    public static final String REORDER_QTY = "reorder_qty";
    public static final String REPARABLE = "reparable";
    public static final String SAFETY_QTY = "safety_qty";
    public static final String STANDARD_PR = "standard_pr";
    public static final String STOCKABLE = "stockable";
    public static final String STOCK_PURCHASE = "stock_purchase";
    public static final String TAX_ID = "tax_id";
    public static final String TEST_BREAK_PERIODICITY = "test_break_periodicity";
    public static final String TYPE_COPY = "type_copy";
    public static final String UNIT = "unit";
    public static final String WEIGHT = "weight";
    public static final String LAST_TEST_BREAK = "last_test_break";
    /**
     * Unlike the snake_case names above, these three values are camelCase column names and must be
     * spelled exactly so in any query.
     */
    public static final String ELECTRIC_TYPE = "electricType";
    public static final String ELECTRIC_CLASS = "electricClass";
    public static final String EC_CLASS = "ECClass";


    /**
     * The shared columns and siteId are written here as literals and must match the names in
     * CREATE_TABLE_SQL letter for letter, while the item columns reuse the constants. The order
     * differs from the create statement (comment comes much earlier here), so a cursor that
     * selects with this array returns columns in this array's order, not in table order.
     */
    public static final String[] ALL_COLUMNS = {"id", "version", "type_name", "code",
            "description", "latitude", "longitude", "id_touch", "status", "statusDesc",
            "structure", "comment", "xtraTxt01", "xtraTxt02", "xtraTxt03", "xtraTxt04", "xtraTxt05", "xtraTxt06", "xtraTxt07", "xtraTxt08", "xtraTxt09", "xtraTxt10",
            "xtraNum01", "xtraNum02", "xtraNum03", "xtraBool01", "xtraBool02", "xtraBool03", "xtraDate01", "xtraDate02", "xtraDate03",
            //Colonnes spécifiques Item
            "siteId", PATTERN, CAN_COPY, TYPE_COPY, PMP_FIELD, STANDARD_PR, UNIT, CATEGORY_TYPE,
            DECIMAL, BUDG_ACC_ID, COST_CENTER_ID, PURCHASE_TYPE_ID, ACCOUNT_ID, MATERIAL_ID,
            BAR_CODE, STOCKABLE, BATCH, REPARABLE, OUT_STOCK_PURCHASE, OVER_BOOK, REGISTERED,
            IMMOBILIZATION, DELIVERY_CTRL, MANUFATURER_REF, WEIGHT, FAMIY_LINK_ID, MANUFACTURER_ID,
            BRAND_ID, MODIFIED_BY_ID, TAX_ID, LAST_UPDATE, MAIN_VENDOR_ID, STOCK_PURCHASE, MINI_QTY,
            MODE_QTY, TEST_BREAK_PERIODICITY, MAXI_QTY, REORDER_QTY, LAST_TEST_BREAK, SAFETY_QTY, PRINT_LABEL,
            ITEM_PER_LABEL_QTY, POSSESSION_RATE, CONDITIONING, REORDER_COST, EQPT_TYPE, AVAIL_GROUP_ID,
            REFER_ITEM, LIFE, INCREASE_RATE, READ_ONLY, ELECTRIC_TYPE, ELECTRIC_CLASS, EC_CLASS};

    /**
     * IF EXISTS lets this run on a database where the table was never created, so it can always
     * come before CREATE_TABLE_SQL.
     */
    public static final String DROP_TABLE_SQL = "DROP TABLE IF EXISTS " + TABLE_NAME;
    /**
     * There is no IF NOT EXISTS, so this fails when the table already exists; run DROP_TABLE_SQL
     * first. Rows are keyed by id_touch, the value delete uses, while id has no uniqueness
     * constraint. NUMBER gets SQLite's NUMERIC affinity, and xtraBool and xtraDate are INTEGER
     * because SQLite has no boolean or date storage class.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE " + TABLE_NAME + " (" +
            "id_touch TEXT NOT NULL PRIMARY KEY, " +
            "id TEXT, " +
            "version INTEGER, " +
            "type_name TEXT, " +
            "code TEXT, " +
            "description TEXT, " +
            "latitude NUMBER, " +
            "longitude NUMBER, " +
            "status TEXT, " +
            "statusDesc TEXT, " +
            "structure TEXT, " +
            "xtraTxt01 TEXT, " +
            "xtraTxt02 TEXT, " +
            "xtraTxt03 TEXT, " +
            "xtraTxt04 TEXT, " +
            "xtraTxt05 TEXT, " +
            "xtraTxt06 TEXT, " +
            "xtraTxt07 TEXT, " +
            "xtraTxt08 TEXT, " +
            "xtraTxt09 TEXT, " +
            "xtraTxt10 TEXT, " +
            "xtraNum01 NUMBER, " +
            "xtraNum02 NUMBER, " +
            "xtraNum03 NUMBER, " +
            "xtraBool01 INTEGER, " +
            "xtraBool02 INTEGER, " +
            "xtraBool03 INTEGER, " +
            "xtraDate01 INTEGER, " +
            "xtraDate02 INTEGER, " +
            "xtraDate03 INTEGER, " +
            "comment TEXT, " +
            //Colonnes spécifiques "Item"
            "siteId TEXT , " +
            PATTERN + " INTEGER, " +
            CAN_COPY + " INTEGER, " +
            TYPE_COPY + " INTEGER, " +
            PMP_FIELD + " NUMBER, " +
            STANDARD_PR + " NUMBER, " +
            UNIT + " TEXT, " +
            CATEGORY_TYPE + " TEXT ," +
            DECIMAL + " INTEGER, " +
            BUDG_ACC_ID + " TEXT, " +
            COST_CENTER_ID + " TEXT, " +
            PURCHASE_TYPE_ID + " TEXT, " +
            ACCOUNT_ID  + " TEXT, " +
            MATERIAL_ID + " TEXT, " +
            BAR_CODE + " TEXT, " +
            STOCKABLE + " INTEGER, " +
            BATCH + " INTEGER, " +
            REPARABLE + " INTEGER, " +
            OUT_STOCK_PURCHASE + " INTEGER, " +
            OVER_BOOK + " INTEGER, " +
            REGISTERED + " INTEGER, " +
            IMMOBILIZATION + " INTEGER, " +
            DELIVERY_CTRL + " INTEGER, " +
            MANUFATURER_REF + " TEXT, " +
            WEIGHT + " NUMBER ," +
            FAMIY_LINK_ID + " TEXT, " +
            MANUFACTURER_ID + " TEXT, " +
            BRAND_ID + " TEXT, " +
            MODIFIED_BY_ID + " TEXT, " +
            TAX_ID + " TEXT, " +
            LAST_UPDATE + " NUMBER, " +
            MAIN_VENDOR_ID + " TEXT, " +
            STOCK_PURCHASE + " INTEGER, " +
            MINI_QTY + " NUMBER, " +
            MODE_QTY + " INTEGER, " +
            TEST_BREAK_PERIODICITY + " NUMBER, " +
            MAXI_QTY + " NUMBER, " +
            REORDER_QTY + " NUMBER, " +
            LAST_TEST_BREAK + " NUMBER, " +
            SAFETY_QTY + " NUMBER, " +
            PRINT_LABEL + " INTEGER ," +
            ITEM_PER_LABEL_QTY + " NUMBER, " +
            POSSESSION_RATE + " NUMBER, " +
            CONDITIONING + " TEXT, " +
            REORDER_COST + " NUMBER, " +
            EQPT_TYPE + " TEXT, " +
            AVAIL_GROUP_ID + " INTEGER, " +
            REFER_ITEM + " INTEGER, " +
            LIFE + " NUMBER, " +
            INCREASE_RATE + " NUMBER, " +
            READ_ONLY + " INTEGER, " +
            ELECTRIC_CLASS + " TEXT, " +
            ELECTRIC_TYPE + " TEXT, " +
            EC_CLASS + " TEXT )";
    public static final String INDEX_NAME = "id_index";
    /**
     * Builds CREATE INDEX IF NOT EXISTS item_id_index ON item ( id ). It can run more than once
     * but only after CREATE_TABLE_SQL, and it covers lookups on id, which the primary key on
     * id_touch does not.
     */
    public static final String CREATE_INDEX = "CREATE INDEX IF NOT EXISTS "+TABLE_NAME+"_"+INDEX_NAME+" ON "+TABLE_NAME+" ( id );";

    /**
     * In-memory counterpart of the id_touch primary key; delete removes the row matching this
     * value.
     */
    public String idTouch;
    /**
     * Ids of related records kept as strings; each is also reachable through the ItemField
     * constant of the same name, whose set casts the value to String.
     */
    public String siteId;
    public String taxId;
    public String materialId;
    public String availGroupId;
    public String mainVendorId;
    public String familyLinkId;
    public String brandId;
    public String manufacturerId;
    public String modifiedById;
    public String purchaseTypeId;
    public String accountId;
    public String costCenterId;
    public String budgAccId;


    /**
     * Hands the whole object to ItemDAO.insertOrReplaceItem, so db must already contain the item
     * table. None of the three persistence methods here uses the Context argument.
     */
    @Override
    public void insert(SQLiteDatabase db, Context context) {
        ItemDAO.insertOrReplaceItem(db, this);
    }

    /**
     * Unlike insert, this goes through ItemDAO.updateItem rather than the insert-or-replace call.
     */
    @Override
    public void update(SQLiteDatabase db, Context context) {
        ItemDAO.updateItem(db, this);
    }

    @Override
    public void delete(SQLiteDatabase db, Context context) {
        ItemDAO.deleteItem(db, this.idTouch);
    }

    /**
     * Casts through List<?> because Java rejects a direct cast between list types with different
     * element types. The cast is unchecked and returns the same list, so an element that is not a
     * Document throws ClassCastException only when it is read as a Document.
     */
    public List<Document> getDocuments() {
        return (List<Document>) (List<?>)documents;
    }

    /**
     * Same unchecked double cast over characts, returned as List<EntityCharact>.
     */
    public List<EntityCharact> getEntityCharacts() {
        return (List<EntityCharact>) (List<?>)characts;
    }

    /**
     * Same unchecked cast for batches; changes made through the returned list change batches
     * itself.
     */
    public List<ItemBatch> getBatches() { return (List<ItemBatch>)(List<?>)batches; }
}
