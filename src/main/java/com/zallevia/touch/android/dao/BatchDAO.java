/*
 * Builds and runs SQLite queries over batch rows and their linked item, item-warehouse,
 * item-location, warehouse, location, material and prepared-inventory-line tables. It returns
 * Batch entities, batch ids or flattened SearchBatchResult rows. Most reads are assembled from
 * JoinTable/Col descriptors: sqlCols renders each table's aliased select columns and sqlFrom its
 * JOIN clause, and the pieces are concatenated in list order, so a table must come after every
 * table its join refers to. Search methods pair a detail query with a grouped count query, join
 * both as derived tables on COUNT_ID, and map each cursor row through searchBatchResultFromCursor.
 * The alias constants tie inner queries, outer selects and cursor reads together, while writes
 * build literal SQL with DBUtils.quote and run it through execSQL.
 */
package com.zallevia.touch.android.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.activity.PreparedInventoryLineListActivity;
import com.zallevia.touch.android.utils.IDGeneration;
import com.zallevia.touch.android.utils.Log;
import com.zallevia.touch.android.utils.database.DBUtils;
import com.zallevia.touch.android.utils.database.QueryBuilder;
import com.zallevia.touch.domain.Batch;
import com.zallevia.touch.domain.Item;
import com.zallevia.touch.domain.ItemLocation;
import com.zallevia.touch.domain.ItemWarehouse;
import com.zallevia.touch.domain.Material;
import com.zallevia.touch.domain.MovementType;
import com.zallevia.touch.domain.SearchBatchResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * Every member is static apart from the nested descriptor classes, so each method works on the
 * database handle it is given and opens no transaction of its own; callers that need several
 * writes to be atomic must wrap them.
 */
public class BatchDAO {

    /**
     * Output column aliases shared by the generated SELECT lists, join conditions, sort clauses
     * and cursor lookups; renaming one means changing it everywhere at once, otherwise
     * cursor.getColumnIndex returns -1 for that column.
     */
    public static final String ITEM_ID = "_itemId";
    public static final String ITEM_CODE = "_itemCode";
    public static final String ITEM_DESCRIPTION = "_itemDescription";
    public static final String DECIMAL = "_decimal";
    public static final String ITEM_BATCH = "_batch";
    public static final String ITEM_SERIALIZED = "_serialized";
    public static final String ITEM_TYPE_ID = "_itemTypeId";
    public static final String BATCH_ID = "_batchId";
    public static final String BATCH_NUM = "_batchNum";
    public static final String BATCH_MATERIAL_CODE = "_batchMaterialCode";
    public static final String QUANTITY_VALUE = "_quantityValue";
    public static final String PEREMPTION = "_peremption";
    public static final String WAREHOUSE_ID = "_warehouseId";
    public static final String WAREHOUSE_CODE = "_warehouseCode";
    public static final String WAREHOUSE_DESCRIPTION = "_warehouseDescription";
    public static final String LOCATION_ID = "_locationId";
    public static final String LOCATION_CODE = "_locationCode";
    public static final String LOCATION_DESCRIPTION = "_locationDescription";
    public static final String UNIT = "_unit";

    /**
     * Sort expression that falls back to the warehouse code when the description column is NULL,
     * so a warehouse without description still sorts by text, for example a NULL description with
     * code W1 sorts as W1.
     */
    public static final String ORDER_BY_WAREHOUSE = "CASE WHEN " + WAREHOUSE_DESCRIPTION + " IS NULL THEN " + WAREHOUSE_CODE + " ELSE " + WAREHOUSE_DESCRIPTION + " END";
    public static final String ORDER_BY_LOCATION = "CASE WHEN " + LOCATION_DESCRIPTION + " IS NULL THEN " + LOCATION_CODE + " ELSE " + LOCATION_DESCRIPTION + " END";
    /**
     * Alias of the grouping key produced by the count queries (a warehouse id, a location id, a
     * prepared line's location or an item's id_touch depending on the query), which is then
     * compared with the detail rows to attach each group's size.
     */
    public static final String COUNT_ID = "_nbByBloc_idOfRow";
    /**
     * Alias of the per-group row count; the outer queries carry it through unchanged or summed and
     * searchBatchResultFromCursor copies it into categoryNbElts.
     */
    public static final String BATCH_NB_ELT_BY_BLOCK = "_nbEltByBlock";

    public static final String MATERIAL_ID = "_materialId";
    public static final String MATERIAL_CODE = "_materialCode";
    public static final String MATERIAL_DESCRIPTION = "_materialDescription";
    public static final String PIL_ID = "_pilId";
    public static final String PI_ID = "_piId";
    public static final String QUANTITY_COLLECTED = "_quantityCollected";
    public static final String COMMENT = "_comment";
    public static final String CREATED_ON_TOUCH = "_createdOnTouch";
    /**
     * Alias of the COUNT(1) column of the correlated sub query built in
     * buildItemWarehouseSubQuery.
     */
    public static final String COUNTER_SUB_QUERY = "counterSubQuery";

    /**
     * Upserts one batch row and returns its id. A missing id is generated and written back into
     * the passed object. Any embedded related object (item, item location, item warehouse,
     * material, movement type) is saved first and the id its DAO returns replaces the batch's own
     * foreign-key field, so the row always points at what was just saved. The row is written with
     * "insert or replace", so an existing row with the same id is overwritten as a whole.
     */
    public static String insertOrReplaceBatch(SQLiteDatabase db, Batch batch) {
        if(batch.id == null) {
            batch.id = IDGeneration.getNextId();
        }
        // Ajout des objets liés si besoin
        Item item = (Item) batch.item;
        // Start from the stored foreign key and override it only when an embedded Item is present;
        // the same pattern repeats for each related object below.
        String itemId = batch.itemId;
        if(item != null) {
            itemId = ItemDAO.insertOrReplaceItem(db, item);
        }
        ItemLocation itemLocation = (ItemLocation) batch.itemLocation;
        String itemLocationId = batch.itemLocationId;
        if(itemLocation != null) {
            itemLocationId = ItemLocationDAO.insertOrReplaceItemLocation(db, itemLocation);
        }
        ItemWarehouse itemWarehouse = (ItemWarehouse) batch.itemWarehouse;
        String itemWarehouseId = batch.itemWarehouseId;
        if(itemWarehouse != null) {
            itemWarehouseId = ItemWarehouseDAO.insertOrReplaceItemWarehouse(db, itemWarehouse);
        }
        Material material = (Material) batch.material;
        String materialId = batch.materialId;
        if (material != null) {
            materialId = MaterialDAO.insertMaterial(db, material, false, null);
        }

        // material_code takes the embedded material's code when there is one, otherwise the
        // batch's own materialCode, so the stored value can differ from batch.materialCode.
        String batchMaterialCode = material != null? material.code : batch.materialCode;

        MovementType movementType = (MovementType) batch.movementType;
        String movementTypeId = batch.movementTypeId;
        if(movementType != null) {
            movementTypeId = MovementTypeDAO.insertOrReplaceMovementType(db, movementType);
        }
        // String fields are passed through DBUtils.quote while numeric fields are concatenated as
        // they are; the value list must stay in the same order as the column list, since a shifted
        // value would be stored in the wrong column without any error.
        String insert = "insert or replace into batch"
                +" (id,version,description,lastInventory,item_id,batch_num,item_location_id,item_warehouse_id,material_id,modify_date,movementType,peremption,quantity,stockEntry,stockMovementIssue_id,unit,unitPriceHT,valorisation,material_code"
                +") values (" +
                DBUtils.quote(batch.id)  +
                "," + batch.version +
                "," + DBUtils.quote(batch.description) +
                "," + batch.lastInventory +
                "," + DBUtils.quote(itemId) +
                "," + DBUtils.quote(batch.batchNum) +
                "," + DBUtils.quote(itemLocationId) +
                "," + DBUtils.quote(itemWarehouseId) +
                "," + DBUtils.quote(materialId) +
                "," + batch.modifyDate +
                "," + DBUtils.quote(movementTypeId) +
                "," + batch.peremption +
                "," + batch.quantity +
                "," + batch.stockEntry +
                "," + DBUtils.quote(batch.stockMovementIssueID) +
                "," + DBUtils.quote(batch.unit) +
                "," + batch.unitPriceHT +
                "," + batch.valorisation +
                "," + DBUtils.quote(batchMaterialCode) +
                ")";
        // The returned id is the one fixed at the top of the method, so callers get a usable id
        // even when it was generated here.
        db.execSQL(insert);
        return batch.id;
    }

    /**
     * Deletes only the batch row with the given id; the item, location, warehouse and material
     * rows it referred to are left in place.
     */
    public static void deleteItem(SQLiteDatabase db, String batchId) {
        String sql = "delete from batch"
                +" where id"+ "= "+ DBUtils.quote(batchId);
        db.execSQL(sql);
    }

    /**
     * Lists stock rows from two sources combined: location-level stock reached through
     * itemLocation, and warehouse-level stock reached through itemWarehouse whose batches carry no
     * item location. Each row is tagged with the number of rows its warehouse holds across both
     * sources. A null searchParameters leaves every filter null, so nothing is filtered and
     * batches are LEFT joined.
     */
    public static List<SearchBatchResult> findDetailedBatches(SQLiteDatabase db, SearchResultDAO.SearchParameters searchParameters) {
        String filterKeyword = null, codeItem = null, codeWarehouse = null, codeLocationToExclude = null, codeItemToExclude = null;
        Boolean withInnerJoinOnBatch = null;
        if(searchParameters != null) {
            filterKeyword = searchParameters.getFilterKeyword();
            codeItem = searchParameters.getCodeItem();
            codeWarehouse = searchParameters.getCodeWarehouse();
            codeLocationToExclude = searchParameters.getCodeLocationToExclude();
            codeItemToExclude = searchParameters.getCodeItemToExclude();
            withInnerJoinOnBatch = searchParameters.getWithBatch();
        }

        // Location-side count, grouped by l.warehouseId; both trailing flags are null, so it
        // starts from itemLocation and uses a plain COUNT, one per joined row.
        final QueryBuilder builderItemLocationCount = buildQueryLocationCount(filterKeyword,codeItem,
                codeWarehouse,codeLocationToExclude,codeItemToExclude,withInnerJoinOnBatch,null,null);

        // Warehouse-side count, grouped by w.id and restricted to the same batch-without-location
        // rows as the warehouse detail branch.
        final QueryBuilder builderItemWhCount = buildQueryWarehouseCount(filterKeyword,codeItem,
                codeWarehouse,codeLocationToExclude,codeItemToExclude,withInnerJoinOnBatch);

        List<String> columnsAllCount = new ArrayList<>();
        // The outer count sums the two per-warehouse counts. UNION ALL keeps duplicates, so a
        // warehouse with 2 location rows and 2 warehouse rows yields two rows of 2 that sum to 4;
        // a plain UNION would merge them into one row and give 2.
        String[] colsCount = new String[]{
                COUNT_ID,
                "SUM("+BATCH_NB_ELT_BY_BLOCK+") AS "+BATCH_NB_ELT_BY_BLOCK
        };
        columnsAllCount.addAll(Arrays.asList(colsCount));
        QueryBuilder builderCompleteCount = new QueryBuilder();
        builderCompleteCount.select(columnsAllCount.toArray(new String[0]));
        // générer un UNION ALL entre les deux builder ci-dessus, et les mettre comme table dans builderCompleteCount
        builderCompleteCount.from(" ").openBracket();
        builderCompleteCount.addString(builderItemLocationCount.toString() + " UNION ALL " + builderItemWhCount.toString());
        builderCompleteCount.closeBracket();
        builderCompleteCount.groupBy(COUNT_ID);

        // Detail queries for the same two sources, built with the same filters as the counts so
        // each group's size matches the rows actually listed.
        QueryBuilder builderItemLocation = buildQueryItemLocation(filterKeyword,codeItem,codeWarehouse,
                codeLocationToExclude,codeItemToExclude,withInnerJoinOnBatch,null);

        QueryBuilder builderItemWh = buildQueryItemWarehouse(filterKeyword,codeItem,codeWarehouse,
                codeLocationToExclude,codeItemToExclude,withInnerJoinOnBatch);

        List<String> columnsAll = new ArrayList<>();
        String[] cols;

        // Without an item to exclude, the full batch, item and material columns are selected.
        // Stock quantity and unit are only read from the inner queries when a codeItem is given;
        // otherwise DBUtils.quote(null) takes their place in the select list.
        if (codeItemToExclude == null) {
            String quantityCol = (codeItem!=null) ? QUANTITY_VALUE : DBUtils.quote(null);
            String unitCol = (codeItem!=null) ? UNIT : DBUtils.quote(null);
            cols = new String[]{
                    LOCATION_ID, LOCATION_CODE, LOCATION_DESCRIPTION,
                    WAREHOUSE_ID,WAREHOUSE_CODE,WAREHOUSE_DESCRIPTION,
                    BATCH_ID,BATCH_NUM,BATCH_MATERIAL_CODE,quantityCol,PEREMPTION,
                    MATERIAL_ID,MATERIAL_CODE,MATERIAL_DESCRIPTION,
                    ITEM_CODE, ITEM_DESCRIPTION, ITEM_BATCH, ITEM_SERIALIZED, DECIMAL, unitCol,
                    COUNT_ID,
                    BATCH_NB_ELT_BY_BLOCK
            };
        } else {
            // When an item is excluded, the inner branches select no batch, item or material
            // columns (their Col arrays are empty), so the outer select may only name the
            // location, warehouse and count columns.
            cols = new String[]{
                    LOCATION_ID, LOCATION_CODE, LOCATION_DESCRIPTION,
                    WAREHOUSE_ID,WAREHOUSE_CODE,WAREHOUSE_DESCRIPTION,
                    COUNT_ID,
                    BATCH_NB_ELT_BY_BLOCK
            };
        }
        columnsAll.addAll(Arrays.asList(cols));
        QueryBuilder builderComplete = new QueryBuilder();
        builderComplete.select(columnsAll.toArray(new String[0]));
        // générer un UNION entre les deux builder ci-dessus, et les mettre comme table dans builderComplete
        builderComplete.from(" ").openBracket();
        // Both branches produce the same number of columns in the same order (the warehouse branch
        // opens with three '' placeholders for the location columns), and the result takes its
        // column names from the first, location branch. UNION also removes duplicate rows within
        // and across branches.
        builderComplete.addString(builderItemLocation.toString() + " UNION " + builderItemWh.toString());
        builderComplete.closeBracket();

        // Tables à joindre
        builderComplete.addString(",").openBracket();
        // The comma makes a cross join with the count table, which the following condition narrows
        // down.
        builderComplete.addString(builderCompleteCount.toString());
        // Matching WAREHOUSE_ID to COUNT_ID attaches to each detail row the summed count of its
        // warehouse; a detail row whose warehouse has no count row is dropped by this join.
        builderComplete.closeBracket();

        // Conditions de jointures
        builderComplete.where(WAREHOUSE_ID,COUNT_ID);

        // Tri
        builderComplete.orderby(ORDER_BY_WAREHOUSE, false);
        builderComplete.orderby(ORDER_BY_LOCATION, false);

        String sql = builderComplete.toString();

        Cursor cursor = db.rawQuery(sql, null);

        // Each row is mapped with the WAREHOUSE grouping, so categoryCode is the warehouse code
        // and categoryNbElts is the joined warehouse count.
        int entityCount = cursor.getCount();
        List<SearchBatchResult> entities = new ArrayList<>(entityCount);
        for (int i = 0; i < entityCount; i++) {
            cursor.moveToPosition(i);
            entities.add(searchBatchResultFromCursor(cursor,GroupByType.WAREHOUSE));
        }
        cursor.close();
        return entities;
    }

