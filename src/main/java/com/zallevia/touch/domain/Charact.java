/*
 * Defines the local characteristic table, keyed by the local idTouch text, and implements
 * CARLObject for it. Insert and update both call CharactDAO.insertOrReplaceCharact, so a repeated
 * insert overwrites the earlier row instead of failing. Delete hands CharactDAO the id field, and
 * the DAO decides how that value is matched to rows.
 */
package com.zallevia.touch.domain;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zallevia.touch.android.dao.CharactDAO;
import com.zallevia.touch.dto.CharactDTO;

public class Charact extends CharactDTO implements CARLObject {

	public static final String TABLE_NAME = "charact";
	public static final String ID = "id";
	public static final String ID_TOUCH = "id_touch";
	public static final String VERSION = "version";
	public static final String CODE = "code";
	public static final String DESCRIPTION = "description";
	public static final String LENGTH = "length";
	public static final String MIN_VALUE = "min_value";
	public static final String MAX_VALUE = "max_value";
	public static final String PRECISION = "precision";
	public static final String SCALE = "scale";
	public static final String UNIT = "unit";
	public static final String VALUE_LIST = "value_list";
	public static final String VALUE_TYPE = "value_type";

	/**
	 * min_value and max_value are NUMBER, length, precision and scale are INTEGER, and value_list
	 * is stored as a single TEXT column.
	 */
	public static final String CREATE_TABLE_SQL =
			"CREATE TABLE " + TABLE_NAME +
			" (" + ID_TOUCH + " TEXT NOT NULL PRIMARY KEY" +
			", " + ID + " TEXT" +
			", " + VERSION + " INTEGER" +
			", " + CODE + " TEXT" +
			", " + DESCRIPTION + " TEXT" +
			", " + LENGTH + " INTEGER" +
			", " + MIN_VALUE + " NUMBER" +
			", " + MAX_VALUE + " NUMBER" +
			", " + PRECISION + " INTEGER" +
			", " + SCALE + " INTEGER" +
			", " + UNIT + " TEXT" +
			", " + VALUE_LIST + " TEXT" +
			", " + VALUE_TYPE + " TEXT" +
			" )";
	public static final String DROP_TABLE_SQL = "DROP TABLE IF EXISTS " + TABLE_NAME;

	/**
	 * Holds the value of the id_touch primary key column, separate from the inherited id.
	 */
	public String idTouch;

	@Override
	public void insert(SQLiteDatabase db, Context context) {
		CharactDAO.insertOrReplaceCharact(db, this);
	}

	@Override
	public void update(SQLiteDatabase db, Context context) {
		CharactDAO.insertOrReplaceCharact(db, this);
	}

	@Override
	public void delete(SQLiteDatabase db, Context context) {
		CharactDAO.deleteCharact(db, this.id);
	}
}
