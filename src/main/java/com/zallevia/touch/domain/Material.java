/*
 * Defines the local SQLite material table and binds it to MaterialDTO. Constants hold the DDL, one
 * upgrade statement, index statements and column names, and each instance carries String ids for
 * linked records plus a serverKnown flag. Inserting, updating and deleting go through MaterialDAO,
 * and insert and update set serverKnown to true first. isABooleanSort reports which sortable
 * columns hold booleans. A row may reference an item row and a location box row through foreign
 * keys on their id_touch columns.
 */
package com.zallevia.touch.domain;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zallevia.touch.android.dao.MaterialDAO;
import com.zallevia.touch.dto.MaterialDTO;

import java.util.List;

public class Material extends MaterialDTO implements EquipmentGeneric,CARLObject{

    /**
     * Index on the camelCase itemId column, unlike locationBox's item_id. Its name equals
     * TABLE_NAME + "_" + INDEX_ITEM_ID_NAME, which gives material_itemId_index.
     */
    public static final String CREATE_INDEX_FOREIGN_KEY_ON_ITEM=" CREATE INDEX IF NOT EXISTS material_itemId_index ON material ( itemId );";

    /**
     * Index on the location box link column, named material_ + INDEX_LOCATIONBOXLINK_ID_NAME, for
     * finding the materials tied to one box.
     */
    public static final String CREATE_INDEX_FOREIGN_KEY_ON_LOCATIONBOX=" CREATE INDEX IF NOT EXISTS material_locationBoxLinkId_index ON material ( locationBoxLinkId );";

    /**
     * Only itemId and locationBoxLinkId carry FOREIGN KEY clauses; mainBoxLinkId and
     * materialLinkId are plain columns. Several id columns, such as safetyId and
     * locationBoxLinkId, are declared INTEGER while the matching Java fields are String.
     */
    public static final String CREATE_TABLE_SQL =
            "CREATE TABLE material (id_touch TEXT NOT NULL PRIMARY KEY, id TEXT, version INTEGER, type_name TEXT, code TEXT, description TEXT, latitude NUMBER, longitude NUMBER, status TEXT, statusDesc TEXT, structure TEXT, xtraTxt01 TEXT, xtraTxt02 TEXT, xtraTxt03 TEXT, xtraTxt04 TEXT, xtraTxt05 TEXT, xtraTxt06 TEXT, xtraTxt07 TEXT, xtraTxt08 TEXT, xtraTxt09 TEXT, xtraTxt10 TEXT, xtraNum01 NUMBER, xtraNum02 NUMBER, xtraNum03 NUMBER, xtraBool01 INTEGER, xtraBool02 INTEGER, xtraBool03 INTEGER, xtraDate01 INTEGER, xtraDate02 INTEGER, xtraDate03 INTEGER, comment TEXT, siteId TEXT , itemId TEXT, supplierId TEXT, manufacturerId TEXT, supportId TEXT, brandId TEXT, customerId TEXT,reparable INTEGER, referMaterial INTEGER, depreciation TEXT, depreciationBegin NUMBER, depreciationDuration NUMBER, residValueDate NUMBER, orderRef TEXT, orderRefRenewal TEXT, purchaseDate NUMBER, lastInventory NUMBER, replacementPr NUMBER, purchasePr NUMBER, residualPr NUMBER, computeResidualPr NUMBER, putInServiceDate NUMBER, serialNumber TEXT, guaranteeId INTEGER, endGuarantee NUMBER ,guaranteeMainMesure NUMBER, guaranteeMainMesure2 NUMBER, eqptType TEXT, electricType TEXT, electricClass TEXT, ECClass TEXT, logVersion TEXT, chassisNumber TEXT, licenceNumber TEXT, registerDate NUMBER, safetyId INTEGER, supervisorId INTEGER, costCenterId INTEGER, criticality TEXT, life NUMBER, increaseRate NUMBER, availGroupId INTEGER, replacementDate NUMBER, locationBoxLinkId INTEGER, mainBoxLinkId INTEGER, materialLinkId INTEGER, familyId TEXT, readOnly INTEGER, server_known INTEGER, mainMeasurePointId INTEGER, mainMeasurePoint2Id INTEGER, budgAccId INTEGER,  FOREIGN KEY(itemId) REFERENCES item(id_touch),  FOREIGN KEY(locationBoxLinkId) REFERENCES locationBox(id_touch))";

    public static final String DROP_TABLE_SQL = "DROP TABLE IF EXISTS material";

    public static final String TABLE_NAME = "material";

