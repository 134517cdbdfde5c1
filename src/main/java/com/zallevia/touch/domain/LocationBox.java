/*
 * Describes the local SQLite table for location boxes and ties a LocationBoxDTO to it. The
 * constants give the DDL, one upgrade step, the indexes and the column names. Each instance adds
 * String id fields for linked records and a serverKnown flag. The insert, update and delete
 * methods each delegate to LocationBoxDAO, and insert and update first set serverKnown to true. A
 * row can point at an item row and at another location box row through foreign keys on id_touch.
 */
package com.zallevia.touch.domain;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zallevia.touch.android.dao.LocationBoxDAO;
import com.zallevia.touch.dto.LocationBoxDTO;

import java.util.List;

/**
 * LocationBox object
 */
public class LocationBox extends LocationBoxDTO implements EquipmentGeneric, CARLObject {

    /**
     * Index on the item foreign key column. Its literal name equals TABLE_NAME + "_" +
     * INDEX_ITEM_ID_NAME, giving locationBox_itemId_index, so the two must change together.
     */
    public static final String CREATE_INDEX_FOREIGN_KEY_ON_ITEM = " CREATE INDEX IF NOT EXISTS locationBox_itemId_index ON locationBox ( item_id );";

    /**
     * Index on the self-referencing link column, named locationBox_ +
     * INDEX_LOCATIONBOXLINK_ID_NAME. It speeds finding the boxes that point at a given parent box.
     */
    public static final String CREATE_INDEX_FOREIGN_KEY_ON_LOCATIONBOX = " CREATE INDEX IF NOT EXISTS locationBox_locationBoxLinkId_index ON locationBox ( location_box_link_id );";

    /**
     * id_touch is the primary key and the target of both foreign keys, while id is a separate,
     * nullable column. location_box_link_id references this same table, so boxes can chain to a
     * parent box. Column names here are snake_case (item_id, customer_id), while the material
     * table uses camelCase.
     */
    public static final String CREATE_TABLE_SQL =
            "CREATE TABLE locationBox (id_touch TEXT NOT NULL PRIMARY KEY, id TEXT, version INTEGER, type_name TEXT, code TEXT, description TEXT, latitude NUMBER, longitude NUMBER, status TEXT, statusDesc TEXT, structure TEXT, xtraTxt01 TEXT, xtraTxt02 TEXT, xtraTxt03 TEXT, xtraTxt04 TEXT, xtraTxt05 TEXT, xtraTxt06 TEXT, xtraTxt07 TEXT, xtraTxt08 TEXT, xtraTxt09 TEXT, xtraTxt10 TEXT, xtraNum01 NUMBER, xtraNum02 NUMBER, xtraNum03 NUMBER, xtraBool01 INTEGER, xtraBool02 INTEGER, xtraBool03 INTEGER, xtraDate01 INTEGER, xtraDate02 INTEGER, xtraDate03 INTEGER, comment TEXT, siteId TEXT , item_id TEXT, WOAuthorized INTEGER, customer_id TEXT, supervisor_id TEXT, cost_center_id TEXT, safety_id TEXT ,eqptType TEXT, SUL NUMBER, SHON NUMBER, SHOB NUMBER, inheritedSurfaces INTEGER, use TEXT, capacity INTEGER, insideParkingPlace INTEGER, outsideParkingPlace INTEGER, inventoryNumber TEXT, location_box_link_id TEXT, readOnly INTEGER, number INTEGER, mention TEXT, address1 TEXT, address2 TEXT, address3 TEXT, zipCode TEXT, city TEXT, state TEXT, country TEXT, timeZone INTEGER, server_known INTEGER ,  FOREIGN KEY(item_id) REFERENCES item(id_touch),  FOREIGN KEY(location_box_link_id) REFERENCES locationBox(id_touch))";

    public static final String DROP_TABLE_SQL = "DROP TABLE IF EXISTS locationBox";

    public static final String TABLE_NAME = "locationBox";

    /**
     * Columns to read, in an order that differs from CREATE_TABLE_SQL: id_touch is eighth here but
     * first in the table. A query passing this array returns cursor columns in this array's order,
     * so any reading by position must follow it.
     */
    public static final String[] ALL_COLUMNS = {"id", "version", "type_name", "code", "description", "latitude",
            "longitude", "id_touch", "status", "statusDesc", "structure", "comment", "xtraTxt01", "xtraTxt02",
            "xtraTxt03", "xtraTxt04", "xtraTxt05", "xtraTxt06", "xtraTxt07", "xtraTxt08", "xtraTxt09", "xtraTxt10",
            "xtraNum01", "xtraNum02", "xtraNum03", "xtraBool01", "xtraBool02", "xtraBool03", "xtraDate01", "xtraDate02",
            "xtraDate03", "siteId", "item_id", "WOAuthorized", "customer_id", "supervisor_id", "cost_center_id",
            "safety_id", "eqptType", "SUL", "SHON", "SHOB", "inheritedSurfaces", "use", "capacity",
            "insideParkingPlace", "outsideParkingPlace", "inventoryNumber", "location_box_link_id", "readOnly",
            "number", "mention", "address1", "address2", "address3", "zipCode", "city", "state", "country", "timeZone",
            "server_known"};