    /**
     * Looks up a batch by its five foreign keys, each quoted and added as a filter. Returns null
     * when no row matches; when several rows match, only the first in cursor order is read.
     */
    public static Batch getBatchByItemIdItemWarehouseIdItemLocationIdBatchNumMaterialId(SQLiteDatabase db, String itemId, String itemWarehouseId, String itemLocationId, String batchNum, String materialId) {
        Batch batch = null;
        final QueryBuilder builder = new QueryBuilder();
        builder.select(Batch.ALL_COLUMNS)
                .from("batch");
        builder.where("item_id", DBUtils.quote(itemId));
        builder.where("item_warehouse_id", DBUtils.quote(itemWarehouseId));
        builder.where("item_location_id", DBUtils.quote(itemLocationId));
        builder.where("batch_num", DBUtils.quote(batchNum));
        builder.where("material_id", DBUtils.quote(materialId));

        Cursor cursor = db.rawQuery(builder.toString(), null);
        if(cursor.getCount() > 0) {
            cursor.moveToFirst();
            batch = batchFromCursor(cursor);
        }
        cursor.close();
        return batch;
    }

    /**
     * Resolves a batch id from functional codes. The item code and warehouse code are mandatory
     * and an IllegalArgumentException is thrown when either is null or empty. Item, item warehouse
     * and warehouse are INNER joined, so batches missing any of these links are never returned.
     */
    public static String getBatchByCriteria(SQLiteDatabase db, String itemCode, String warehouseCode, String locationCode, String materialCode, String batchNum) {
        String batchId = null;
        if(itemCode == null || itemCode.isEmpty()) {
            throw new IllegalArgumentException("Le code article doit être renseigné");
        }
        if(warehouseCode == null || warehouseCode.isEmpty()) {
            throw new IllegalArgumentException("Le code magasin doit être renseigné");
        }
        List<BatchDAO.JoinTable> tables = new ArrayList<>();
        // Local alias under which the batch id is selected and later read back from the cursor.
        final String COL_ID = "batchId";

        JoinTable batchTable = new JoinTable("batch","b",new BatchDAO.Col[]{
                new BatchDAO.Col("id",COL_ID),
        });
        tables.add(batchTable);

        // In the join constructor the third string is a column of the new table and the fourth a
        // column of the referenced table, giving i.id_touch = b.item_id here.
        JoinTable itemTable = new JoinTable("item","i",new BatchDAO.Col[]{
        },batchTable, "id_touch","item_id",true);
        tables.add(itemTable);

        JoinTable itemWarehouseTable = new JoinTable("itemWarehouse","iw",new BatchDAO.Col[]{
        },batchTable, "id","item_warehouse_id",true);
        tables.add(itemWarehouseTable);

        JoinTable warehouseTable = new JoinTable("warehouse","w",new BatchDAO.Col[]{
        },itemWarehouseTable, "id","warehouse_id",true);
        tables.add(warehouseTable);

        // The location tables are joined only when a location code is given; as INNER joins they
        // would otherwise drop every batch without an item location. locationTable stays null
        // otherwise and is used below only under the same test.
        JoinTable locationTable = null;
        if(locationCode != null && !locationCode.isEmpty()) {
            JoinTable itemLocationTable = new JoinTable("itemLocation","il",new BatchDAO.Col[]{
            },batchTable, "id","item_location_id",true);
            tables.add(itemLocationTable);

            locationTable = new JoinTable("location","l",new BatchDAO.Col[]{
            },itemLocationTable, "id","location_id",true);
            tables.add(locationTable);
        }

        List<String> columns = new ArrayList<>();
        StringBuilder from = new StringBuilder();

        // Tables are rendered in list order, and only the first one (the batch, built without
        // joins) is emitted as a bare "batch AS b"; every later table adds a JOIN that refers to
        // aliases already declared.
        for(BatchDAO.JoinTable joinTable : tables) {
            columns.addAll(joinTable.sqlCols());
            from.append(" ").append(joinTable.sqlFrom());
        }

        QueryBuilder builder = new QueryBuilder();
        builder.select(columns.toArray(new String[0]))
                .from(from.toString());
        // Item and warehouse are matched on their codes through the joins rather than on ids,
        // which is why those tables are joined without selecting any column.
        builder.where(itemTable.alias+".code",DBUtils.quote(itemCode));
        builder.where(warehouseTable.alias+".code",DBUtils.quote(warehouseCode));

        if(locationCode != null && !locationCode.isEmpty()) {
            builder.where(locationTable.alias+".code",DBUtils.quote(locationCode));
        }

        if(materialCode != null && !materialCode.isEmpty()) {
            builder.where(batchTable.alias + ".material_code", DBUtils.quote(materialCode));
        }

        if(batchNum != null && !batchNum.isEmpty()) {
            builder.where(batchTable.alias + ".batch_num", DBUtils.quote(batchNum));
        }

        // Returns the id of the first matching row, or null when nothing matches.
        Cursor cursor = db.rawQuery(builder.toString(), null);
        int entityCount = cursor.getCount();
        if(entityCount > 0) {
            cursor.moveToFirst();
            batchId = cursor.getString(cursor.getColumnIndex(COL_ID));
        }
        cursor.close();
        return batchId;
    }

    /**
     * Resolves a batch id from optional criteria; every join is a LEFT join and every filter is
     * skipped when its value is null or empty. With all arguments empty the WHERE clause is just 1
     * = 1 and the first batch in cursor order is returned. Warehouse and location are filtered
     * directly on the link-row ids, the item on its code.
     */
    public static String getBatchByFunctionalKey(SQLiteDatabase db, String itemCode, String itemWarehouseId, String itemLocationId, String materialCode, String batchNum) {
        String batchId = null;

        JoinTable batchTable = new JoinTable("batch","b",new BatchDAO.Col[]{
                new BatchDAO.Col("id",BATCH_ID),
       });
        JoinTable itemLocationTable = new JoinTable("itemLocation","il",new BatchDAO.Col[]{
        },batchTable, "id","item_location_id", false);
        JoinTable itemWarehouseTable = new JoinTable("itemWarehouse","iw",new BatchDAO.Col[]{
        },batchTable, "id","item_warehouse_id", false);
        JoinTable itemTable = new JoinTable("item","i",new BatchDAO.Col[]{
        },batchTable, "id_touch","item_id", false);


        List<BatchDAO.JoinTable> tables = new ArrayList<>();
        tables.add(batchTable);
        tables.add(itemLocationTable);
        tables.add(itemWarehouseTable);
        tables.add(itemTable);

        List<String> columns = new ArrayList<>();
        StringBuilder from = new StringBuilder();

        for(BatchDAO.JoinTable joinTable : tables) {
            columns.addAll(joinTable.sqlCols());
            from.append(" ").append(joinTable.sqlFrom());
        }
        QueryBuilder builder = new QueryBuilder();
        builder.select(columns.toArray(new String[0]))
                .from(from.toString());
        // 1 = 1 en tête du where pour pouvoir enchaîner les filtres facultatifs avec AND
        builder.where("1 = 1");
        // Each optional filter adds its own AND after the 1 = 1 seed, so any subset of filters
        // forms a valid clause.
        if(itemLocationId != null && !itemLocationId.isEmpty()) {
            builder.addAndOperation();
            builder.addString(itemLocationTable.alias + ".id=" + DBUtils.quote(itemLocationId));
        }

        if(itemWarehouseId != null && !itemWarehouseId.isEmpty()) {
            builder.addAndOperation();
            builder.addString(itemWarehouseTable.alias + ".id=" + DBUtils.quote(itemWarehouseId));
        }

        // Although item is LEFT joined, a condition on i.code rejects rows with no item, so
        // batches without item drop out once itemCode is given.
        if(itemCode != null && !itemCode.isEmpty()) {
            builder.addAndOperation();
            builder.addString(itemTable.alias)
                    .addString(".")
                    .addString("code")
                    .addString("=")
                    .addString(DBUtils.quote(itemCode));
        }

        if(batchNum != null && !batchNum.isEmpty()) {
            builder.addAndOperation();
            builder.addString(batchTable.alias + ".batch_num=" + DBUtils.quote(batchNum));
        }

        if(materialCode != null && !materialCode.isEmpty()) {
            builder.addAndOperation();
            builder.addString(batchTable.alias + ".material_code=" + DBUtils.quote(materialCode));
        }

        Cursor cursor = db.rawQuery(builder.toString(), null);
        int entityCount = cursor.getCount();
        if(entityCount > 0) {
            cursor.moveToFirst();
            batchId = cursor.getString(cursor.getColumnIndex(BATCH_ID));
        }
        cursor.close();
        return batchId;
    }

    /**
     * Lists distinct location and warehouse pairs from location-level stock only, each tagged with
     * the number of distinct locations in its warehouse. Warehouse-level stock is not queried
     * here, and the rows carry no batch, item or material columns.
     */
    public static List<SearchBatchResult> findDetailedBatchesWithoutItemWh(SQLiteDatabase db, SearchResultDAO.SearchParameters searchParameters) {
        String filterKeyword = null, codeItem = null, codeWarehouse = null, codeLocationToExclude = null, codeItemToExclude = null;
        Boolean fromInventorySpontaneous = null, withInnerJoinOnBatch = null;
        if(searchParameters != null) {
            filterKeyword = searchParameters.getFilterKeyword();
            codeItem = searchParameters.getCodeItem();
            codeWarehouse = searchParameters.getCodeWarehouse();
            codeLocationToExclude = searchParameters.getCodeLocationToExclude();
            codeItemToExclude = searchParameters.getCodeItemToExclude();
            fromInventorySpontaneous = searchParameters.getForInventorySpontaneous();
            withInnerJoinOnBatch = searchParameters.getWithBatch();
        }

        // fromLocationChange is true unless fromInventorySpontaneous is TRUE. With null or false
        // the count starts from location and LEFT joins itemLocation, so a location with no item
        // still counts; with TRUE it starts from itemLocation and only keyword and item filters
        // apply. Either way exactly one flag is true, so the count is COUNT(DISTINCT l.id).
        final QueryBuilder builderItemLocationCount = buildQueryLocationCount(filterKeyword,codeItem,
                codeWarehouse,codeLocationToExclude,codeItemToExclude,withInnerJoinOnBatch, fromInventorySpontaneous, !Boolean.TRUE.equals(fromInventorySpontaneous));

        QueryBuilder builderItemLocation = buildQueryItemLocation(filterKeyword,codeItem,codeWarehouse,
                codeLocationToExclude,codeItemToExclude,withInnerJoinOnBatch, fromInventorySpontaneous);

        List<String> columnsAll = new ArrayList<>();
        String[] cols;

        // Prefixing the first column with DISTINCT makes the whole select distinct, so a location
        // holding several items or batches appears once, consistent with the distinct location
        // count.
        cols = new String[]{
                "DISTINCT "+LOCATION_ID, LOCATION_CODE, LOCATION_DESCRIPTION,
                WAREHOUSE_ID,WAREHOUSE_CODE,WAREHOUSE_DESCRIPTION,
                COUNT_ID,
                BATCH_NB_ELT_BY_BLOCK
        };
        columnsAll.addAll(Arrays.asList(cols));
        QueryBuilder builderComplete = new QueryBuilder();
        builderComplete.select(columnsAll.toArray(new String[0]));
        builderComplete.from(" ").openBracket();
        builderComplete.addString(builderItemLocation.toString());
        builderComplete.closeBracket();

        // Tables à joindre
        builderComplete.addString(",").openBracket();
        builderComplete.addString(builderItemLocationCount.toString());
        // The derived count table is cross joined and then restricted to the row whose COUNT_ID
        // equals the detail row's warehouse id.
        builderComplete.closeBracket();

        // Conditions de jointures
        builderComplete.where(WAREHOUSE_ID,COUNT_ID);

        // Tri
        builderComplete.orderby(ORDER_BY_WAREHOUSE, false);
        builderComplete.orderby(ORDER_BY_LOCATION, false);

        String sql = builderComplete.toString();

        Cursor cursor = db.rawQuery(sql, null);

        int entityCount = cursor.getCount();
        List<SearchBatchResult> entities = new ArrayList<>(entityCount);
        for (int i = 0; i < entityCount; i++) {
            cursor.moveToPosition(i);
            entities.add(searchBatchResultFromCursor(cursor,GroupByType.WAREHOUSE));
        }
        cursor.close();
        return entities;
    }