    /**
     * Read order differs from CREATE_TABLE_SQL: id_touch is eighth, familyId comes before
     * materialLinkId, and electricType through registerDate sit at the end. Code reading a cursor
     * by position must follow this array.
     */
    public static final String[] ALL_COLUMNS = {"id", "version", "type_name", "code", "description", "latitude",
            "longitude", "id_touch", "status", "statusDesc", "structure", "comment", "xtraTxt01", "xtraTxt02",
            "xtraTxt03", "xtraTxt04", "xtraTxt05", "xtraTxt06", "xtraTxt07", "xtraTxt08", "xtraTxt09", "xtraTxt10",
            "xtraNum01", "xtraNum02", "xtraNum03", "xtraBool01", "xtraBool02", "xtraBool03", "xtraDate01", "xtraDate02",
            "xtraDate03", "siteId", "itemId", "supplierId", "manufacturerId", "supportId", "brandId", "customerId",
            "reparable", "referMaterial", "depreciation", "depreciationBegin", "depreciationDuration", "residValueDate",
            "orderRef", "orderRefRenewal", "purchaseDate", "lastInventory", "replacementPr", "purchasePr", "residualPr",
            "computeResidualPr", "putInServiceDate", "serialNumber", "guaranteeId", "endGuarantee",
            "guaranteeMainMesure", "guaranteeMainMesure2", "eqptType", "safetyId", "supervisorId", "costCenterId",
            "criticality", "life", "increaseRate", "availGroupId", "replacementDate", "locationBoxLinkId",
            "mainBoxLinkId", "familyId", "materialLinkId", "mainMeasurePointId", "mainMeasurePoint2Id", "budgAccId",
            "readOnly", "server_known", "electricType", "electricClass", "ECClass", "logVersion", "chassisNumber",
            "licenceNumber", "registerDate"};

    /**
     * Each constant must match its column in CREATE_TABLE_SQL and ALL_COLUMNS exactly, including
     * mixed-case ones such as ECClass. ITEM_ID here is itemId, while LocationBox.ITEM_ID is
     * item_id.
     */
    public static final String ITEM_ID = "itemId";

    public static final String SUPPLIER_ID = "supplierId";

    public static final String MANUFACTURER_ID = "manufacturerId";

    public static final String SUPPORT_ID = "supportId";

    public static final String BRAND_ID = "brandId";


    public static final String CUSTOMER_ID = "customerId";

    public static final String REPARABLE = "reparable";

    public static final String REFER_MATERIAL = "referMaterial";

    public static final String DEPRECIATION = "depreciation";

    public static final String DEPRECIATION_BEGIN = "depreciationBegin";

    public static final String DEPRECIATION_DURATION = "depreciationDuration";

    public static final String RESID_VALUE_DATE = "residValueDate";

    public static final String ORDER_REF = "orderRef";

    public static final String ORDER_REF_RENEWAL = "orderRefRenewal";

    public static final String PURCHASE_DATE = "purchaseDate";

    public static final String LAST_INVENTORY = "lastInventory";

    public static final String REPLACEMENT_PR = "replacementPr";

    public static final String PURCHASE_PR = "purchasePr";

    public static final String RESIDUAL_PR = "residualPr";

    public static final String COMPUTE_RESIDUAL_PR = "computeResidualPr";

    public static final String PUT_IN_SERVICE_DATE = "putInServiceDate";

    public static final String SERIAL_NUMBER = "serialNumber";

    public static final String GUARANTEE_ID = "guaranteeId";

    public static final String END_GUARANTEE = "endGuarantee";

    public static final String GUARANTEE_MAIN_MESURE = "guaranteeMainMesure";

    public static final String GUARANTEE_MAIN_MESURE2 = "guaranteeMainMesure2";

    public static final String EQPT_TYPE = "eqptType";


    public static final String SAFETY_ID = "safetyId";

    public static final String SUPERVISOR_ID = "supervisorId";

    public static final String COST_CENTER_ID = "costCenterId";

    public static final String CRITICALITY = "criticality";

    public static final String LIFE = "life";


    public static final String INCREASE_RATE = "increaseRate";

    public static final String AVAIL_GROUP_ID = "availGroupId";

    public static final String REPLACEMENT_DATE = "replacementDate";

    public static final String LOCATION_BOX_LINK_ID = "locationBoxLinkId";

    public static final String MAIN_BOX_LINK_ID = "mainBoxLinkId";

    /**
     * A single ALTER statement adding the familyId column, quoted as 'familyId'. CREATE_TABLE_SQL
     * already has this column, and SQLite refuses ADD of an existing column, so this only suits a
     * table created without it.
     */
    public static final String UPGRADE_TABLE_SQL_63_64_ADD_FAMILY = "ALTER TABLE material ADD 'familyId' TEXT;";