    /**
     * Each column-name constant repeats a spelling from CREATE_TABLE_SQL, including mixed-case
     * ones such as WOAuthorized and SUL. A rename here must be mirrored in the DDL and in
     * ALL_COLUMNS.
     */
    public static final String ITEM_ID = "item_id";

    public static final String WO_AUTHORIZED = "WOAuthorized";

    public static final String CUSTOMER_ID = "customer_id";

    public static final String SUPERVISOR_ID = "supervisor_id";

    public static final String COST_CENTER_ID = "cost_center_id";

    public static final String SAFETY_ID = "safety_id";

    public static final String EQPT_TYPE = "eqptType";

    public static final String SUL_FIELD = "SUL";

    public static final String SHON_FIELD = "SHON";

    public static final String SHOB_FIELD = "SHOB";

    public static final String INHERITED_SURFACES = "inheritedSurfaces";

    public static final String USE = "use";

    public static final String CAPACITY = "capacity";

    public static final String INSIDE_PARKING_PLACE = "insideParkingPlace";

    public static final String OUTSIDE_PARKING_PLACE = "outsideParkingPlace";

    public static final String INVENTORY_NUMBER = "inventoryNumber";

    public static final String LOCATION_BOX_LINK_ID = "location_box_link_id";

    public static final String READ_ONLY = "readOnly";

    public static final String NUMBER = "number";

    public static final String MENTION = "mention";
    public static final String ADDRESS1 = "address1";
    public static final String ADDRESS2 = "address2";
    public static final String ADDRESS3 = "address3";
    public static final String ZIP_CODE = "zipCode";
    public static final String CITY = "city";
    public static final String STATE = "state";
    public static final String COUNTRY = "country";
    public static final String TIMEZONE="timeZone";
    public static final String SERVER_KNOWN="server_known";


    /**
     * Adds the zipCode, city, state and country columns, which CREATE_TABLE_SQL already declares,
     * to a table that lacks them. The four ALTER statements are joined in one string with
     * semicolons. SQLite rejects ADD of a column that already exists, so this only suits a table
     * built without those columns.
     */
    public static final String UPGRADE_TABLE_SQL_65_66 = "ALTER TABLE " + TABLE_NAME + " ADD " + ZIP_CODE + " TEXT; "
            + "ALTER TABLE " + TABLE_NAME + " ADD " + CITY + " TEXT; "
            + "ALTER TABLE " + TABLE_NAME + " ADD " + STATE + " TEXT; "
            + "ALTER TABLE " + TABLE_NAME + " ADD " + COUNTRY + " TEXT;";

    public static final String INDEX_NAME = "id_index";

    public static final String INDEX_ITEM_ID_NAME = "itemId_index";

    public static final String INDEX_LOCATIONBOXLINK_ID_NAME = "locationBoxLinkId_index";

    /**
     * Resolves to an index named locationBox_id_index on the id column, separate from the id_touch
     * primary key.
     */
    public static final String CREATE_INDEX = "CREATE INDEX IF NOT EXISTS " + TABLE_NAME + "_" + INDEX_NAME +" ON " + TABLE_NAME +" ( id );";


    public LocationBox() {
        super();
    }

    /**
     * LocationBoxField reads and writes these String ids for the customer, safety, supervisor,
     * cost center, link, item and site relations; idTouch is not among them.
     */
    public String idTouch;

    public String siteId;

    public String itemId;

    public String customerId;

    public String supervisorId;

    public String costCenterId;

    public String safetyId;

    public String locationBoxLinkId;

    /**
     * Set to true by insert and update before their DAO call; delete leaves it unchanged.
     */
    public boolean serverKnown;

    /**
     * Marks the object as server-known, then passes it to LocationBoxDAO.insertLocationBox with
     * false and null as the two extra arguments.
     */
    public @Override
    void insert(SQLiteDatabase db, Context context) {
        serverKnown=true;
        LocationBoxDAO.insertLocationBox(db, this, false,null);
    }
    public @Override
    void update(SQLiteDatabase db, Context context) {
        serverKnown=true;
        LocationBoxDAO.updateLocationBox(db, this);
    }

    /**
     * Deletes by the inherited id value alone; serverKnown and the linked ids play no part.
     */
    public @Override
    void delete(SQLiteDatabase db, Context context) {

        LocationBoxDAO.deleteLocationBox(db, this.id);
    }
    /**
     * Unchecked cast of the inherited documents collection. Elements are not checked here, so a
     * wrong element type only fails with ClassCastException where an element is read as Document.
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

    /**
     * These underscore-prefixed names are not columns of CREATE_TABLE_SQL and not entries of
     * ALL_COLUMNS.
     */
    public static final String BLOCK_NAME = "_blockName";
    public static final String CONFLICT_COUNT = "_conflictCount";
    public static final String NUMBER_IN_THE_BLOCK = "_numberInTheBlock";
    public static final String PRIMARY_SORT_ATTRIBUTE = "_sortcol1";

}