    /**
     * Maps the current cursor row to a SearchBatchResult by alias and fills the category fields
     * that group rows for display. The ITEM_* columns are read only when the query selected them;
     * otherwise those fields keep their defaults.
     */
    private static SearchBatchResult searchBatchResultFromCursor(Cursor cursor, GroupByType groupBy) {
        SearchBatchResult entity = new SearchBatchResult();
        entity.id = DBUtils.getString(cursor, cursor.getColumnIndex(BATCH_ID));
        entity.batchNum = DBUtils.getString(cursor, cursor.getColumnIndex(BATCH_NUM));
        entity.warehouseId = DBUtils.getString(cursor, cursor.getColumnIndex(WAREHOUSE_ID));
        entity.warehouseCode = DBUtils.getString(cursor, cursor.getColumnIndex(WAREHOUSE_CODE));
        entity.warehouseDesc = DBUtils.getString(cursor, cursor.getColumnIndex(WAREHOUSE_DESCRIPTION));
        entity.locationId = DBUtils.getString(cursor, cursor.getColumnIndex(LOCATION_ID));
        entity.locationCode = DBUtils.getString(cursor, cursor.getColumnIndex(LOCATION_CODE));
        entity.locationDesc = DBUtils.getString(cursor, cursor.getColumnIndex(LOCATION_DESCRIPTION));
        entity.materialId = DBUtils.getString(cursor, cursor.getColumnIndex(MATERIAL_ID));
        entity.materialCode = DBUtils.getString(cursor, cursor.getColumnIndex(MATERIAL_CODE));
        // À défaut de matériel lié, on reprend le code matériel porté par le lot
        if(entity.materialCode == null || entity.materialCode.isEmpty()) {
            entity.materialCode = DBUtils.getString(cursor, cursor.getColumnIndex(BATCH_MATERIAL_CODE));
        }
        entity.materialDesc = DBUtils.getString(cursor, cursor.getColumnIndex(MATERIAL_DESCRIPTION));
        entity.peremption = DBUtils.getLong(cursor, cursor.getColumnIndex(PEREMPTION));
        entity.stockQuantity = DBUtils.getDouble(cursor, cursor.getColumnIndex(QUANTITY_VALUE));
        entity.unit = DBUtils.getString(cursor, cursor.getColumnIndex(UNIT));
        entity.decimal = DBUtils.getInt(cursor, cursor.getColumnIndex(DECIMAL));
        // WAREHOUSE uses the warehouse code and description (falling back to the code when the
        // description is null) plus the joined count; LOCATION uses the location fields without
        // fallback; any other value, including null, puts every row in one unnamed category whose
        // size is the total row count, for example 12 rows each get categoryNbElts 12.
        if(GroupByType.WAREHOUSE.equals(groupBy)) {
            entity.categoryCode = entity.warehouseCode;
            entity.categoryDesc = entity.warehouseDesc != null ? entity.warehouseDesc : entity.warehouseCode;
            entity.categoryNbElts = DBUtils.getInt(cursor, cursor.getColumnIndex(BATCH_NB_ELT_BY_BLOCK));
        } else if(GroupByType.LOCATION.equals(groupBy)) {
            entity.categoryCode = entity.locationCode;
            entity.categoryDesc = entity.locationDesc;
            entity.categoryNbElts = DBUtils.getInt(cursor, cursor.getColumnIndex(BATCH_NB_ELT_BY_BLOCK));
        } else {
            entity.categoryCode = "";
            entity.categoryDesc = "";
            entity.categoryNbElts = cursor.getCount();
        }
        // Colonnes de l'article, seulement si présentes dans la requête
        if(cursor.getColumnIndex(ITEM_CODE) != -1) {
            entity.itemCode = DBUtils.getString(cursor, cursor.getColumnIndex(ITEM_CODE));
        }
        if(cursor.getColumnIndex(ITEM_DESCRIPTION) != -1) {
            entity.itemDescription = DBUtils.getString(cursor, cursor.getColumnIndex(ITEM_DESCRIPTION));
        }
        if(cursor.getColumnIndex(ITEM_BATCH) != -1) {
            // Boolean.TRUE.equals turns a null or missing flag into false, so itemBatch and
            // itemSerialized are never null once set here.
            entity.itemBatch = Boolean.TRUE.equals(DBUtils.getBoolean(cursor, cursor.getColumnIndex(ITEM_BATCH)));
        }
        if(cursor.getColumnIndex(ITEM_SERIALIZED) != -1) {
            entity.itemSerialized = Boolean.TRUE.equals(DBUtils.getBoolean(cursor, cursor.getColumnIndex(ITEM_SERIALIZED)));
        }
        return entity;
    }

    /**
     * Returns null without querying when the id is null or empty, and also when no row has that
     * id, in which case an error is logged with the id.
     */
    public static Batch getBatch(SQLiteDatabase db, String batchID) {
        Batch batch = null;
        if(!TextUtils.isEmpty(batchID)) {
            final QueryBuilder builder = new QueryBuilder().select(Batch.ALL_COLUMNS).from("batch");
            builder.addString(" WHERE ").addString("id").addString(" = ").addString(DBUtils.quote(batchID));
            String sql = builder.toString();
            Cursor cursor = db.rawQuery(sql, null);
            if(cursor.getCount() > 0) {
                cursor.moveToFirst();
                batch = batchFromCursor(cursor);
            } else {
                Log.e("CARLTouch", "BatchDAO.getBatch : No batch found for id " + batchID);
            }
            cursor.close();
        }
        return batch;
    }

    /**
     * Expects the raw batch column names selected through Batch.ALL_COLUMNS, not the aliases used
     * by the search queries. Text columns are read directly from the cursor and numeric ones
     * through the DBUtils helpers; the movementType column holds the movement type id.
     */
    private static Batch batchFromCursor(Cursor cursor) {
        Batch batch = new Batch();
        batch.id = cursor.getString(cursor.getColumnIndex("id"));
        batch.batchNum = cursor.getString(cursor.getColumnIndex("batch_num"));
        batch.description = cursor.getString(cursor.getColumnIndex("description"));
        batch.itemId = cursor.getString(cursor.getColumnIndex("item_id"));
        batch.itemLocationId = cursor.getString(cursor.getColumnIndex("item_location_id"));
        batch.itemWarehouseId = cursor.getString(cursor.getColumnIndex("item_warehouse_id"));
        batch.lastInventory = DBUtils.getLong(cursor, cursor.getColumnIndex("lastInventory"));
        batch.materialId = cursor.getString(cursor.getColumnIndex("material_id"));
        batch.modifyDate = DBUtils.getLong(cursor, cursor.getColumnIndex("modify_date"));
        batch.movementTypeId = cursor.getString(cursor.getColumnIndex("movementType"));
        batch.peremption = DBUtils.getLong(cursor, cursor.getColumnIndex("peremption"));
        batch.quantity = DBUtils.getDouble(cursor, cursor.getColumnIndex("quantity"));
        batch.stockEntry = DBUtils.getLong(cursor, cursor.getColumnIndex("stockEntry"));
        batch.stockMovementIssueID = cursor.getString(cursor.getColumnIndex("stockMovementIssue_id"));
        batch.unit = cursor.getString(cursor.getColumnIndex("unit"));
        batch.unitPriceHT = DBUtils.getDouble(cursor, cursor.getColumnIndex("unitPriceHT"));
        batch.valorisation = DBUtils.getDouble(cursor, cursor.getColumnIndex("valorisation"));
        batch.version = DBUtils.getLong(cursor, cursor.getColumnIndex("version"));
        batch.materialCode = cursor.getString(cursor.getColumnIndex("material_code"));
        return batch;
    }

    /**
     * The write itself is insertOrReplaceBatch, so a batch with a null id is given a new id and
     * saved as a new row, and embedded related objects are saved too.
     */
    public static void updateBatch(SQLiteDatabase db, Batch batch) {
        getBatch(db, batch.id);
        insertOrReplaceBatch(db, batch);
    }

    /**
     * Lists location-level stock without grouping or counting: batches are LEFT joined, so item
     * locations without any batch appear with empty batch fields. Every row is mapped with a null
     * grouping, making categoryNbElts the total row count, and the item description and flags are
     * not selected, so those fields stay unset.
     */
    public static List<SearchBatchResult> findDetailedBatchesWithoutGroupBy(SQLiteDatabase db, SearchResultDAO.SearchParameters searchParameters) {
        String filterKeyword = null, codeItem = null, codeWarehouse = null, codeLocationToExclude = null;
        if(searchParameters != null) {
            filterKeyword = searchParameters.getFilterKeyword();
            codeItem = searchParameters.getCodeItem();
            codeWarehouse = searchParameters.getCodeWarehouse();
            codeLocationToExclude = searchParameters.getCodeLocationToExclude();
        }

        // Null exclusion, batch-join flag and spontaneous flag select the full-column,
        // non-spontaneous layout of buildQueryItemLocation.
        QueryBuilder builderItemLocation = buildQueryItemLocation(filterKeyword,codeItem,codeWarehouse,
                codeLocationToExclude,null,null,null);

        List<String> columnsAll = new ArrayList<>();
        String[] cols = new String[]{
                LOCATION_ID, LOCATION_CODE, LOCATION_DESCRIPTION,
                WAREHOUSE_ID,WAREHOUSE_CODE,WAREHOUSE_DESCRIPTION,
                BATCH_ID,BATCH_NUM,BATCH_MATERIAL_CODE,QUANTITY_VALUE,PEREMPTION,
                MATERIAL_ID,MATERIAL_CODE,MATERIAL_DESCRIPTION,
                ITEM_CODE,DECIMAL,UNIT
        };
        columnsAll.addAll(Arrays.asList(cols));
        QueryBuilder builderComplete = new QueryBuilder();
        builderComplete.select(columnsAll.toArray(new String[0]));
        builderComplete.from(" ").openBracket();
        builderComplete.addString(builderItemLocation.toString());
        builderComplete.closeBracket();

        // Tri
        builderComplete.orderby(ORDER_BY_WAREHOUSE, false);
        builderComplete.orderby(ORDER_BY_LOCATION, false);

        String sql = builderComplete.toString();

        Cursor cursor = db.rawQuery(sql, null);

        int entityCount = cursor.getCount();
        List<SearchBatchResult> entities = new ArrayList<>(entityCount);
        for (int i = 0; i < entityCount; i++) {
            cursor.moveToPosition(i);
            entities.add(searchBatchResultFromCursor(cursor,null));
        }
        cursor.close();
        return entities;
    }

