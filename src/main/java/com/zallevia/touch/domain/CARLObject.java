/*
 * Declares the insert, update and delete operations each locally stored domain object gives.
 */
package com.zallevia.touch.domain;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public interface CARLObject {
	public void insert(SQLiteDatabase db, Context context);
	public void update(SQLiteDatabase db, Context context);
	public void delete(SQLiteDatabase db, Context context);
}
