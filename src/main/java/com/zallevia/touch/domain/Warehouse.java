/*
 * Maps a warehouse onto the local SQLite table warehouse, with columns for id, version, code,
 * description and site id. Insert, update and delete are each passed straight to the matching
 * WarehouseDAO method, with delete needing only the id.
 */
package com.zallevia.touch.domain;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zallevia.touch.android.dao.WarehouseDAO;
import com.zallevia.touch.dto.WarehouseDTO;

public class Warehouse extends WarehouseDTO implements CARLObject {

	public static final String TABLE_NAME = "warehouse";
	public static final String ID = "id";
	public static final String VERSION = "version";
	public static final String CODE = "code";
	public static final String DESCRIPTION = "description";
	public static final String SITE_ID = "siteId";
	
	/**
	 * id is the sole primary key. Unlike the snake_case link columns of the other tables, the site
	 * column is stored as siteId, so queries should use SITE_ID rather than a guessed name.
	 */
	public static final String CREATE_TABLE_SQL =
			"CREATE TABLE " + TABLE_NAME + " ("
			+ ID + " TEXT NOT NULL PRIMARY KEY"
			+ ", " + VERSION + " INTEGER"
			+ ", " + CODE + " TEXT"
			+ ", " + DESCRIPTION + " TEXT"
			+ ",  " + SITE_ID + " TEXT "
			+ ")";

	public static final String DROP_TABLE_SQL = "DROP TABLE IF EXISTS " + TABLE_NAME;
		
	public static final String[] ALL_COLUMNS = {
		ID,
		VERSION,
		CODE,
		DESCRIPTION,
		SITE_ID
		};
	
	
	public String siteId;

	@Override
	public void insert(SQLiteDatabase db, Context ctx) {
		WarehouseDAO.insertOrReplaceWarehouse(db, this);
	}

	@Override
	public void update(SQLiteDatabase db, Context ctx) {
		WarehouseDAO.updateWarehouse(db, this);
	}

	@Override
	public void delete(SQLiteDatabase db, Context ctx) {
		WarehouseDAO.deleteWarehouse(db, id);
	}

}