    /**
     * Builds the warehouse-level detail query: itemWarehouse, its warehouse, item (alias iWh),
     * batches linked by item_warehouse_id (INNER only when withInnerJoinOnBatch is TRUE) and each
     * batch's material. When an item is excluded every Col array except the warehouse's is empty,
     * leaving only the placeholder and warehouse columns.
     */
    private static QueryBuilder buildQueryItemWarehouse(String filterKeyword, String codeItem, String codeWarehouse,
                                                        String codeLocationToExclude, String codeItemToExclude,
                                                        Boolean withInnerJoinOnBatch){
        List<JoinTable> tableItemWarehouse = new ArrayList<>();
        JoinTable itemWarehouseTable;
        JoinTable warehouseTableToWh;
        JoinTable batchTableToWh;
        JoinTable itemTableToWh;
        JoinTable materialTableToWh;
        if(codeItemToExclude == null) {
            itemWarehouseTable = new JoinTable("itemWarehouse","iw",new BatchDAO.Col[]{
            });

            warehouseTableToWh = new JoinTable("warehouse","w",new BatchDAO.Col[]{
                    new BatchDAO.Col("id",WAREHOUSE_ID),
                    new BatchDAO.Col("code",WAREHOUSE_CODE),
                    new BatchDAO.Col("description",WAREHOUSE_DESCRIPTION)
            },itemWarehouseTable, "id","warehouse_id",false);

            // Joins on b.item_warehouse_id = iw.id; as a LEFT join, an item warehouse without
            // batches still yields one row with null batch columns.
            batchTableToWh = new JoinTable("batch","b",new BatchDAO.Col[]{
                    new BatchDAO.Col("id",BATCH_ID),
                    new BatchDAO.Col("batch_num",BATCH_NUM),
                    new BatchDAO.Col("quantity",QUANTITY_VALUE),
                    new BatchDAO.Col("peremption",PEREMPTION),
                    new BatchDAO.Col("material_code",BATCH_MATERIAL_CODE)
            },itemWarehouseTable, "item_warehouse_id","id",Boolean.TRUE.equals(withInnerJoinOnBatch));

            itemTableToWh = new JoinTable("item","iWh",new BatchDAO.Col[]{
                    new BatchDAO.Col("code",ITEM_CODE),
                    new BatchDAO.Col("description",ITEM_DESCRIPTION),
                    new BatchDAO.Col("batch",ITEM_BATCH),
                    new BatchDAO.Col("registered",ITEM_SERIALIZED),
                    new BatchDAO.Col("decimal",DECIMAL),
                    new BatchDAO.Col("unit",UNIT)
            },itemWarehouseTable,"id_touch","item_id",false);

            materialTableToWh = new JoinTable("material", "m", new BatchDAO.Col[]{
                    new BatchDAO.Col("id", MATERIAL_ID),
                    new BatchDAO.Col("code", MATERIAL_CODE),
                    new BatchDAO.Col("description", MATERIAL_DESCRIPTION)
            }, batchTableToWh,"id_touch","material_id",false);

        }
        else {
            itemWarehouseTable = new JoinTable("itemWarehouse","iw",new BatchDAO.Col[]{
            });

            warehouseTableToWh = new JoinTable("warehouse","w",new BatchDAO.Col[]{
                    new BatchDAO.Col("id",WAREHOUSE_ID),
                    new BatchDAO.Col("code",WAREHOUSE_CODE),
                    new BatchDAO.Col("description",WAREHOUSE_DESCRIPTION)
            },itemWarehouseTable, "id","warehouse_id",false);

            batchTableToWh = new JoinTable("batch","b",new BatchDAO.Col[]{},
                    itemWarehouseTable, "item_warehouse_id","id",Boolean.TRUE.equals(withInnerJoinOnBatch));

            itemTableToWh = new JoinTable("item","iWh",new BatchDAO.Col[]{},itemWarehouseTable,
                    "id_touch","item_id",false);

            materialTableToWh = new JoinTable("material", "m", new BatchDAO.Col[] {}, batchTableToWh,
                    "id_touch", "material_id", false);

        }

        // The item joins only itemWarehouse, so it may come before the batch; the material must
        // follow the batch because its join refers to alias b.
        tableItemWarehouse.add(itemWarehouseTable);
        tableItemWarehouse.add(warehouseTableToWh);
        tableItemWarehouse.add(itemTableToWh);
        tableItemWarehouse.add(batchTableToWh);
        tableItemWarehouse.add(materialTableToWh);

        List<String> columnsWh= new ArrayList<>();

        // Three empty-string columns fill the location id, code and description slots so this
        // query lines up column by column with the location branch it is UNIONed with.
        String[] columnsSearch = new String[]{"''","''","''"};
        columnsWh.addAll(Arrays.asList(columnsSearch));

        StringBuilder fromWh = new StringBuilder();

        for(BatchDAO.JoinTable joinTable : tableItemWarehouse) {
            columnsWh.addAll(joinTable.sqlCols());
            fromWh.append(" ").append(joinTable.sqlFrom());
        }

        // A null location table is passed, so the location exclusion and location keyword tests
        // are skipped for this branch, and the batch-without-location restriction is appended.
        return buildWhereQueryItemWarehouse(filterKeyword,codeItem,codeWarehouse,codeLocationToExclude,null,warehouseTableToWh,itemTableToWh,
                columnsWh,fromWh,codeItemToExclude,withInnerJoinOnBatch,batchTableToWh, materialTableToWh);

    }

    /**
     * Builds the location-level detail query in one of three layouts. Spontaneous inventory
     * selects only location and warehouse columns, never joins material, and applies only keyword
     * and item filters. Otherwise it selects full columns from itemLocation, or, when an item is
     * excluded, starts from location and selects only location and warehouse columns.
     */
    private static QueryBuilder buildQueryItemLocation(String filterKeyword, String codeItem, String codeWarehouse,
                                                       String codeLocationToExclude, String codeItemToExclude,
                                                       Boolean withInnerJoinOnBatch, Boolean fromSpontaneousInventory) {
        List<JoinTable> tableItemLocation = new ArrayList<>();
        JoinTable itemLocationTable;
        JoinTable itemTableToLoc;
        JoinTable locationTable;
        JoinTable warehouseTable;
        JoinTable batchTable;
        JoinTable materialTable = null;

        if (Boolean.TRUE.equals(fromSpontaneousInventory)) {
            itemLocationTable = new JoinTable("itemLocation","il",new BatchDAO.Col[]{
            });
            itemTableToLoc = new JoinTable("item","i",new BatchDAO.Col[]{
            },itemLocationTable, "id_touch","item_id",false);

            locationTable = new JoinTable("location","l",new BatchDAO.Col[]{
                    new BatchDAO.Col("id", LOCATION_ID),
                    new BatchDAO.Col("code", LOCATION_CODE),
                    new BatchDAO.Col("description",LOCATION_DESCRIPTION)
            },itemLocationTable, "id","location_id",false);

            // The warehouse is reached through location.warehouseId, not through itemLocation, so
            // the warehouse shown is always the location's own.
            warehouseTable = new JoinTable("warehouse","w",new BatchDAO.Col[]{
                    new BatchDAO.Col("id", WAREHOUSE_ID),
                    new BatchDAO.Col("code", WAREHOUSE_CODE),
                    new BatchDAO.Col("description", WAREHOUSE_DESCRIPTION)
            },locationTable, "id","warehouseId",false);

            batchTable = new JoinTable("batch","b",new BatchDAO.Col[]{
            }, itemLocationTable, "item_location_id","id",Boolean.TRUE.equals(withInnerJoinOnBatch));
        }
        else {
            if (codeItemToExclude == null) {
                itemLocationTable = new JoinTable("itemLocation","il",new BatchDAO.Col[]{
                });
                locationTable = new JoinTable("location","l",new BatchDAO.Col[]{
                        new BatchDAO.Col("id", LOCATION_ID),
                        new BatchDAO.Col("code", LOCATION_CODE),
                        new BatchDAO.Col("description",LOCATION_DESCRIPTION)
                },itemLocationTable, "id","location_id",false);

                warehouseTable = new JoinTable("warehouse","w",new BatchDAO.Col[]{
                        new BatchDAO.Col("id", WAREHOUSE_ID),
                        new BatchDAO.Col("code", WAREHOUSE_CODE),
                        new BatchDAO.Col("description", WAREHOUSE_DESCRIPTION)
                },locationTable, "id","warehouseId",false);

                batchTable = new JoinTable("batch","b",new BatchDAO.Col[]{
                        new BatchDAO.Col("id",BATCH_ID),
                        new BatchDAO.Col("batch_num",BATCH_NUM),
                        new BatchDAO.Col("quantity",QUANTITY_VALUE),
                        new BatchDAO.Col("peremption",PEREMPTION),
                        new BatchDAO.Col("material_code",BATCH_MATERIAL_CODE)
                }, itemLocationTable, "item_location_id","id",Boolean.TRUE.equals(withInnerJoinOnBatch));

                itemTableToLoc = new JoinTable("item","i",new BatchDAO.Col[]{
                        new BatchDAO.Col("code",ITEM_CODE),
                        new BatchDAO.Col("description",ITEM_DESCRIPTION),
                        new BatchDAO.Col("batch",ITEM_BATCH),
                        new BatchDAO.Col("registered",ITEM_SERIALIZED),
                        new BatchDAO.Col("decimal",DECIMAL),
                        new BatchDAO.Col("unit",UNIT)
                },itemLocationTable,"id_touch","item_id",false);
                materialTable = new JoinTable("material", "m", new BatchDAO.Col[]{
                        new BatchDAO.Col("id", MATERIAL_ID),
                        new BatchDAO.Col("code", MATERIAL_CODE),
                        new BatchDAO.Col("description", MATERIAL_DESCRIPTION)
                }, batchTable, "id_touch", "material_id", false);
            } else {
                // Starting from location and LEFT joining itemLocation keeps locations that have
                // no item at all; their item code is NULL and passes the "IS NULL" branch of the
                // exclusion filter.
                locationTable = new JoinTable("location","l",new BatchDAO.Col[]{
                        new BatchDAO.Col("id", LOCATION_ID),
                        new BatchDAO.Col("code", LOCATION_CODE),
                        new BatchDAO.Col("description",LOCATION_DESCRIPTION)
                });
                itemLocationTable = new JoinTable("itemLocation","il",new BatchDAO.Col[]{
                },locationTable,"location_id","id",false);

                warehouseTable = new JoinTable("warehouse","w",new BatchDAO.Col[]{
                        new BatchDAO.Col("id", WAREHOUSE_ID),
                        new BatchDAO.Col("code", WAREHOUSE_CODE),
                        new BatchDAO.Col("description", WAREHOUSE_DESCRIPTION)
                },locationTable, "id","warehouseId",false);

                batchTable = new JoinTable("batch","b",new BatchDAO.Col[]{
                }, itemLocationTable, "item_location_id","id",Boolean.TRUE.equals(withInnerJoinOnBatch));

                itemTableToLoc = new JoinTable("item","i",new BatchDAO.Col[]{
                },itemLocationTable,"id_touch","item_id",false);

                materialTable = new JoinTable("material", "m", new BatchDAO.Col[]{
                }, batchTable, "id_touch", "material_id", false);
            }
        }
        // The table built without joins must be rendered first, since it is the only one emitted
        // without a JOIN keyword: location in the exclusion layout, itemLocation otherwise.
        if (!Boolean.TRUE.equals(fromSpontaneousInventory) && codeItemToExclude != null) {
            tableItemLocation.add(locationTable);
            tableItemLocation.add(itemLocationTable);
        }
        else {
            tableItemLocation.add(itemLocationTable);
            tableItemLocation.add(locationTable);
        }
        tableItemLocation.add(warehouseTable);
        tableItemLocation.add(itemTableToLoc);
        tableItemLocation.add(batchTable);

        // The material table is still null in the spontaneous layout and must not be added,
        // otherwise the loop below would call sqlCols on null.
        if (!Boolean.TRUE.equals(fromSpontaneousInventory))
            tableItemLocation.add(materialTable);

        List<String> columnsSearch = new ArrayList<>();
        StringBuilder from = new StringBuilder();

        for(BatchDAO.JoinTable joinTable : tableItemLocation) {
            columnsSearch.addAll(joinTable.sqlCols());
            from.append(" ").append(joinTable.sqlFrom());
        }

        // The long buildQuery applies warehouse, location exclusion, item exclusion and
        // positive-quantity filters; the short one only keyword and item code.
        return (!Boolean.TRUE.equals(fromSpontaneousInventory))?
                buildQuery(filterKeyword,codeItem,codeWarehouse,codeLocationToExclude,locationTable,warehouseTable,
                        itemTableToLoc,columnsSearch,from,codeItemToExclude,withInnerJoinOnBatch,batchTable, materialTable)
                :
                buildQuery(filterKeyword,codeItem,locationTable,warehouseTable,itemTableToLoc,columnsSearch,from);
    }

    /**
     * Counts location-level rows per warehouse, exposing l.warehouseId as COUNT_ID and grouping on
     * it. fromLocationChange reverses the join direction so the query starts from location, and
     * the count is DISTINCT over location ids whenever either flag is TRUE.
     */
    private static QueryBuilder buildQueryLocationCount(String filterKeyword, String codeItem, String codeWarehouse,
                                                        String codeLocationToExclude, String codeItemToExclude,
                                                        Boolean withInnerJoinOnBatch, Boolean fromSpontaneousInventory,
                                                        Boolean fromLocationChange) {
        List<BatchDAO.JoinTable> tableCount = new ArrayList<>();

        JoinTable locationTable;
        JoinTable itemLocationTable;
        // With the flag set, itemLocation is LEFT joined from location, so locations without any
        // item are still counted.
        if (Boolean.TRUE.equals(fromLocationChange)) {
            locationTable = new JoinTable("location","l",new BatchDAO.Col[]{
                    new BatchDAO.Col("warehouseId", COUNT_ID)
            });
            itemLocationTable = new JoinTable("itemLocation","il",new BatchDAO.Col[]{
            },locationTable,"location_id","id",false);
        } else {
            itemLocationTable = new JoinTable("itemLocation","il",new BatchDAO.Col[]{
            });
            locationTable = new JoinTable("location","l",new BatchDAO.Col[]{
                    new BatchDAO.Col("warehouseId", COUNT_ID)
            },itemLocationTable, "id","location_id",false);
        }

        JoinTable warehouseTable = new JoinTable("warehouse","w",new BatchDAO.Col[]{
        },locationTable, "id","warehouseId",false);

        JoinTable itemTable = new JoinTable("item","i",new BatchDAO.Col[]{
        }, itemLocationTable, "id_touch","item_id",false);

        JoinTable batchTable = new JoinTable("batch","b",new BatchDAO.Col[]{
        }, itemLocationTable, "item_location_id","id",
                Boolean.TRUE.equals(withInnerJoinOnBatch));

        JoinTable materialTable = new JoinTable("material","m",new BatchDAO.Col[]{
        }, batchTable, "id_touch","material_id",false);

        if(Boolean.TRUE.equals(fromLocationChange)) {
            tableCount.add(locationTable);
            tableCount.add(itemLocationTable);
        } else {
            tableCount.add(itemLocationTable);
            tableCount.add(locationTable);
        }
        tableCount.add(warehouseTable);
        tableCount.add(itemTable);
        tableCount.add(batchTable);
        tableCount.add(materialTable);

        List<String> columnsCount = new ArrayList<>();
        // Example for one warehouse with location L1 holding 2 batches and L2 holding 1: the plain
        // COUNT gives 3, the DISTINCT form gives 2. The plain form is used only when neither flag
        // is TRUE.
        String[] colsCount = new String[]{
                "COUNT(" + (!Boolean.TRUE.equals(fromSpontaneousInventory) && !Boolean.TRUE.equals(fromLocationChange)? "" : " DISTINCT ")  + locationTable.alias + ".id) as " + BATCH_NB_ELT_BY_BLOCK
        };
        columnsCount.addAll(Arrays.asList(colsCount));
        StringBuilder fromCount = new StringBuilder();
        for(BatchDAO.JoinTable joinTable : tableCount) {
            columnsCount.addAll(joinTable.sqlCols());
            fromCount.append(" ").append(joinTable.sqlFrom());
        }

        // The spontaneous variant skips the warehouse, exclusion and quantity filters, so counts
        // and detail rows stay consistent only if the detail query uses the same variant.
        return (!Boolean.TRUE.equals(fromSpontaneousInventory))?
                buildQuery(filterKeyword,codeItem,codeWarehouse,codeLocationToExclude,locationTable,warehouseTable,
                        itemTable,columnsCount,fromCount,codeItemToExclude,withInnerJoinOnBatch,batchTable, materialTable).groupBy(locationTable.alias + ".warehouseId")
                :
                buildQuery(filterKeyword,codeItem,locationTable,warehouseTable,itemTable,columnsCount,fromCount)
                        .groupBy(locationTable.alias + ".warehouseId");
    }

