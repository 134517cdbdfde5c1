/*
 * Gives the toast transfer type the persistence callbacks; all three are empty, so inserting,
 * updating or deleting a Toast leaves the database unchanged.
 */
package com.zallevia.touch.domain;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zallevia.touch.dto.ToastDTO;

public class Toast extends ToastDTO implements CARLObject {

	
    
    @Override
	public void insert(SQLiteDatabase db, Context ctx) {
	}

	@Override
	public void update(SQLiteDatabase db, Context ctx) {
	}

	@Override
	public void delete(SQLiteDatabase db, Context ctx) {
	}

}
