/*
 * Maps value-list entries onto the local SQLite table value and makes them sortable. insert and
 * delete go through ValueListDAO, update is refused, and compareTo orders entries by their order
 * field.
 */
package com.zallevia.touch.domain;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zallevia.touch.android.dao.ValueListDAO;
import com.zallevia.touch.dto.ValueListDTO;

public class ValueList extends ValueListDTO implements CARLObject, Comparable<ValueList> {

	public static final String TABLE_NAME = "value";
	
	public static final String ID = "id";
	public static final String VERSION = "version";
	
	public static final String CODE = "code";
	public static final String DESCRIPTION = "description";
	
	public static final String ORDERING = "ordering";
	public static final String VALUE_LIST = "value_list";

	/**
	 * The key is the pair (id, code), so one id may appear several times with different codes.
	 */
	public static final String CREATE_TABLE_SQL = 
			"CREATE TABLE " + TABLE_NAME + " ("
			+ ID + " TEXT NOT NULL"
			+ ", " + VERSION + " INTEGER"
			+ ", " + CODE + " TEXT NOT NULL"
			+ ", " + DESCRIPTION + " TEXT"
			+ ", " + ORDERING + " INTEGER"   
			+ ", " + VALUE_LIST + " TEXT"
			+ ", "
			+ " PRIMARY KEY (" + ID + ", " + CODE + ")"
			+ ")";
	
    
	public static final String DROP_TABLE_SQL = "DROP TABLE IF EXISTS " + TABLE_NAME;


	@Override
	public void insert(SQLiteDatabase db, Context ctx) {
		ValueListDAO.insertOrReplaceValueList(db, this);
	}

	
	/**
	 * Always throws; changes have to be written through insert instead.
	 */
	@Override
	public void update(SQLiteDatabase db, Context ctx) {
		throw new UnsupportedOperationException();
	}

	
	@Override
	public void delete(SQLiteDatabase db, Context ctx) {
		ValueListDAO.deleteValueList(db, id);
	}

	/**
	 * Sorts ascending by order using Double.compare. An entry with order 2 comes before one with
	 * order 5, and equal orders compare as 0.
	 */
	@Override
	public int compareTo(ValueList another) {
		return Double.compare(order, another.order);
	}
}
