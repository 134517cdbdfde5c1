/*
 * Describes a movement type row in local SQLite storage with its category and cost centre id, and
 * persists itself through MovementTypeDAO. The column name constants build the table's create and
 * drop SQL.
 */
package com.zallevia.touch.domain;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zallevia.touch.android.dao.MovementTypeDAO;
import com.zallevia.touch.dto.MovementTypeDTO;

public class MovementType extends MovementTypeDTO implements CARLObject {

    public static final String TABLE_NAME = "movementType";

    public static final String ID = "id";
    public static final String VERSION = "version";
    public static final String DESCRIPTION = "description";
    public static final String CODE = "code";
    public static final String CATEGORY = "category";
    public static final String DEFAULTMOVEMENT = "defaultMovement";
    public static final String COSTCENTER_ID = "costCenter_id";

    /**
     * Queries that name these columns get them in this order, which puts code before category,
     * while CREATE_TABLE_SQL declares category before code.
     */
    public static final String[] ALL_COLUMNS = { ID, VERSION, DESCRIPTION, CODE, CATEGORY, DEFAULTMOVEMENT, COSTCENTER_ID };

    /**
     * Stored in the costCenter_id column; the name of this field and the column name differ.
     */
    public String costCenterId;

    /**
     * defaultMovement is declared TEXT, so any flag value is kept in its text form.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE " + TABLE_NAME + " (" + ID + " TEXT NOT NULL PRIMARY KEY, "
            + VERSION + " INTEGER, " + DESCRIPTION + " TEXT, " + CATEGORY + " TEXT, " + CODE + " TEXT, " + DEFAULTMOVEMENT + " TEXT, " + COSTCENTER_ID + " TEXT)";

    public static final String DROP_TABLE_SQL = "DROP TABLE IF EXISTS " + TABLE_NAME;

    @Override
    public void insert(SQLiteDatabase db, Context context) {
        // Insertion uses the DAO's insert-or-replace routine rather than a plain insert; the
        // context argument is unused here and in update and delete.
        MovementTypeDAO.insertOrReplaceMovementType(db, this);
    }

    @Override
    public void update(SQLiteDatabase db, Context context) {
        MovementTypeDAO.updateMovementType(db, this);
    }

    @Override
    public void delete(SQLiteDatabase db, Context context) {
        // Deletes by the inherited id only.
        MovementTypeDAO.deleteItem(db, id);
    }

}
