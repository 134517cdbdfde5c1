/*
 * Reads and writes the SQLite actor table, where each actor has a server id, a local id_touch from
 * IDGeneration and a login code. Lookups try the id first and fall back to the code. When both
 * miss, a new id_touch is generated and reused as the id if no server id is given.
 * insertOrReplaceActor and findOrcreateActor use this order so that an actor found by id or code
 * keeps its stored id and id_touch.
 */
package com.zallevia.touch.android.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallevia.touch.android.utils.IDGeneration;
import com.zallevia.touch.android.utils.database.DBUtils;
import com.zallevia.touch.domain.Actor;

import java.util.HashSet;
import java.util.Set;

public class ActorDAO {
	
	/**
	 * Expects all seven actor columns in the cursor; getActorByCode and getActorById select
	 * exactly these.
	 */
	public static Actor actorFromCursor(Cursor cursor){
		Actor res = new Actor();
		res.id = cursor.getString(cursor.getColumnIndex("id"));
		res.idTouch = cursor.getString(cursor.getColumnIndex("id_touch"));
    	res.version = cursor.getLong(cursor.getColumnIndex("version"));
		res.fullName = cursor.getString(cursor.getColumnIndex("full_name"));
		res.email = cursor.getString(cursor.getColumnIndex("email"));
		res.phoneNumber = cursor.getString(cursor.getColumnIndex("phone_number"));
		res.code = cursor.getString(cursor.getColumnIndex("code"));
		
		return res;
	}
    
	/**
	 * Returns the id_touch of the operator
	 */
    public static String insertOrReplaceActor(SQLiteDatabase db, Actor operator) {
    	// The stored row, found by id and else by code, supplies id and id_touch, so an operator
    	// with a null id whose code matches an existing row keeps that row's id and id_touch.
    	Actor prevActor = getActorById(db, operator.id);
    	if (prevActor==null)
    		prevActor = getActorByCode(db, operator.code);
    	if (prevActor==null) {
    		prevActor = new Actor();
    		prevActor.id = operator.id;
    	}
    	if (prevActor.idTouch==null)
    		prevActor.idTouch = IDGeneration.getNextId();
    	// Reached when nothing matched and operator.id is null: the fresh id_touch also serves as
    	// id.
    	if (prevActor.id==null)
    		prevActor.id = prevActor.idTouch;
    	
		// The id and id_touch come from prevActor, the row found above; the other values come from operator.
		String sql = "insert or replace into actor (id,version,full_name,email,code,phone_number,id_touch)"
				+ " values ("
				+ DBUtils.quote(prevActor.id)
				+ ","
				+ (operator.version)
				+ ","
				+ DBUtils.quote(operator.fullName)
				+ ","
				+ DBUtils.quote(operator.email)
				+ ","
				+ DBUtils.quote(operator.code)
				+ ","
				+ DBUtils.quote(operator.phoneNumber)
				+ ","
				+ DBUtils.quote(prevActor.idTouch)
				+ ")";
		db.execSQL(sql);
		return prevActor.idTouch;
    }

	/**
	 * finds an existing operator or creates a new one with the given login name or with the known id if not null.
	 */
	public static Actor findOrcreateActor(SQLiteDatabase db, String actorLoginName, String actorId) {
		// A lookup by id is tried only when actorId is given. A new actor is inserted with
		// id_touch, id and code only, so the other columns take their defaults and the returned
		// object leaves them unset.
		Actor res = null;
		if (actorId != null)
			res = getActorById(db, actorId);
		if (res == null)
			res = getActorByCode(db, actorLoginName);
		if (res == null) {
			res = new Actor();
			res.idTouch = IDGeneration.getNextId();
			res.id = actorId==null ? res.idTouch : actorId;
			res.code = actorLoginName;

			String sql = "INSERT INTO actor (id_touch,id,code)"
					+ " VALUES ("
					+ DBUtils.quote(res.idTouch)
					+ ","
					+ DBUtils.quote(res.id)
					+ ","
					+ DBUtils.quote(res.code) + ")";
			db.execSQL(sql);
		}

		return res;

	}
	
	/**
	 * finds an existing operator or creates a new one with the given login name.
	 */
	public static Actor findOrcreateActor(SQLiteDatabase db, String actorLoginName) {
		return findOrcreateActor(db, actorLoginName, null);
	}

    /**
     * Returns the first actor with the given code, or null.
     */
    public static Actor getActorByCode(SQLiteDatabase db, String code) {
		Actor res = null;
    	String sql = "select a.id,a.id_touch,a.version,a.full_name,a.code,a.email,a.phone_number from actor a "+
    	" where a.code = "+DBUtils.quote(code);
    	Cursor rs = db.rawQuery(sql, null);
    	if (rs.getCount()>0) {
    		rs.moveToFirst();
    		res = actorFromCursor(rs);
    	}
    	rs.close();
		return res;
    }
    
    /**
     * Returns the first actor with the given server id, or null.
     */
    public static Actor getActorById(SQLiteDatabase db, String id) {
		Actor res = null;
    	String sql = "select a.id,a.id_touch,a.version,a.full_name,a.code,a.email,a.phone_number from actor a "+
    	" where a.id = "+DBUtils.quote(id);
    	Cursor rs = db.rawQuery(sql, null);
    	if (rs.getCount()>0) {
    		rs.moveToFirst();
    		res = actorFromCursor(rs);
    	}
    	rs.close();
		return res;
    }

	/**
	 * A string wrapped in DBUtils serial brackets is treated as a set of actor codes and mapped to
	 * id_touch values, dropping unknown codes. A null or empty set gives null. Any other value
	 * goes through DBUtils.toSetOfString unchanged.
	 */
	public static Set<String> toIds(SQLiteDatabase db, Object serial) {
		Set<String> res = null;
		if (serial != null && serial instanceof String
				&& ((String) serial).startsWith(DBUtils.SERIAL_OPEN_BRACKET)
				&& ((String) serial).endsWith(DBUtils.SERIAL_CLOSE_BRACKET)) {

			Set<String> codes = DBUtils.toSetOfString(serial);
			if (codes != null && codes.size() > 0) {
				res = new HashSet<String>();
				for (String code : codes) {
					Actor a = ActorDAO.getActorByCode(db, code);
					if (a != null)
						res.add(a.idTouch);
				}
			}
		} else {
			res = DBUtils.toSetOfString(serial);
		}

		return res;
	}

	/**
	 * Deletes by server id only; a row matched only by code is untouched.
	 */
	public static void deleteActor(SQLiteDatabase db, String id) {
		String sql = "delete from actor where id= "+DBUtils.quote(id);
		db.execSQL(sql);
		
	}

}
