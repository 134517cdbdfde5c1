/*
 * Persists hour types as four columns (id, version, description, code) in the "hourType" table.
 * Insert uses insert-or-replace, update uses a separate updateHourType call, and delete passes
 * only the id.
 */
package com.zallevia.touch.domain;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zallevia.touch.android.dao.HourTypeDAO;
import com.zallevia.touch.dto.HourTypeDTO;

/**
 * POJO (SQLite Serializable) -- represents an hour type
 */
public class HourType extends HourTypeDTO implements CARLObject {

    public static final String TABLE_NAME = "hourType";
    public static final String ID = "id";
    public static final String VERSION = "version";
    public static final String DESCRIPTION = "description";
    public static final String CODE = "code";

    /**
     * Mirrors the four columns of CREATE_TABLE_SQL in order. A column added to one belongs in the
     * other.
     */
    public static final String[] ALL_COLUMNS = {ID, VERSION, DESCRIPTION, CODE};

    public static final String CREATE_TABLE_SQL = "CREATE TABLE " + TABLE_NAME + " (" //
            + ID + " TEXT NOT NULL PRIMARY KEY, " //
            + VERSION + " INTEGER, " //
            + DESCRIPTION + " TEXT, " //
            + CODE + " TEXT " //            
            + ")";
    public static final String DROP_TABLE_SQL = "DROP TABLE IF EXISTS " + TABLE_NAME;

    @Override
    public void insert(SQLiteDatabase db, Context context) {
        HourTypeDAO.insertOrReplaceHourType(db, this);
    }

    @Override
    public void update(SQLiteDatabase db, Context context) {
        // This path differs from insert, which calls insertOrReplaceHourType instead.
        HourTypeDAO.updateHourType(db, this);
    }

    @Override
    public void delete(SQLiteDatabase db, Context context) {
        HourTypeDAO.deleteItem(db, this.id);
    }
}