    /**
     * Short filter builder: selects the given columns from the given FROM text, then matches the
     * keyword against location, warehouse and item code and description, and compares the item
     * code exactly when codeItem is non-null.
     */
    private static QueryBuilder buildQuery(String filterKeyword,
                                          String codeItem,
                                          JoinTable locationTable,
                                          JoinTable warehouseTable,
                                          JoinTable itemTable,
                                          List<String> columns,
                                          StringBuilder from){
        final QueryBuilder builder = new QueryBuilder();
        builder.select(columns.toArray(new String[0]))
                .from(from.toString());
        // 1 = 1 en tête du where pour pouvoir enchaîner les filtres facultatifs avec AND
        builder.where("1 = 1");
        // The keyword is escaped for LIKE and wrapped in % for a substring match, for example ab
        // becomes %ab%; the OR chain sits in brackets so it combines with the other filters as one
        // AND term.
        if(filterKeyword != null && !filterKeyword.isEmpty()) {
            String pattern = "%" + QueryBuilder.escapeStringForLikePattern(filterKeyword) + "%";
            builder.addAndOperation().openBracket();
            if(locationTable != null) {
                builder.like(locationTable.alias + ".description", pattern).addOrOperation();
                builder.like(locationTable.alias + ".code", pattern).addOrOperation();
            }
            builder.like(warehouseTable.alias + ".description", pattern).addOrOperation();
            builder.like(warehouseTable.alias + ".code", pattern).addOrOperation();
            builder.like(itemTable.alias + ".description",pattern).addOrOperation();
            builder.like(itemTable.alias + ".code",pattern);
            builder.closeBracket();
        }
        // Only null disables this filter; an empty codeItem still adds an equality test on the
        // item code.
        if(codeItem != null) {
            builder.addAndOperation();
            builder.addString(itemTable.alias)
                    .addString(".")
                    .addString("code")
                    .addString("=")
                    .addString(DBUtils.quote(codeItem));
        }
        return builder;
    }
    /**
     * Adds a location-id IN restriction on top of the short filters; a null or empty set leaves
     * all locations allowed.
     */
    private static QueryBuilder buildQuery(String filterKeyword,
                                                JoinTable locationTable,
                                                JoinTable warehouseTable,
                                                List<String> columns,
                                                StringBuilder from,
                                                Set<String> locations,
                                                JoinTable itemTable, String codeItem){
        QueryBuilder builder = buildQuery(filterKeyword,codeItem,locationTable,warehouseTable,itemTable,columns,from);

        // Must use the location table's alias, so callers of this overload always pass a non-null
        // locationTable.
        if(locations != null && !locations.isEmpty()) {
            builder.whereIn(locationTable.alias + ".id", locations);
        }
        return builder;
    }

    /**
     * Counts warehouse-level rows per warehouse (w.id exposed as COUNT_ID), applying the same
     * filters and batch-without-location restriction as buildQueryItemWarehouse so each count
     * matches the detail rows listed for that warehouse.
     */
    private static QueryBuilder buildQueryWarehouseCount(String filterKeyword, String codeItem, String codeWarehouse,
                                                         String codeLocationToExclude, String codeItemToExclude,
                                                         Boolean withInnerJoinOnBatch){
        List<BatchDAO.JoinTable> tableCount = new ArrayList<>();

        JoinTable itemWhTable = new JoinTable("itemWarehouse","iw",new BatchDAO.Col[]{
        });
        JoinTable warehouseTable = new JoinTable("warehouse","w",new BatchDAO.Col[]{
                new BatchDAO.Col("id", COUNT_ID)
        },itemWhTable, "id","warehouse_id",false);

        JoinTable itemTable = new JoinTable("item","i",new BatchDAO.Col[]{
        }, itemWhTable, "id_touch","item_id",false);

        JoinTable batchTableToWh = new JoinTable("batch","b",new BatchDAO.Col[]{
        }, itemWhTable, "item_warehouse_id","id",
                Boolean.TRUE.equals(withInnerJoinOnBatch));

        JoinTable materialTableToWh = new JoinTable("material","m",new BatchDAO.Col[]{
        }, batchTableToWh, "id_touch","material_id",false);


        tableCount.add(itemWhTable);
        tableCount.add(warehouseTable);
        tableCount.add(itemTable);
        tableCount.add(batchTableToWh);
        tableCount.add(materialTableToWh);

        List<String> columnsCount = new ArrayList<>();
        // COUNT(iw.id) counts joined rows, so an item warehouse with two qualifying batches counts
        // 2, matching the two detail rows it produces.
        String[] colsCount = new String[]{
                "COUNT("+itemWhTable.alias+".id) as "+ BATCH_NB_ELT_BY_BLOCK
        };
        columnsCount.addAll(Arrays.asList(colsCount));
        StringBuilder fromCount = new StringBuilder();
        for(BatchDAO.JoinTable joinTable : tableCount) {
            columnsCount.addAll(joinTable.sqlCols());
            fromCount.append(" ").append(joinTable.sqlFrom());
        }

        return buildWhereQueryItemWarehouse(filterKeyword,codeItem,codeWarehouse,codeLocationToExclude,
                null,warehouseTable,itemTable,columnsCount,fromCount,codeItemToExclude,
                withInnerJoinOnBatch,batchTableToWh, materialTableToWh).groupBy(warehouseTable.alias + ".id");
    }

    /**
     * Full filter builder used by both branches. Each filter is added only when its argument is
     * set; location-based tests are skipped when locationTable is null and material tests when
     * materialTable is null.
     */
    private static QueryBuilder buildQuery(String filterKeyword,
                                           String codeItem,
                                           String codeWarehouse,
                                           String codeLocationToExclude,
                                           JoinTable locationTable,
                                           JoinTable warehouseTable,
                                           JoinTable itemTable,
                                           List<String> columns,
                                           StringBuilder from, String codeItemToExclude,
                                           Boolean withInnerJoinOnBatch, JoinTable batchTable,
                                           JoinTable materialTable){
        final QueryBuilder builder = new QueryBuilder();
        builder.select(columns.toArray(new String[0]))
                .from(from.toString());
        // 1 = 1 en tête du where pour pouvoir enchaîner les filtres facultatifs avec AND
        builder.where("1 = 1");
        // An empty warehouse code is treated like null here and adds no condition.
        if(codeWarehouse != null && !codeWarehouse.isEmpty()) {
            builder.addAndOperation();
            builder.addString(warehouseTable.alias + ".code=" + DBUtils.quote(codeWarehouse));
        }
        // Locations whose code equals the excluded one are dropped; a NULL location code also
        // fails the <> test and is dropped.
        if(codeLocationToExclude != null && !codeLocationToExclude.isEmpty() && locationTable != null) {
            builder.addAndOperation();
            builder.addString(locationTable.alias + ".code<>" + DBUtils.quote(codeLocationToExclude));
        }

        if(filterKeyword != null && !filterKeyword.isEmpty()) {
            String pattern = "%" + QueryBuilder.escapeStringForLikePattern(filterKeyword) + "%";
            builder.addAndOperation().openBracket();
            if(locationTable != null) {
                builder.like(locationTable.alias + ".description", pattern).addOrOperation();
                builder.like(locationTable.alias + ".code", pattern).addOrOperation();
            }
            builder.like(warehouseTable.alias + ".description", pattern).addOrOperation();
            builder.like(warehouseTable.alias + ".code", pattern).addOrOperation();
            // Unlike the short overload, this keyword search covers material code and description
            // but not item description.
            if (materialTable != null) {
                builder.like(materialTable.alias + ".code", pattern).addOrOperation();
                builder.like(materialTable.alias + ".description", pattern).addOrOperation();
            }
            builder.like(itemTable.alias + ".code",pattern);
            builder.closeBracket();
        }
        if(codeItem != null) {
            builder.addAndOperation();
            builder.addString(itemTable.alias)
                    .addString(".")
                    .addString("code")
                    .addString("=")
                    .addString(DBUtils.quote(codeItem));
        }
        // The IS NULL alternative is needed because <> against a NULL item code is never true;
        // without it, locations with no item at all would disappear from the exclusion listing.
        if(codeItemToExclude != null) {
            builder.addAndOperation();
            builder.openBracket();
            builder.addString(itemTable.alias)
                    .addString(".")
                    .addString("code")
                    .addString("<>")
                    .addString(DBUtils.quote(codeItemToExclude));
            builder.addOrOperation();
            builder.addString(itemTable.alias)
                    .addString(".")
                    .addString("code")
                    .addString(" IS NULL ");
            builder.closeBracket();
        }
        // Requesting INNER joined batches also requires a strictly positive quantity, so batches
        // at 0 are left out.
        if(Boolean.TRUE.equals(withInnerJoinOnBatch)) {
            builder.addAndOperation();
            builder.addString(batchTable.alias)
                    .addString(".")
                    .addString("quantity")
                    .addString(">")
                    .addString("0");
        }
        return builder;
    }

    /**
     * Wraps the full filter builder for the warehouse-level branch and appends one bracketed
     * group. The location table argument is not passed on; null is given instead.
     */
    private static QueryBuilder buildWhereQueryItemWarehouse(String filterKeyword,
                                            String codeItem,
                                            String codeWarehouse,
                                            String codeLocationToExclude,
                                            JoinTable locationTable,
                                            JoinTable warehouseTable,
                                            JoinTable itemTable,
                                            List<String> columns,
                                            StringBuilder from,
                                            String codeItemToExclude,
                                            Boolean withInnerJoinOnBatch,
                                            JoinTable batchTable,
                                            JoinTable materialTable){
        QueryBuilder builder = buildQuery(filterKeyword, codeItem, codeWarehouse, codeLocationToExclude,
                null, warehouseTable, itemTable, columns, from, codeItemToExclude, withInnerJoinOnBatch, batchTable,
                materialTable);
        // Because AND binds tighter than OR, the group reads: (a batch exists, has no item
        // location and quantity > 0) OR (the item has no item location in this warehouse).
        // Example: an item in a warehouse with no locations for it and a batch at 0 fails the
        // first part, but the sub query gives 0, so the row is kept.
        builder.addAndOperation();
        builder.openBracket();
        builder.addString(batchTable.alias).addString(".").addString("id")
                .addString(" IS NOT NULL");
        builder.addAndOperation();
        builder.addString(batchTable.alias).addString(".").addString("item_location_id")
                .addString(" IS NULL");
        builder.addAndOperation();
        builder.addString(batchTable.alias).addString(".").addString("quantity")
                .addString(">")
                .addString("0");
        // Ajout de la clause pour prendre en compte les articles sans stock (ou stock à 0 ) sur les magasins sans emplacement
        builder.addOrOperation();
        builder.openBracket();
        // Ajout d'une sous requête pour savoir si le magasin a des emplacements sur l'item courant
        builder.addString(buildItemWarehouseSubQuery(warehouseTable,itemTable).toString());
        builder.closeBracket();
        // The bracketed sub query returns a single count that is compared with 0 here.
        builder.addString("=")
               .addString("0");
        builder.closeBracket();
        return builder;
    }

    /**
     * Builds a correlated sub query counting the item locations of the outer item that sit in
     * locations of the outer warehouse. It refers to the outer aliases of warehouseTable and
     * itemTable, so it only works when embedded in a query that declares them, and uses il2 and l2
     * to avoid clashing with outer aliases.
     */
    private static QueryBuilder buildItemWarehouseSubQuery (JoinTable warehouseTable, JoinTable itemTable) {
        List<BatchDAO.JoinTable> tableItemLocationWarehouse = new ArrayList<>();

        JoinTable itemLocationTable2 = new JoinTable("itemLocation","il2",new BatchDAO.Col[]{
        });
        JoinTable locationTable2 = new JoinTable("location","l2",new BatchDAO.Col[]{
        },itemLocationTable2, "id","location_id",true);

        tableItemLocationWarehouse.add(itemLocationTable2);
        tableItemLocationWarehouse.add(locationTable2);

        StringBuilder fromSubQuery = new StringBuilder();
        // Single count column; the outer condition compares it with 0, so only whether any row
        // exists matters.
        List<String> columnSubQuery = Arrays.asList(new String[]{"COUNT(1) AS " + COUNTER_SUB_QUERY});

        for(BatchDAO.JoinTable joinTable : tableItemLocationWarehouse) {
            fromSubQuery.append(joinTable.sqlFrom());
        }

        QueryBuilder builderSubQuery = new QueryBuilder();
        builderSubQuery.select(columnSubQuery.toArray(new String[0]))
                .from(fromSubQuery.toString());
        // Each where call ties a column of the sub query to a column of the outer query rather
        // than to a quoted value.
        builderSubQuery.where(locationTable2.alias+".warehouseId",warehouseTable.alias+".id");
        builderSubQuery.where(itemLocationTable2.alias+".item_id",itemTable.alias+".id_touch");
        return builderSubQuery;
    }

