/*
 * Subclasses SQLiteCursor without adding behaviour; its constructor passes the driver, edit table
 * and query straight to the superclass.
 */
package com.zallevia.touch.android.utils.database;

import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteQuery;

public class CustomCursor extends SQLiteCursor{


	public CustomCursor(SQLiteCursorDriver driver, String editTable,
			SQLiteQuery query) {
		super(driver, editTable, query);
	}

}
