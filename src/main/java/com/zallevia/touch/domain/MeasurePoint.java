/*
 * Describes a measure point row in local SQLite storage, linked to a box and a material by their
 * id strings, and persists itself through MeasurePointDAO. The column name constants build the
 * create, drop and upgrade SQL. The rename, INSERT ... SELECT and drop-of-temp statements copy
 * existing rows into a rebuilt table.
 */
package com.zallevia.touch.domain;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zallevia.touch.android.dao.MeasurePointDAO;
import com.zallevia.touch.dto.MeasurePointDTO;

public class MeasurePoint extends MeasurePointDTO implements CARLObject {

	public static final String TABLE_NAME = "measurePoint";

	public static final String ID = "id";
	public static final String VERSION = "version";
	public static final String CODE = "code";
	public static final String UNIT = "unit";
	public static final String DESCRIPTION = "description";
	public static final String VAL_MINI = "valMini";
	public static final String VAL_MAXI = "valMaxi";
	public static final String DECIMALE = "decimale";
	public static final String BOX_ID = "boxId";
	public static final String MATERIAL_ID = "materialId";
	public static final String PREVIOUS_VALUE = "previousValue";
	public static final String DECREASE_PROHIBITS = "decreaseProhibits";

	/**
	 * This list follows the same order as CREATE_TABLE_SQL and INSERT_TABLE_SQL_AS_SELECT, so
	 * adding a column means editing all three together.
	 */
	public static final String[] ALL_COLUMNS = { ID, VERSION, CODE, UNIT, DESCRIPTION, VAL_MINI, VAL_MAXI, DECIMALE,
			BOX_ID, MATERIAL_ID, PREVIOUS_VALUE, DECREASE_PROHIBITS };

    public String boxId;

    public String materialId;

    /**
     * The id is a TEXT primary key, so two rows cannot share an id; SQLite gives NUMBER columns
     * numeric affinity.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE " + TABLE_NAME + " (" + ID + " TEXT NOT NULL PRIMARY KEY, "
			+ VERSION + " INTEGER, " + CODE + " TEXT, " + UNIT + " TEXT, " + DESCRIPTION + " TEXT, " + VAL_MINI
			+ " NUMBER, " + VAL_MAXI + " NUMBER, " + DECIMALE + " INTEGER, " + BOX_ID + " TEXT, " + MATERIAL_ID
			+ " TEXT, " + PREVIOUS_VALUE + " NUMBER, " + DECREASE_PROHIBITS + " INTEGER)";

	public static final String DROP_TABLE_SQL = "DROP TABLE IF EXISTS " + TABLE_NAME;
	
    /*
     * Technical details about database upgrade system.
     */
    public static final String DROP_TABLE_SQL_RENAMED = DROP_TABLE_SQL + "_TEMP";

    /*
     * Technical details about database upgrade system.
     */
    public static final String UPGRADE_TABLE_SQL_RENAME = "ALTER TABLE " + TABLE_NAME + " RENAME TO " + TABLE_NAME + "_TEMP";
    
    /**
     * The SELECT has no target column list, so values are copied by position, and its column order
     * must match the new table's declaration order. The statement reads measurePoint_TEMP, so it
     * can only run after UPGRADE_TABLE_SQL_RENAME and CREATE_TABLE_SQL and before the temporary
     * table is dropped.
     */
    public static final String INSERT_TABLE_SQL_AS_SELECT = "INSERT INTO " + TABLE_NAME + " SELECT " + ID + ", " + VERSION + ", " + CODE +
            ", " + UNIT + ", " + DESCRIPTION + ", " + VAL_MINI + ", " + VAL_MAXI + ", " + DECIMALE + ", " + BOX_ID + ", " +
            MATERIAL_ID + ", " + PREVIOUS_VALUE + ", " + DECREASE_PROHIBITS +
            " FROM " + TABLE_NAME + "_TEMP";

    @Override
    public void insert(SQLiteDatabase db, Context context) {
        // Insertion goes through the DAO's insert-or-replace routine rather than a plain insert;
        // the context argument is not used by any of the three operations.
        MeasurePointDAO.insertOrReplaceMeasurePoint(db, this);
    }

    @Override
    public void update(SQLiteDatabase db, Context context) {
        MeasurePointDAO.updateMeasurePoint(db, this);
    }

    @Override
    public void delete(SQLiteDatabase db, Context context) {
        // Deletion needs only the id inherited from the DTO, so the other fields need not be
        // filled in.
        MeasurePointDAO.deleteItem(db, id);
    }

}
