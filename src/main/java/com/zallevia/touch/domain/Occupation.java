/*
 * Describes one occupation record, linked to a technician, an hour type, a task and a task
 * process, in local SQLite storage, and persists itself through OccupationDAO. The column name
 * constants build the table's create and drop SQL. Equality and hashing use only the id, so two
 * objects for the same row are equal however their other fields differ.
 */
package com.zallevia.touch.domain;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zallevia.touch.android.dao.OccupationDAO;
import com.zallevia.touch.dto.OccupationDTO;

public class Occupation extends OccupationDTO implements CARLObject {

	public static final String TABLE_NAME = "occupation";

	public static final String ID = "id";
	public static final String VERSION = "version";
	public static final String DURATION = "duration";
	public static final String OCCUPATION_DATE = "occupationDate";
	public static final String COMMENT = "comment";
	public static final String TECHNICIAN_ID = "technician_id";
	public static final String HOUR_TYPE_ID = "hourType_id";
	public static final String TASK_ID = "task_id";
	public static final String TASK_PROCESS_ID = "taskProcess_id";

	/**
	 * Listed in the same order as the columns in CREATE_TABLE_SQL.
	 */
	public static final String[] ALL_COLUMNS = { ID, VERSION, DURATION, OCCUPATION_DATE, COMMENT, TECHNICIAN_ID, HOUR_TYPE_ID,
			TASK_ID, TASK_PROCESS_ID };
	
    public String technicianId;
    public String hourTypeId;
    /**
     * toDelete has no column in the table, so it lives only on the object.
     */
    public boolean toDelete;

    /**
     * occupationDate is an INTEGER column and duration is NUMBER.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE " + TABLE_NAME + " (" + ID + " TEXT NOT NULL PRIMARY KEY, "
            + VERSION + " INTEGER, " + DURATION + " NUMBER, " + OCCUPATION_DATE + " INTEGER, " + COMMENT + " TEXT, " + TECHNICIAN_ID
			+ " TEXT, " + HOUR_TYPE_ID + " TEXT, " + TASK_ID + " TEXT, " + TASK_PROCESS_ID + " TEXT)";

    public static final String DROP_TABLE_SQL = "DROP TABLE IF EXISTS " + TABLE_NAME;

    @Override
    public void insert(SQLiteDatabase db, Context context) {
        OccupationDAO.insertOrReplaceOccupation(db, this);
    }

    @Override
    public void update(SQLiteDatabase db, Context context) {
        OccupationDAO.updateOccupation(db, this);
    }

    @Override
    public void delete(SQLiteDatabase db, Context context) {
        OccupationDAO.deleteItem(db, id);
    }

    /**
     * Requires the exact same runtime class, so a subclass instance never equals an Occupation;
     * two occupations whose ids are both null count as equal.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other)
            return true;

        if (other == null || getClass() != other.getClass())
            return false;

        Occupation that = (Occupation) other;
        if (this.id != null ? !this.id.equals(that.id) : that.id != null)
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same id that equals compares, so equal objects hash alike; a null id hashes to
        // 0.
        return id != null ? id.hashCode() : 0;
    }
}