    public static final String FAMILY_ID = "familyId";

    public static final String MATERIAL_LINK_ID = "materialLinkId";

    public static final String MAIN_MESURE_POINT_ID = "mainMeasurePointId";

    public static final String MAIN_MESURE_POINT_2_ID = "mainMeasurePoint2Id";

    public static final String BUDGACC_ID = "budgAccId";

    public static final String READ_ONLY = "readOnly";

    public static final String SERVER_KNOWN="server_known";

    /**
     * Underscore-prefixed names that are neither table columns nor entries of ALL_COLUMNS.
     */
    public static final String BLOCK_NAME = "_blockName";
    public static final String CONFLICT_COUNT = "_conflictCount";
    public static final String NUMBER_IN_THE_BLOCK= "_numberInTheBlock";
    public static final String PRIMARY_SORT_ATTRIBUTE = "_sortcol1";

    /**
     * Builds material_id_index with a literal _id_index suffix instead of INDEX_NAME, so changing
     * INDEX_NAME would not rename this index.
     */
    public static final String CREATE_INDEX = "CREATE INDEX IF NOT EXISTS " + TABLE_NAME + "_id_index ON " + TABLE_NAME +" ( id );";

    public static final String INDEX_NAME = "id_index";

    public static final String INDEX_ITEM_ID_NAME = "itemId_index";

    public static final String INDEX_LOCATIONBOXLINK_ID_NAME = "locationBoxLinkId_index";

    /**
     * Case-sensitive exact match against reparable, referMaterial and readOnly only. server_known,
     * also stored as INTEGER, returns false, and a null argument throws NullPointerException from
     * the first equals call. Example: "readOnly" gives true, while "READONLY" gives false.
     */
    public static boolean isABooleanSort(String sortAttribute){
        return (sortAttribute.equals(REPARABLE) || sortAttribute.equals(REFER_MATERIAL) || sortAttribute.equals(READ_ONLY) );
    }

    public static final String ELECTRIC_TYPE="electricType";

    public static final String ELECTRIC_CLASS="electricClass";

    public static final String EC_CLASS="ECClass";

    public static final String LOG_VERSION="logVersion";

    public static final String CHASSIS_NUMBER="chassisNumber";
    public static final String LICENCE_NUMBER="licenceNumber";
    public static final String REGISTER_DATE="registerDate";

    public Material() {
        super();
    }

    /**
     * Twenty String fields follow, all ids. Apart from idTouch, each shares its name with a column
     * of CREATE_TABLE_SQL, and serverKnown is the only other field declared here.
     */
    public String idTouch;

    public String siteId;

    public String itemId;

    public String supplierId;

    public String manufacturerId;

    public String supportId;

    public String brandId;

    public String customerId;

    public String guaranteeId;

    public String safetyId;

    public String supervisorId;

    public String costCenterId;

    public String availGroupId;

    public String locationBoxLinkId;

    public String mainBoxLinkId;

    public String familyId;

    public String materialLinkId;

    public String mainMeasurePointId;

    public String mainMeasurePoint2Id;

    public String budgAccId;

    /**
     * Set to true by insert and update right before their DAO call; delete leaves it as is.
     */
    public boolean serverKnown;

    /**
     * Flags the object as server-known, then calls MaterialDAO.insertMaterial with false and null
     * as its last two arguments.
     */
    public @Override
    void insert(SQLiteDatabase db, Context context) {
        serverKnown=true;
        MaterialDAO.insertMaterial(db, this, false,null);   }


    /**
     * Same ordering as insert: the flag is set before MaterialDAO.updateMaterial receives the
     * object.
     */
    public @Override
    void update(SQLiteDatabase db, Context context) {
        serverKnown=true;
        MaterialDAO.updateMaterial(db, this);
    }


    /**
     * Deletes by the inherited id value only; serverKnown and the link ids are not consulted.
     */
    public @Override
    void delete(SQLiteDatabase db, Context context) {

        MaterialDAO.deleteMaterial(db, this.id);
    }

    /**
     * Unchecked cast of the inherited documents collection. An element of another type fails with
     * ClassCastException only when it is read as Document.
     */
    public List<Document> getDocuments() {
        return (List<Document>) documents;
    }

    /**
     * Same unchecked cast, applied to the inherited characts collection.
     */
    public List<EntityCharact> getEntityCharacts() {
        return (List<EntityCharact>) characts;
    }


}