    /**
     * Grouping used by searchBatchResultFromCursor to choose category fields; passing null means
     * no grouping.
     */
    public enum GroupByType{
        WAREHOUSE,
        LOCATION
    }

    /**
     * Lists location-level stock for spontaneous inventory, optionally limited to a set of
     * location ids and one item code. Each row carries the number of rows its location holds, rows
     * are sorted by location description, and categories come from the LOCATION grouping.
     */
    public static List<SearchBatchResult> findDetailedBatchesForSpontaneousInventory(SQLiteDatabase db, SearchResultDAO.SearchParameters searchParameters) {
        String filterKeyword = null, codeItem = null;
        Set<String> locations = null;
        if(searchParameters != null) {
            filterKeyword = searchParameters.getFilterKeyword();
            locations = searchParameters.getLocations();
            codeItem = searchParameters.getCodeItem();
        }

        // The three-argument overloads are used here; they differ from the seven-argument
        // buildQueryItemLocation and share the location-id filter.
        final QueryBuilder builderItemLocationCount = buildQueryItemsLocationCount(filterKeyword,locations,codeItem);
        final QueryBuilder builderItemLocation = buildQueryItemLocation(filterKeyword,locations,codeItem);

        List<String> columnsAll = new ArrayList<>();
        String[] colsAll = new String[]{
                ITEM_CODE, ITEM_DESCRIPTION, ITEM_BATCH,ITEM_SERIALIZED,
                LOCATION_ID, LOCATION_CODE, LOCATION_DESCRIPTION,
                WAREHOUSE_ID,WAREHOUSE_CODE,WAREHOUSE_DESCRIPTION,
                BATCH_ID,BATCH_NUM,BATCH_MATERIAL_CODE,QUANTITY_VALUE,PEREMPTION,
                MATERIAL_ID,MATERIAL_CODE,MATERIAL_DESCRIPTION,
                DECIMAL,UNIT,
                COUNT_ID,
                BATCH_NB_ELT_BY_BLOCK
        };
        columnsAll.addAll(Arrays.asList(colsAll));
        QueryBuilder builderComplete = new QueryBuilder();
        builderComplete.select(columnsAll.toArray(new String[0]));
        builderComplete.from(" ").openBracket();
        builderComplete.addString(builderItemLocation.toString());
        builderComplete.closeBracket();

        // Tables à joindre
        builderComplete.addString(",").openBracket();
        builderComplete.addString(builderItemLocationCount.toString());
        // The count table is matched on LOCATION_ID = COUNT_ID, so each detail row gets the size
        // of its own location.
        builderComplete.closeBracket();

        // Conditions de jointures
        builderComplete.where(LOCATION_ID,COUNT_ID);

        // Tri
        builderComplete.orderby(LOCATION_DESCRIPTION, false);

        String sql = builderComplete.toString();

        Cursor cursor = db.rawQuery(sql, null);

        int entityCount = cursor.getCount();
        List<SearchBatchResult> entities = new ArrayList<>(entityCount);
        for (int i = 0; i < entityCount; i++) {
            cursor.moveToPosition(i);
            entities.add(searchBatchResultFromCursor(cursor,GroupByType.LOCATION));
        }
        cursor.close();
        return entities;
    }

    /**
     * Counts joined itemLocation rows per location (l.id exposed as COUNT_ID). Batches are LEFT
     * joined exactly as in the detail query, so a location with one item holding 2 batches and
     * another item with none counts 3, matching its 3 detail rows.
     */
    private static QueryBuilder buildQueryItemsLocationCount(String filterKeyword, Set<String> locations, String codeItem) {
        List<BatchDAO.JoinTable> tableCount = new ArrayList<>();

        JoinTable itemLocationTable = new JoinTable("itemLocation","il",new BatchDAO.Col[]{
        });
        JoinTable locationTable = new JoinTable("location","l",new BatchDAO.Col[]{
                new BatchDAO.Col("id", COUNT_ID)
        },itemLocationTable, "id","location_id",false);

        JoinTable warehouseTable = new JoinTable("warehouse","w",new BatchDAO.Col[]{
        },locationTable, "id","warehouseId",false);

        JoinTable itemTable = new JoinTable("item","i",new BatchDAO.Col[]{
        }, itemLocationTable, "id_touch","item_id",false);

        JoinTable batchTable = new JoinTable("batch","b",new BatchDAO.Col[]{
        }, itemLocationTable, "item_location_id","id",false);

        tableCount.add(itemLocationTable);
        tableCount.add(locationTable);
        tableCount.add(warehouseTable);
        tableCount.add(itemTable);
        tableCount.add(batchTable);

        List<String> columnsCount = new ArrayList<>();
        // COUNT over il.id counts one per joined row, not one per item location.
        String[] colsCount = new String[]{
                "COUNT("+ itemLocationTable.alias+".id) as "+ BATCH_NB_ELT_BY_BLOCK
        };
        columnsCount.addAll(Arrays.asList(colsCount));
        StringBuilder fromCount = new StringBuilder();
        for(BatchDAO.JoinTable joinTable : tableCount) {
            columnsCount.addAll(joinTable.sqlCols());
            fromCount.append(" ").append(joinTable.sqlFrom());
        }

        return buildQuery(filterKeyword,locationTable,warehouseTable,columnsCount,fromCount,locations,itemTable,codeItem).groupBy(COUNT_ID);

    }

    /**
     * Detail rows for spontaneous inventory: every join is LEFT, so item locations without batch
     * or material are listed with empty batch or material fields. The batch precedes the item in
     * the list, which works because both join only itemLocation.
     */
    private static QueryBuilder buildQueryItemLocation(String filterKeyword, Set<String> locations, String codeItem) {
        List<BatchDAO.JoinTable> tableItemLocation = new ArrayList<>();

        JoinTable itemLocationTable = new JoinTable("itemLocation","il",new BatchDAO.Col[]{
        });
        JoinTable locationTable = new JoinTable("location","l",new BatchDAO.Col[]{
                new BatchDAO.Col("id", LOCATION_ID),
                new BatchDAO.Col("code", LOCATION_CODE),
                new BatchDAO.Col("description",LOCATION_DESCRIPTION)
        },itemLocationTable, "id","location_id",false);

        JoinTable warehouseTable = new JoinTable("warehouse","w",new BatchDAO.Col[]{
                new BatchDAO.Col("id", WAREHOUSE_ID),
                new BatchDAO.Col("code", WAREHOUSE_CODE),
                new BatchDAO.Col("description", WAREHOUSE_DESCRIPTION)
        },locationTable, "id","warehouseId",false);

        JoinTable batchTable = new JoinTable("batch","b",new BatchDAO.Col[]{
                new BatchDAO.Col("id",BATCH_ID),
                new BatchDAO.Col("batch_num",BATCH_NUM),
                new BatchDAO.Col("quantity",QUANTITY_VALUE),
                new BatchDAO.Col("peremption",PEREMPTION),
                new BatchDAO.Col("material_code",BATCH_MATERIAL_CODE)
        }, itemLocationTable, "item_location_id","id",false);

        JoinTable itemTableToLoc = new JoinTable("item","i",new BatchDAO.Col[]{
                new BatchDAO.Col("code",ITEM_CODE),
                new BatchDAO.Col("description",ITEM_DESCRIPTION),
                new BatchDAO.Col("decimal",DECIMAL),
                new BatchDAO.Col("batch",ITEM_BATCH),
                new BatchDAO.Col("registered",ITEM_SERIALIZED),
                new BatchDAO.Col("unit",UNIT)
        },itemLocationTable,"id_touch","item_id",false);

        JoinTable materialTable = new JoinTable("material","m",new BatchDAO.Col[]{
                new BatchDAO.Col("id",MATERIAL_ID),
                new BatchDAO.Col("code",MATERIAL_CODE),
                new BatchDAO.Col("description",MATERIAL_DESCRIPTION)
        }, batchTable, "id_touch","material_id",false);

        tableItemLocation.add(itemLocationTable);
        tableItemLocation.add(locationTable);
        tableItemLocation.add(warehouseTable);
        tableItemLocation.add(batchTable);
        tableItemLocation.add(itemTableToLoc);
        tableItemLocation.add(materialTable);

        List<String> columnsSearch = new ArrayList<>();
        StringBuilder from = new StringBuilder();

        for(BatchDAO.JoinTable joinTable : tableItemLocation) {
            columnsSearch.addAll(joinTable.sqlCols());
            from.append(" ").append(joinTable.sqlFrom());
        }
        return buildQuery(filterKeyword,locationTable,warehouseTable,columnsSearch,from,locations,itemTableToLoc,codeItem);
    }

    /**
     * Reads one batch with its location, warehouse, item and material. Returns null when no row
     * matches; otherwise the row is mapped with no grouping, so categoryNbElts is the cursor's row
     * count.
     */
    public static SearchBatchResult getBatchComplete(SQLiteDatabase db, String batchId) {
        SearchBatchResult searchBatchResult = null;
        final QueryBuilder builder = buildQuerySingleBatch(batchId);
        String sql = builder.toString();

        Cursor cursor = db.rawQuery(sql, null);
        if(cursor.getCount() > 0) {
            cursor.moveToFirst();
            searchBatchResult = searchBatchResultFromCursor(cursor, null);
        }
        cursor.close();
        return searchBatchResult;
    }

    /**
     * Starts from the batch alone and LEFT joins everything else, so missing links give null
     * fields instead of dropping the batch.
     */
    private static QueryBuilder buildQuerySingleBatch(String batchId){

        List<BatchDAO.JoinTable> tableItemLocation = new ArrayList<>();

        JoinTable batchTable = new JoinTable("batch","b",new BatchDAO.Col[]{
                new BatchDAO.Col("id",BATCH_ID),
                new BatchDAO.Col("batch_num",BATCH_NUM),
                new BatchDAO.Col("quantity",QUANTITY_VALUE),
                new BatchDAO.Col("peremption",PEREMPTION),
                new BatchDAO.Col("material_code",BATCH_MATERIAL_CODE)
        });
        JoinTable itemLocationTable = new JoinTable("itemLocation","il",new BatchDAO.Col[]{
        }, batchTable, "id", "item_location_id", false);

        JoinTable locationTable = new JoinTable("location","l",new BatchDAO.Col[]{
                new BatchDAO.Col("id", LOCATION_ID),
                new BatchDAO.Col("code", LOCATION_CODE),
                new BatchDAO.Col("description",LOCATION_DESCRIPTION)
        },itemLocationTable, "id","location_id",false);

        // The warehouse is reached through the location, not through item_warehouse_id, so a batch
        // held at warehouse level with no item location comes back without warehouse fields.
        JoinTable warehouseTable = new JoinTable("warehouse","w",new BatchDAO.Col[]{
                new BatchDAO.Col("id", WAREHOUSE_ID),
                new BatchDAO.Col("code", WAREHOUSE_CODE),
                new BatchDAO.Col("description", WAREHOUSE_DESCRIPTION)
        },locationTable, "id","warehouseId",false);

        // The item is also joined through itemLocation, so the same warehouse-level batch has no
        // item fields either.
        JoinTable itemTable = new JoinTable("item","i",new BatchDAO.Col[]{
                new BatchDAO.Col("code",ITEM_CODE),
                new BatchDAO.Col("description",ITEM_DESCRIPTION),
                new BatchDAO.Col("decimal",DECIMAL),
                new BatchDAO.Col("unit",UNIT),
                new BatchDAO.Col("batch",ITEM_BATCH),
                new BatchDAO.Col("registered",ITEM_SERIALIZED)
        },itemLocationTable, "id_touch","item_id",false);

        JoinTable materialTable = new JoinTable("material","m",new BatchDAO.Col[]{
                new BatchDAO.Col("id",MATERIAL_ID),
                new BatchDAO.Col("code",MATERIAL_CODE),
                new BatchDAO.Col("description",MATERIAL_DESCRIPTION)
        }, batchTable, "id_touch","material_id",false);

        tableItemLocation.add(batchTable);
        tableItemLocation.add(itemLocationTable);
        tableItemLocation.add(locationTable);
        tableItemLocation.add(warehouseTable);
        tableItemLocation.add(itemTable);
        tableItemLocation.add(materialTable);

        List<String> columns = new ArrayList<>();
        StringBuilder from = new StringBuilder();

        for(BatchDAO.JoinTable joinTable : tableItemLocation) {
            columns.addAll(joinTable.sqlCols());
            from.append(" ").append(joinTable.sqlFrom());
        }

        final QueryBuilder builder = new QueryBuilder();
        builder.select(columns.toArray(new String[0]))
                .from(from.toString());
        builder.where("");
        builder.addString(batchTable.alias).addString(".").addString("id").addString("=")
                .addString(DBUtils.quote(batchId));
        return builder;
    }

