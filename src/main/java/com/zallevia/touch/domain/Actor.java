/*
 * Gives actors local persistence through CARLObject: it defines the actor table, keyed by the
 * local idTouch text while the id column has no constraint. Insert and update both go through
 * ActorDAO.insertOrReplaceActor, so an actor sent twice overwrites its row rather than failing.
 * Deletion is keyed on idTouch.
 */
package com.zallevia.touch.domain;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zallevia.touch.android.dao.ActorDAO;
import com.zallevia.touch.dto.ActorDTO;

public class Actor extends ActorDTO implements CARLObject {
	
	public static final String TABLE_NAME = "actor";
	public static final String ID = "id";
	public static final String ID_TOUCH = "id_touch";
	public static final String VERSION = "version";
	public static final String FULL_NAME = "full_name";
	public static final String EMAIL = "email";
	public static final String CODE = "code";
	public static final String PHONE_NUMBER = "phone_number";
	
	public static final String CREATE_TABLE_SQL =
			"CREATE TABLE " + TABLE_NAME +
			" (" + ID_TOUCH + " TEXT NOT NULL PRIMARY KEY" +
			", " + ID + " TEXT" +
			", " + VERSION + " INTEGER" +
			", " + FULL_NAME + " TEXT" +
			", " + EMAIL + " TEXT" +
			", " + CODE + " TEXT" +
			", " + PHONE_NUMBER + " TEXT" +
			")";
	public static final String DROP_TABLE_SQL= "DROP TABLE IF EXISTS " + TABLE_NAME;

	/**
	 * Local key that matches the id_touch primary key column; delete needs it to be set.
	 */
	public String idTouch;
	
	@Override
	public void insert(SQLiteDatabase db, Context context) {
		ActorDAO.insertOrReplaceActor(db, this);
	}

	@Override
	public void update(SQLiteDatabase db, Context context) {
		ActorDAO.insertOrReplaceActor(db, this);
	}

	@Override
	public void delete(SQLiteDatabase db, Context context) {
		ActorDAO.deleteActor(db, this.idTouch);
	}
}
