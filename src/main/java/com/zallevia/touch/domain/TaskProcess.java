/*
 * Defines the SQLite schema for the process steps of a task and a row object that stores itself
 * through TaskProcessDAO. Insert and update share one DAO call, and equality and hashing use only
 * the id. Its table, taskProcess, is separate from the task_process link table that Task declares.
 */
package com.zallevia.touch.domain;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zallevia.touch.android.dao.TaskProcessDAO;
import com.zallevia.touch.dto.TaskProcessDTO;

public class TaskProcess extends TaskProcessDTO implements CARLObject {

	public static final String TABLE_NAME = "taskProcess";

	public static final String ID = "id";
	public static final String PROCESS_ID = "process_id";
	public static final String VERSION = "version";
	public static final String DESCRIPTION = "description";
	public static final String MANDATORY = "mandatory";
	public static final String COMPLETED = "completed";
	public static final String TYPE = "type";
	public static final String PREVIOUS_VALUE = "previous_value";
	public static final String VALUE = "value";
	public static final String UNIT = "unit";
	public static final String COMPLETION_DATE = "completion_date";
	public static final String ORDER = "ordering";
	public static final String EQUIPMENT_ID = "equipment_id";
	public static final String MEASURE_POINT_ID = "measure_point_id";
	public static final String EVALUATION_ID = "evaluation_id";
	public static final String CORRECTION = "correction";
	public static final String PROCESS_CODE = "process_code";
	public static final String TO_DELETE = "to_delete";
	
	public static final String DROP_TABLE_SQL = "DROP TABLE IF EXISTS " + TABLE_NAME;

	/**
	 * The ordering column avoids the SQL keyword ORDER as a name. Plain CREATE TABLE fails on an
	 * existing table, so DROP_TABLE_SQL must run first when rebuilding.
	 */
	public static final String CREATE_TABLE_SQL = "CREATE TABLE " + TABLE_NAME + " ("
			+ ID + " TEXT NOT NULL PRIMARY KEY, "
			+ PROCESS_ID + " TEXT, "
			+ VERSION + " INTEGER, "
			+ DESCRIPTION + " TEXT, "
			+ MANDATORY + " INTEGER, "
			+ COMPLETED + " INTEGER, "
			+ TYPE + " TEXT, "
			+ PREVIOUS_VALUE + " NUMBER, "
			+ EQUIPMENT_ID + " TEXT, " 
			+ MEASURE_POINT_ID + " TEXT, " 
			+ EVALUATION_ID + " TEXT, " 
			+ VALUE + " NUMBER, "
			+ UNIT + " TEXT, "
			+ COMPLETION_DATE + " INTEGER, "
			+ ORDER + " INTEGER, "
			+ TO_DELETE + " TEXT, "
			+ CORRECTION + " INTEGER, "
			+ PROCESS_CODE + " TEXT "
			+ ")";
	
	/**
	 * Ids of the linked equipment, measure point and evaluation, plus a local deletion flag.
	 */
	public String equipmentId;
	public String measurePointId;
	public String evaluationId;
	public boolean toDelete;

	/**
	 * Insert and update make the same DAO call, so the two behave alike for any id.
	 */
	@Override
	public void insert(SQLiteDatabase sqLiteDatabase, Context context) {
		TaskProcessDAO.insertOrReplaceTaskProcess(sqLiteDatabase, this);	
	}

	@Override
	public void update(SQLiteDatabase sqLiteDatabase, Context context) {
		TaskProcessDAO.insertOrReplaceTaskProcess(sqLiteDatabase, this);
	}

	@Override
	public void delete(SQLiteDatabase sqLiteDatabase, Context context) {
		// Deletes by id alone; no other field is consulted.
		TaskProcessDAO.deleteTaskProcess(sqLiteDatabase, id);
	}	

	@Override
	public int hashCode() {
		// Uses only id, matching equals: 31 * 1 + id.hashCode(), so a null id hashes to 31.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		// Two steps are equal when they have exactly the same class and equal ids; two steps whose
		// ids are both null also compare equal.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		TaskProcess other = (TaskProcess) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}	
}