    /**
     * Lists the lines of one prepared inventory, grouped either by location or by item, each with
     * the size of its group. Returns an empty list when parameters or the prepared inventory id
     * are null. The detail frame and the count come from the same builder, so both share joins and
     * filter.
     */
    public static List<SearchBatchResult> findDetailBatchesForPreparedInventoryLine(SQLiteDatabase db, SearchResultDAO.SearchParameters searchParameters, PreparedInventoryLineListActivity.SortType sortType) {
        List<SearchBatchResult> entities = new ArrayList<>();
        if(searchParameters != null && searchParameters.getPreparedInventoryId() != null) {
            String piId = searchParameters.getPreparedInventoryId();
            String filter = searchParameters.getFilterKeyword();
            // Si le type de tri n'est pas donné, on utilise le tri par emplacement
            if (sortType == null) {
                sortType = PreparedInventoryLineListActivity.SortType.Location;
            }
            // A null sortType has already been replaced by Location here, so both builders and the
            // switches below always see a value.
            QueryBuilder builderLines = getBuilderForPreparedInventoryLine(piId, filter, sortType, false);
            QueryBuilder builderCount = getBuilderForPreparedInventoryLine(piId, filter, sortType, true);

            QueryBuilder builderComplete = new QueryBuilder();
            // "*" returns the columns of both derived tables, so the count side adds COUNT_ID and
            // the group size to every line.
            builderComplete.select(new String[]{"*"});
            builderComplete.from(" ").openBracket();
            builderComplete.addString(builderLines.toString());
            builderComplete.closeBracket();

            // Tables à joindre
            builderComplete.addString(",").openBracket();
            builderComplete.addString(builderCount.toString());
            builderComplete.closeBracket();

            // Lines without location fall into the count group whose key is NULL (GROUP BY puts
            // all NULLs in one group); plain equality never matches NULL, hence the extra IS NULL
            // pair. Item mode needs no such case because the item is INNER joined.
            switch (sortType) {
                case Location:
                    // Conditions de jointures
                    builderComplete.where("" + LOCATION_ID + " IS NULL AND " + COUNT_ID + " IS NULL OR " + LOCATION_ID + "=" + COUNT_ID + "");
                    break;
                case Item:
                    // Conditions de jointures
                    builderComplete.where(ITEM_ID + "=" + COUNT_ID);
                    break;
            }

            String sql = builderComplete.toString();

            Cursor cursor = db.rawQuery(sql, null);

            int entityCount = cursor.getCount();
            for (int i = 0; i < entityCount; i++) {
                cursor.moveToPosition(i);
                SearchBatchResult entity = new SearchBatchResult();
                entity.preparedInventoryId = DBUtils.getString(cursor, cursor.getColumnIndex(PI_ID));
                entity.preparedInventoryLineId = DBUtils.getString(cursor, cursor.getColumnIndex(PIL_ID));
                entity.unit = DBUtils.getString(cursor, cursor.getColumnIndex(UNIT));
                entity.batchNum = DBUtils.getString(cursor, cursor.getColumnIndex(BATCH_NUM));
                entity.peremption = DBUtils.getLong(cursor, cursor.getColumnIndex(PEREMPTION));
                entity.collectedStockQuantity = DBUtils.getDouble(cursor, cursor.getColumnIndex(QUANTITY_COLLECTED));
                entity.createdOnTouch = DBUtils.getBoolean(cursor, cursor.getColumnIndex(CREATED_ON_TOUCH));
                entity.comment = DBUtils.getString(cursor, cursor.getColumnIndex(COMMENT));

                // Colonnes provenant de l'item
                entity.itemCode = DBUtils.getString(cursor, cursor.getColumnIndex(ITEM_CODE));
                entity.itemDescription = DBUtils.getString(cursor, cursor.getColumnIndex(ITEM_DESCRIPTION));
                entity.decimal = DBUtils.getInt(cursor, cursor.getColumnIndex(DECIMAL));

                // Colonnes provenant du magasin
                entity.warehouseId = DBUtils.getString(cursor, cursor.getColumnIndex(WAREHOUSE_ID));
                entity.warehouseCode = DBUtils.getString(cursor, cursor.getColumnIndex(WAREHOUSE_CODE));
                entity.warehouseDesc = DBUtils.getString(cursor, cursor.getColumnIndex(WAREHOUSE_DESCRIPTION));

                // Colonnes provenant de l'emplacement
                entity.locationId = DBUtils.getString(cursor, cursor.getColumnIndex(LOCATION_ID));
                entity.locationCode = DBUtils.getString(cursor, cursor.getColumnIndex(LOCATION_CODE));
                entity.locationDesc = DBUtils.getString(cursor, cursor.getColumnIndex(LOCATION_DESCRIPTION));

                // Colonnes provenant du matériel
                entity.materialId = DBUtils.getString(cursor, cursor.getColumnIndex(MATERIAL_ID));
                entity.materialCode = DBUtils.getString(cursor, cursor.getColumnIndex(MATERIAL_CODE));
                entity.materialDesc = DBUtils.getString(cursor, cursor.getColumnIndex(MATERIAL_DESCRIPTION));

                // Colonnes provenant du lot
                entity.id = DBUtils.getString(cursor, cursor.getColumnIndex(BATCH_ID));
                entity.stockQuantity = DBUtils.getDouble(cursor, cursor.getColumnIndex(QUANTITY_VALUE));
                // A line with no matching batch has a null quantity, which is shown as 0.
                if (entity.stockQuantity == null)
                    entity.stockQuantity = 0d;

                entity.itemSerialized = Boolean.TRUE.equals(DBUtils.getBoolean(cursor,cursor.getColumnIndex(ITEM_SERIALIZED)));
                entity.itemBatch = Boolean.TRUE.equals(DBUtils.getBoolean(cursor,cursor.getColumnIndex(ITEM_BATCH)));

                // On initialise le code et le libellé de catégorie en fonction de l'élément de tri demandé
                // (emplacement ou article en préparation)
                switch (sortType) {
                    case Location:
                        // Lines without location get a null category code and the localized label
                        // for the empty location category.
                        if(entity.locationCode != null) {
                            entity.categoryCode = entity.locationCode;
                            entity.categoryDesc = entity.locationDesc;
                        } else {
                            entity.categoryCode = null;
                            entity.categoryDesc = Prefs.label(R.string.stock_preparedinventory_category_location_empty);
                        }
                        break;
                    case Item:
                        // The item category label combines description and code, for example
                        // description Screw and code S1 give Screw (S1); with no description the
                        // code alone is used.
                        entity.categoryCode = entity.itemCode;
                        if(entity.itemDescription != null) {
                            entity.categoryDesc = entity.itemDescription + " (" + entity.itemCode + ")";
                        } else {
                            entity.categoryDesc = entity.itemCode;
                        }
                        break;
                }
                // Récupération du nombre d'éléments
                entity.categoryNbElts = DBUtils.getInt(cursor,cursor.getColumnIndex(BATCH_NB_ELT_BY_BLOCK));

                entities.add(entity);
            }
            cursor.close();
        }

        return entities;
    }

    /**
     * Builds a qualified column reference, for example alias l and column code give l.code.
     */
    protected static String getColByTable(String table, String column) {
        return table + "." + column;
    }

    /**
     * Méthode de création des requêtes de sélection des lignes d'inventaire
     * @param piId : identifiant de l'inventaire préparé
     * @param filter : filtre optionnel sur les différentes colonnes disponibles
     * @param sortType : type de tri de l'inventaire préparé
     * @param useCountOnly : variable indiquant si on doit seulement compter ou retourner la frame complète des données
     * @return : le Querybuilder
     */
    protected static QueryBuilder getBuilderForPreparedInventoryLine(String piId, String filter, PreparedInventoryLineListActivity.SortType sortType, boolean useCountOnly) {
        // Both modes share the same tables, joins, inventory restriction and keyword filter, so
        // the count groups contain exactly the lines the full frame lists; only the selected
        // columns, the grouping and the sort differ.
        List<JoinTable> joinTables = new ArrayList<>();
        Col colsPILine [], colsItem [], colsWarehouse[], colsBatch[], colsLocation[], colsMaterial[];

        // Selon le tri demandé, on groupe par élément (emplacement ou article en préparation) et on renvoi le nombre d'enregistrements du groupe
        if(useCountOnly) {
            // Location mode exposes the line's location as COUNT_ID and Item mode the item's
            // id_touch; any other sort type throws IllegalStateException.
            switch (sortType) {
                case Location:
                    // On groupe par emplacement
                    colsPILine = new Col[]{
                            new Col("location", COUNT_ID)
                    };
                    colsItem = new Col[]{};
                    break;
                case Item:
                    // On groupe par article
                    colsPILine = new Col[]{};
                    colsItem = new Col[]{
                            new Col("id_touch", COUNT_ID)
                    };
                    break;
                default:
                    throw new IllegalStateException("type de tri non géré");
            }
            colsWarehouse = new Col[]{};
            colsBatch = new Col[] {};
            colsLocation = new Col[] {};
            colsMaterial = new Col[] {};
        }
        // Sinon, on renvoi la frame complète toutes les colonnes reines à l'écran de saisie d'inventaire
        else {
            colsPILine = new BatchDAO.Col[]{
                    new BatchDAO.Col("id", PIL_ID),
                    new BatchDAO.Col("preparedInventory", PI_ID),
                    new BatchDAO.Col("unit", UNIT),
                    new BatchDAO.Col("batchNum", BATCH_NUM),
                    new BatchDAO.Col("peremption", PEREMPTION),
                    new BatchDAO.Col("movementQuantity", QUANTITY_COLLECTED),
                    new BatchDAO.Col("createdOnTouch", CREATED_ON_TOUCH),
                    new BatchDAO.Col("comment", COMMENT)
            };
            colsItem = new Col[]{
                    new Col("id_touch", ITEM_ID),
                    new Col("code", ITEM_CODE),
                    new Col("description", ITEM_DESCRIPTION),
                    new Col("decimal", DECIMAL),
                    new Col("registered", ITEM_SERIALIZED),
                    new Col("batch", ITEM_BATCH)
            };
            colsWarehouse = new Col[]{
                    new Col("id", WAREHOUSE_ID),
                    new Col("code", WAREHOUSE_CODE),
                    new Col("description", WAREHOUSE_DESCRIPTION)
            };
            colsBatch = new Col[] {
                    new Col("id", BATCH_ID),
                    new Col("quantity", QUANTITY_VALUE)
            };
            colsLocation = new Col[] {
                    new Col("id", LOCATION_ID),
                    new Col("code", LOCATION_CODE),
                    new Col("description", LOCATION_DESCRIPTION)
            };
            colsMaterial = new Col[] {
                    new Col("id", MATERIAL_ID),
                    new Col("code", MATERIAL_CODE),
                    new Col("description", MATERIAL_DESCRIPTION)
            };
        }

        // Au-delà, même processeur pour les deux méthodes
        // Déclaration des tables et jointures nécessaires a la récupération de la frame de données.
        // Les emplacements, magasins, article etc sont présents pour être utilisé dans le filtre
        //  de la méthode de récupération de données
        JoinTable piLineTable = new JoinTable("preparedInventoryLine","pil",colsPILine);
        // Item and warehouse are INNER joined, so a line whose item or warehouse row is missing is
        // left out of both the list and the counts.
        JoinTable itemTable = new JoinTable("item","i",colsItem,piLineTable, "id_touch", "item",true);
        JoinTable warehouseTable = new JoinTable("warehouse","w",colsWarehouse,piLineTable, "id", "warehouse",true);
        // Two join conditions combined with AND: the item warehouse must match both the line's
        // item and warehouse, and as an INNER join, lines whose item has no item warehouse in that
        // warehouse are dropped.
        JoinTable itemWarehouseTable = new JoinTable("itemWarehouse","iw",new BatchDAO.Col[]{
        },new ArrayList<JoinTable.JoinInfo>() {{
            add(new JoinTable.JoinInfo("item_id", itemTable, "id_touch"));
            add(new JoinTable.JoinInfo("warehouse_id", warehouseTable, "id"));
        }},true);
        // LEFT joined on item and the line's location with plain equality, so a line without
        // location finds no item location and leaves il.id NULL.
        JoinTable itemLocationTable = new JoinTable("itemLocation","il",new BatchDAO.Col[]{
        },new ArrayList<JoinTable.JoinInfo>() {{
            add(new JoinTable.JoinInfo("item_id", itemTable, "id_touch"));
            add(new JoinTable.JoinInfo("location_id", piLineTable, "location"));
        }},false);
        // The last three conditions use null-tolerant equality. For a line without location il.id
        // is NULL, so only batches with a NULL item_location_id match; likewise a NULL batchNum on
        // the line matches only batches with a NULL batch_num.
        JoinTable batchTable = new JoinTable("batch","b",colsBatch,new ArrayList<JoinTable.JoinInfo>() {{
            add(new JoinTable.JoinInfo("item_warehouse_id", itemWarehouseTable, "id"));
            add(new JoinTable.JoinInfo("item_location_id", itemLocationTable, "id", true));
            add(new JoinTable.JoinInfo("batch_num", piLineTable, "batchNum", true));
            add(new JoinTable.JoinInfo("material_id", piLineTable, "materialMoved", true));
        }},false);
        // Location and material come straight from the line's own columns, so they appear even
        // when no batch matches.
        JoinTable locationTable = new JoinTable("location","l",colsLocation,piLineTable, "id", "location",false);
        JoinTable materialTable = new JoinTable("material","m",colsMaterial,piLineTable, "id_touch", "materialMoved",false);

        // Order follows the join dependencies: itemWarehouse after item and warehouse, batch after
        // itemWarehouse and itemLocation.
        joinTables.add(piLineTable);
        joinTables.add(itemTable);
        joinTables.add(warehouseTable);
        joinTables.add(itemWarehouseTable);
        joinTables.add(itemLocationTable);
        joinTables.add(batchTable);
        joinTables.add(locationTable);
        joinTables.add(materialTable);

        // Gestion du Count au besoin
        List<String> columns = new ArrayList<>();
        // In count mode the count is the first column, followed by the single grouping column
        // chosen above.
        if (useCountOnly) {
            String[] colsCount = new String[]{
                    "COUNT(*) AS " + BATCH_NB_ELT_BY_BLOCK
            };
            columns.addAll(Arrays.asList(colsCount));
        }

        // Constuction des colonnes et du from de la requête
        StringBuilder from = new StringBuilder();
        for(BatchDAO.JoinTable joinTable : joinTables) {
            columns.addAll(joinTable.sqlCols());
            from.append(" ").append(joinTable.sqlFrom());
        }

        final QueryBuilder builder = new QueryBuilder();
        builder.select(columns.toArray(new String[0]))
                .from(from.toString());
        // Every query is limited to the lines of the requested prepared inventory before any
        // keyword filter is ANDed.
        builder.appendWhere()
                .addString(piLineTable.alias)
                .addString(".")
                .addString("preparedInventory")
                .addString("=")
                .addString(DBUtils.quote(piId));

        // selon le filtre demandé, on rajoute une condition de requête.
        // le filtre porte sur l'emplacement, l'article, le magasin, le numéro de lot et le code matériel
        if(filter != null && !filter.isEmpty()) {
            builder.addAndOperation().openBracket();
            String pattern = "%" + QueryBuilder.escapeStringForLikePattern(filter) + "%";
            boolean needOr = false;
            // The keyword is matched on location, item and warehouse code and description, the
            // line's batch number and the material code, with OR placed only between terms.
            for(String col : new String [] {
                    getColByTable(locationTable.alias, "code"),
                    getColByTable(locationTable.alias, "description"),
                    getColByTable(itemTable.alias, "code"),
                    getColByTable(itemTable.alias, "description"),
                    getColByTable(warehouseTable.alias, "code"),
                    getColByTable(warehouseTable.alias, "description"),
                    getColByTable(piLineTable.alias, "batchNum"),
                    getColByTable(materialTable.alias, "code")
            }) {
                // Pour ne pas avoir de 'ou' au début ou à la fin, on ne rajoute l'opérateur que si besoin
                if(needOr) {
                    builder.addOrOperation();
                } else {
                    needOr = true;
                }
                builder.like(col, pattern);
            }
            builder.closeBracket();
        }

        // Dans un un Count, on doit rajouter un group by ici
        if(useCountOnly) {
            // Grouping on the COUNT_ID alias gives one count row per location (or item), with all
            // location-less lines in one NULL group.
            builder.groupBy(COUNT_ID);
        } else {
            // On ne trie que la frame complète, inutile sur le count
            switch(sortType) {
                case Location :
                    // Sort keys are applied in the order listed: location, item, warehouse, batch
                    // number, material code for Location mode.
                    builder.orderby(LOCATION_CODE, false)
                            .orderby(ITEM_CODE, false)
                            .orderby(WAREHOUSE_CODE,false)
                            .orderby(BATCH_NUM, false)
                            .orderby(MATERIAL_CODE,false)
                    ;
                    break;
                case Item :
                    builder.orderby(ITEM_CODE, false)
                            .orderby(WAREHOUSE_CODE,false)
                            .orderby(LOCATION_CODE, false)
                            .orderby(BATCH_NUM, false)
                            .orderby(MATERIAL_CODE,false)
                    ;
                    break;
            }
        }
        return builder;

    }

