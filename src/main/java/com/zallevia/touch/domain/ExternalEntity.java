/*
 * Persists external entities in the "externalEntity" table, keyed by the local idTouch rather than
 * the server id. Each row carries a code, a previous value, a unit, an entity type and a
 * description. Insert and update both use insert-or-replace. Delete hands the whole object to the
 * DAO.
 */
package com.zallevia.touch.domain;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zallevia.touch.android.dao.ExternalEntityDAO;
import com.zallevia.touch.dto.ExternalEntityDTO;

public class ExternalEntity extends ExternalEntityDTO implements CARLObject {

    public static final String TABLE_NAME = "externalEntity";
    /**
     * id_touch is the primary key. The server id column below it is neither unique nor NOT NULL.
     */
    public static final String ID_TOUCH = "id_touch";
    public static final String ID = "id";
    public static final String VERSION = "version";
    public static final String CODE = "code";
    public static final String PREVIOUS_VALUE = "previous_value";
    public static final String UNIT = "unit";
    public static final String ENTITY_TYPE = "entity_type";
    public static final String DESCRIPTION = "description";

    /**
     * Id unique entre les blocks custom (local)
     */
    public String idTouch;

    // SQL //

    public static final String CREATE_TABLE_SQL = "CREATE TABLE " + TABLE_NAME + " (" //
            + ID_TOUCH + " TEXT NOT NULL PRIMARY KEY, " //
            + ID + " TEXT, " //
            + VERSION + " INTEGER, " //
            + CODE + " TEXT, " //
            + PREVIOUS_VALUE + " TEXT, " //
            + UNIT + " TEXT, " //
            + ENTITY_TYPE + " TEXT, " //
            + DESCRIPTION + " TEXT" //
            + ")";

    public static final String DROP_TABLE_SQL = "DROP TABLE IF EXISTS " + TABLE_NAME;

    @Override
    public void insert(SQLiteDatabase db, Context context) {
        ExternalEntityDAO.insertOrReplaceExternalEntity(db, this);
    }

    @Override
    public void update(SQLiteDatabase db, Context context) {
        ExternalEntityDAO.insertOrReplaceExternalEntity(db, this);
    }

    @Override
    public void delete(SQLiteDatabase db, Context context) {
        // Unlike the other tables here, delete passes the whole object, so the DAO chooses which
        // key to match.
        ExternalEntityDAO.delete(db, this);
    }
}
