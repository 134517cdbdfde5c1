/*
 * Persists equipment in the "equipment" table, whose columns come entirely from the shared
 * EquipmentGeneric column list, with id_touch as the primary key. An extra index covers the server
 * id. Insert and update both use insert-or-replace, and delete passes the server id.
 */
package com.zallevia.touch.domain;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zallevia.touch.android.dao.EquipmentDAO;
import com.zallevia.touch.dto.EquipmentDTO;

/**
 * POJO (SQLite Serializable) -- represents a Equipment
 */
public class Equipment extends EquipmentDTO implements EquipmentGeneric, CARLObject {

    // TABLE CONSTANTS /

    public static final String TABLE_NAME = "equipment";
    /**
     * Combined with the table name, this gives the index name equipment_id_index.
     */
    public static final String INDEX_NAME = "id_index";

    /**
     * Id unique entre les Matériels (local)
     */
    public String idTouch;

    /**
     * Id du site auquel l'equipment est rattache
     */
    public String siteId;

    // CONSTANTS : SQL //

    public static final String CREATE_INDEX = 
    		"CREATE INDEX IF NOT EXISTS " + TABLE_NAME + "_" + INDEX_NAME + " ON " + TABLE_NAME + " ( " + EquipmentGeneric.ID + " );";

    /**
     * TABLE_EQPT_FIELD_TYPE supplies every column definition, so a column added there also changes
     * this table.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE " + TABLE_NAME + " (" //
    		+ EquipmentGeneric.TABLE_EQPT_FIELD_TYPE
            + ")";
    public static final String DROP_TABLE_SQL = "DROP TABLE IF EXISTS " + TABLE_NAME;

    /** CARLObject **/

    @Override
    public void insert(SQLiteDatabase db, Context context) {
        EquipmentDAO.insertOrReplaceEquipment(db, this);
    }

    @Override
    public void update(SQLiteDatabase db, Context context) {
        EquipmentDAO.insertOrReplaceEquipment(db, this);
    }

    @Override
    public void delete(SQLiteDatabase db, Context context) {
        // Deletion keys on the server id, not on idTouch.
        EquipmentDAO.deleteEquipment(db, this.id);
    }
}
