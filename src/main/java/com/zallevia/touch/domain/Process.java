/*
 * Maps a process onto the SQLite table process and stores it through ProcessDAO. Unlike the other
 * types here, insert calls insertOrReplaceProcess while update calls a separate updateProcess, and
 * delete removes the row by id.
 */
package com.zallevia.touch.domain;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zallevia.touch.android.dao.ProcessDAO;
import com.zallevia.touch.dto.ProcessDTO;

/**
 * Define a process object.
 * 
 */
public class Process extends ProcessDTO implements CARLObject {

	public static final String TABLE_NAME = "process";
	public static final String ID = "id";
	public static final String VERSION = "version";
	public static final String TYPE = "type";
	public static final String DESCRIPTION = "description";
	public static final String UNIT = "unit";
	public static final String CODE = "code";
	public static final String EVALUATION = "evaluation";
	/**
	 * The column is named "ordering" because ORDER is an SQL keyword and would need quoting as a
	 * column name.
	 */
	public static final String ORDER = "ordering";

	public static final String DROP_TABLE_SQL = "DROP TABLE IF EXISTS process";
	public static final String CREATE_TABLE_SQL = "CREATE TABLE process (id TEXT NOT NULL PRIMARY KEY, version INTEGER, description TEXT, type TEXT, code TEXT, unit TEXT, evaluation TEXT, ordering INTEGER )";

	@Override
	public void insert(SQLiteDatabase db, Context ctx) {
		ProcessDAO.insertOrReplaceProcess(db, this);
	}

	@Override
	public void update(SQLiteDatabase db, Context ctx) {
		ProcessDAO.updateProcess(db, this);
	}

	@Override
	public void delete(SQLiteDatabase db, Context ctx) {
		ProcessDAO.deleteProcess(db, id);
	}

}