    /**
     * Select-list entry: name is a column of its table, or a raw expression when it starts with
     * "(", in which case no table alias is prefixed; alias is the output column name.
     */
    public static class Col {
        public String name;
        public String alias;
        public Col(String name, String alias) {
            this.name = name;
            this.alias = alias;
        }
    }
    /**
     * Describes one table of a generated FROM clause: its name and alias, the columns it
     * contributes, whether it is INNER or LEFT joined, and the conditions linking it to tables
     * rendered before it.
     */
    public static class JoinTable {
        public String name;
        public String alias;
        public Col[] cols;
        /**
         * Applies to the whole table, so all its join conditions share one join type.
         */
        public boolean withInnerJoin;

        public List<JoinInfo> joins;

        /**
         * A table built this way has no joins, so sqlFrom renders it bare; it must be the first
         * table rendered, otherwise the SQL lacks a JOIN keyword.
         */
        public JoinTable(String name, String alias, Col[] cols) {
            this.name = name;
            this.alias = alias;
            this.cols = cols;
            withInnerJoin = false;
            joins = new ArrayList<>();
        }

        /**
         * Single join condition: this table's joinColIn equals joinColExt of joinOn, compared with
         * plain equality.
         */
        public JoinTable(String name, String alias, Col[] cols, JoinTable joinOn, String joinColIn, String joinColExt, boolean withInnerJoin) {
            this(name, alias, cols);
            this.withInnerJoin= withInnerJoin;
            joins.add(new JoinInfo(joinColIn, joinOn,joinColExt));
        }

        /**
         * Several join conditions that sqlFrom combines with AND.
         */
        public JoinTable(String name, String alias, Col[] cols, List<JoinInfo> joins, boolean withInnerJoin) {
            this(name, alias, cols);
            this.withInnerJoin= withInnerJoin;
            this.joins.addAll(joins);
        }

        /**
         * Qualifies each column with the table alias, for example Col code with alias _itemCode on
         * table i gives i.code AS _itemCode.
         */
        public List<String> sqlCols() {
            List<String> ret = new ArrayList<>(cols.length);
            for(Col col : cols) {
                if (col.name.startsWith("(")) {
                    ret.add(col.name + " AS " + col.alias);
                } else {
                    ret.add(alias + "." + col.name + " AS " + col.alias);
                }
            }
            return ret;
        }
        /**
         * Renders either "name AS alias" or, for example, " LEFT JOIN location AS l ON
         * (l.id=il.location_id)". JoinInfo entries with a null table or column are skipped.
         */
        public String sqlFrom() {
            final StringBuilder ret = new StringBuilder();
            if(joins.isEmpty()) {
                ret.append(name).append(" AS ").append(alias);
            }else {
                ret.append(withInnerJoin? " INNER JOIN " : " LEFT JOIN ").append(name).append(" AS ").append(alias);
                ret.append(" ON (");
                boolean first = true;
                // AND is written only before the second and later conditions that are kept, so
                // skipped entries leave no stray operator.
                for(JoinInfo joinInfo : joins) {
                    if(joinInfo.joinTable == null
                            || joinInfo.joinColIn == null
                            || joinInfo.joinColExt == null) {
                        continue;
                    }
                    if(first) {
                        first = false;
                    } else {
                        ret.append(" AND ");
                    }
                    // si l'égalité des colonnes peut être null, il faut utiliser une égalité adaptée

                    if (joinInfo.useNullEquality) {
                        // Renders (a IS NULL AND b IS NULL OR a=b) so two NULLs count as equal,
                        // which plain = never does in SQL.
                        ret.append("(");
                        ret.append(alias).append(".").append(joinInfo.joinColIn).append(" IS NULL AND ");
                        ret.append(joinInfo.joinTable.alias).append(".").append(joinInfo.joinColExt).append(" IS NULL ");
                        ret.append("OR ")
                                .append(alias).append(".").append(joinInfo.joinColIn)
                                .append("=").append(joinInfo.joinTable.alias).append(".").append(joinInfo.joinColExt);
                        ret.append(")");
                    }
                    else {
                        ret.append(alias).append(".").append(joinInfo.joinColIn)
                                .append("=").append(joinInfo.joinTable.alias).append(".").append(joinInfo.joinColExt);
                    }
                }
                ret.append(")");
            }
            return ret.toString();
        }


        /**
         * One join condition: joinColIn on the owning table, joinColExt on joinTable, and whether
         * NULL on both sides counts as a match.
         */
        public static class JoinInfo {
            public String joinColIn;
            public JoinTable joinTable;
            public String joinColExt;
            /**
             * False unless set through the four-argument constructor.
             */
            public boolean useNullEquality;

            public JoinInfo(String joinColIn, JoinTable joinTable, String joinColExt) {
                this.joinColIn = joinColIn;
                this.joinTable = joinTable;
                this.joinColExt = joinColExt;
                this.useNullEquality = false;
            }

            public JoinInfo(String joinColIn, JoinTable joinTable, String joinColExt, boolean useNullEquality) {
                this(joinColIn, joinTable,joinColExt);
                this.useNullEquality = useNullEquality;
            }
        }
    }

    /**
     * Changes the primary key of the batch row identified by batchId to batchId_CS; rows in other
     * tables that hold the old id are not changed here.
     */
    public static void updateBatchId(SQLiteDatabase db, String batchId_CS, String batchId){
        String sql       = "UPDATE batch"
                +" SET id = "+DBUtils.quote(batchId_CS)
                +" WHERE id = "+DBUtils.quote(batchId);
        db.execSQL(sql);
    }

    /**
     * Repoints every batch that referenced the old item location id to the new one, however many
     * rows that is.
     */
    public static void updateBatchItemLocationId(SQLiteDatabase db, String itemLocationId_CS, String itemLocationId){
        String sql       = "UPDATE batch"
                +" SET item_location_id = "+DBUtils.quote(itemLocationId_CS)
                +" WHERE item_location_id = "+DBUtils.quote(itemLocationId);
        db.execSQL(sql);
    }

    /**
     * Finds the first batch with the given batch number and returns a Batch with only id and
     * peremption filled. A null or empty number throws IllegalStateException, no match returns
     * null, and a stored peremption of 0 becomes null.
     */
    public static Batch getBatchByLotNum(SQLiteDatabase db, String lotNum) {
        if(lotNum == null || lotNum.length() == 0) {
            throw new IllegalStateException("Erreur technique, ce cas ne devrait pas arriver");
        }
        JoinTable batchTable = new JoinTable("batch","b",new BatchDAO.Col[]{
                new BatchDAO.Col("id",BATCH_ID),
                new BatchDAO.Col("peremption",PEREMPTION)
        });

        List<BatchDAO.JoinTable> tables = new ArrayList<>();
        tables.add(batchTable);

        List<String> columns = new ArrayList<>();
        StringBuilder from = new StringBuilder();

        for(BatchDAO.JoinTable joinTable : tables) {
            columns.addAll(joinTable.sqlCols());
            from.append(" ").append(joinTable.sqlFrom());
        }
        QueryBuilder builder = new QueryBuilder();
        builder.select(columns.toArray(new String[0]))
                .from(from.toString());
        builder.where(batchTable.alias+".batch_num="+DBUtils.quote(lotNum));

        Cursor cursor = db.rawQuery(builder.toString(), null);
        int entityCount = cursor.getCount();
        Batch batch = null;
        if(entityCount > 0) {
            batch = new Batch();
            cursor.moveToFirst();
            // cursor.getLong yields a primitive, so 0 is the only marker available here for no
            // peremption date.
            long datePeremption = cursor.getLong(cursor.getColumnIndex(PEREMPTION));
            if (datePeremption == 0) {
                batch.peremption = null;
            } else {
                batch.peremption = datePeremption;
            }
            batch.id = cursor.getString(cursor.getColumnIndex(BATCH_ID));
        }
        cursor.close();
        return batch;
    }

    /**
     * Same lookup as getBatchByLotNum but on material_code: first match only, id and peremption
     * filled, IllegalStateException on a null or empty code.
     */
    public static Batch getBatchByMaterialCode(SQLiteDatabase db, String materialCode) {
        if(materialCode == null || materialCode.length() == 0) {
            throw new IllegalStateException("Erreur technique, ce cas ne devrait pas arriver");
        }
        JoinTable batchTable = new JoinTable("batch","b",new BatchDAO.Col[]{
                new BatchDAO.Col("id",BATCH_ID),
                new BatchDAO.Col("peremption",PEREMPTION)
        });

        List<BatchDAO.JoinTable> tables = new ArrayList<>();
        tables.add(batchTable);

        List<String> columns = new ArrayList<>();
        StringBuilder from = new StringBuilder();

        for(BatchDAO.JoinTable joinTable : tables) {
            columns.addAll(joinTable.sqlCols());
            from.append(" ").append(joinTable.sqlFrom());
        }
        QueryBuilder builder = new QueryBuilder();
        builder.select(columns.toArray(new String[0]))
                .from(from.toString());
        builder.where(batchTable.alias+".material_code="+DBUtils.quote(materialCode));

        Cursor cursor = db.rawQuery(builder.toString(), null);
        int entityCount = cursor.getCount();
        Batch batch = null;
        if(entityCount > 0) {
            batch = new Batch();
            cursor.moveToFirst();
            long datePeremption = cursor.getLong(cursor.getColumnIndex(PEREMPTION));
            if (datePeremption == 0) {
                batch.peremption = null;
            } else {
                batch.peremption = datePeremption;
            }
            batch.id = cursor.getString(cursor.getColumnIndex(BATCH_ID));
        }
        cursor.close();
        return batch;
    }
}
