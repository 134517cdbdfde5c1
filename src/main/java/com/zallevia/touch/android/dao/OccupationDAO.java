/*
 * Stores and reads occupation rows in SQLite with SQL built as strings, and maps each row to an
 * Occupation through one shared cursor mapper. Writes go through insertOrReplaceOccupation, which
 * first saves any attached hour type and technician through their own DAOs and uses the ids they
 * return as foreign keys. Reads come in two depths: plain reads fill only the id fields, while the
 * complete reads also look up the hour type and technician for each row. Reads scoped to a task
 * share findOccupations, which puts the newest occupationDate first.
 */
package com.zallevia.touch.android.dao;

import static com.zallevia.touch.android.utils.database.DBUtils.getDouble;
import static com.zallevia.touch.android.utils.database.DBUtils.getLong;
import static com.zallevia.touch.android.utils.database.DBUtils.getString;
import static com.zallevia.touch.android.utils.database.DBUtils.quote;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallevia.touch.android.utils.IDGeneration;
import com.zallevia.touch.android.utils.database.QueryBuilder;
import com.zallevia.touch.domain.Occupation;
import com.zallevia.touch.domain.Technician;

import java.util.ArrayList;
import java.util.List;

public class OccupationDAO {

	/**
	 * Assigns an id when it is missing, so the caller's object is changed and the returned id
	 * matches it. Because the statement is insert or replace, a row with the same id is
	 * overwritten as a whole row rather than merged.
	 */
	public static String insertOrReplaceOccupation(SQLiteDatabase db,Occupation occupation) {
		
		if (occupation.id == null) {
			occupation.id = IDGeneration.getNextId();
		}
		
		String hourTypeId = occupation.hourTypeId;
		// An attached hour type object takes priority over hourTypeId: it is saved first, and the
		// id it returns replaces hourTypeId in the written row.
		if (occupation.hourType !=  null) {
			hourTypeId = HourTypeDAO.insertOrReplaceHourType(db,occupation.hourType);
		}
		// The cast to Technician matches what TechnicianDAO takes; an attached object of another
		// type would throw ClassCastException here.
		Technician technician = (Technician) occupation.technician;
		String technicianId = occupation.technicianId;
		if (technician !=  null) {
			technicianId = TechnicianDAO.insertOrReplaceTechnician(db, technician);
		}

		String taskProcessId = occupation.taskProcessId;

		// Version, duration and date are concatenated unquoted, while text fields go through
		// quote. Values must stay in the same order as the column list, one for one.
		String sql = "insert or replace into occupation " +
				"(id,version,duration,occupationDate,comment,technician_id,hourType_id,task_id,taskProcess_id) values (" +
				quote(occupation.id)
				+","+occupation.version
				+","+occupation.duration
				+","+occupation.occupationDate
				+","+quote(occupation.comment)
				+","+quote(technicianId)
				+","+quote(hourTypeId)
				+","+quote(occupation.taskId)
				+","+quote(taskProcessId)
				+")";
		
		db.execSQL(sql);
		return occupation.id;
	}

	/**
	 * Removes only the occupation row; hour type and technician rows saved by
	 * insertOrReplaceOccupation stay. An unknown id deletes nothing.
	 */
	public static void deleteItem(SQLiteDatabase db,String id) {
		String sql = "delete from occupation where id= "+quote(id);
		db.execSQL(sql);
	}


	/**
	 * Returns null when no row has the id. Relations stay as ids, unlike in getCompleteOccupation.
	 */
	public static Occupation getOccupation(SQLiteDatabase db,String occupationId) {
		Occupation occupation = null;
		QueryBuilder queryBuilder = new QueryBuilder().select(Occupation.ALL_COLUMNS).from("occupation");
		queryBuilder.addString(" WHERE ").addString("id").addString(" = ").addString(quote(occupationId));

		String sql = queryBuilder.toString(); 

		Cursor cursor = db.rawQuery(sql,null);
		if (cursor.getCount()>0) {
			cursor.moveToFirst();
			occupation = occupationFromCursor(cursor);
		}
		cursor.close();

		return occupation;
	}


	/**
	 * Reads every row with no filter or sort; an empty table gives an empty list.
	 */
	public static List<Occupation> findAll(SQLiteDatabase db) {
		List<Occupation> result = new ArrayList<Occupation>();
		QueryBuilder queryBuilder = new QueryBuilder().select(Occupation.ALL_COLUMNS).from("occupation");
		String sql =  queryBuilder.toString();

		Cursor cursor = db.rawQuery(sql,null);
		int count = cursor.getCount();
		for (int i = 0;i<count;i++) {
			cursor.moveToPosition(i);
			Occupation occupation = occupationFromCursor(cursor);
			result.add(occupation);
		}
		cursor.close();
		return result;
	}

	/**
	 * Looks up each column by name, so any query that selects these columns works, whatever their
	 * order; numeric columns go through the DBUtils helpers.
	 */
	private static Occupation occupationFromCursor(Cursor cursor) {
		Occupation occupation = new Occupation();
		occupation.id = cursor.getString(cursor.getColumnIndex("id"));
		occupation.version = getLong(cursor, cursor.getColumnIndex("version"));
		occupation.duration = getDouble(cursor, cursor.getColumnIndex("duration"));
		occupation.occupationDate = getLong(cursor,cursor.getColumnIndex("occupationDate"));
		occupation.comment = cursor.getString(cursor.getColumnIndex("comment"));
		occupation.technicianId = cursor.getString(cursor.getColumnIndex("technician_id"));
		occupation.hourTypeId = cursor.getString(cursor.getColumnIndex("hourType_id"));
		occupation.taskId = cursor.getString(cursor.getColumnIndex("task_id"));
		occupation.taskProcessId = cursor.getString(cursor.getColumnIndex("taskProcess_id"));
		return occupation;
	}


	/**
	 * Runs the same insert or replace, so an update also creates the row when the id is new.
	 */
	public static void updateOccupation(SQLiteDatabase db,Occupation occupation) {
		insertOrReplaceOccupation(db, occupation);
	}

	/**
	 * Uses the task query only to get ids, then reloads each occupation by id together with its
	 * relations. That costs at least one extra query per row, and the list keeps the newest-first
	 * order.
	 */
	public static List<Occupation> getCompleteOccupations(SQLiteDatabase db,String taskId) {

		Cursor cursor = findOccupations(db, Occupation.ALL_COLUMNS, taskId);
		
		int entityCount = cursor.getCount();
		List<Occupation> occupations = new ArrayList<Occupation>(entityCount);
		for (int i = 0; i < entityCount; i++) {
			cursor.moveToPosition(i);
			String id = getString(cursor, cursor.getColumnIndex("id"));
			Occupation occupation = getCompleteOccupation(db, id);
			occupations.add(occupation);
		}
		cursor.close();
		return occupations;
	}


	/**
	 * Returns an open cursor that the caller must close. The table is aliased c, rows are filtered
	 * by task_id and sorted by occupationDate descending, so the latest occupation is at position
	 * 0.
	 */
	public static Cursor findOccupations(SQLiteDatabase db,String[] columnName,String taskId) {
		QueryBuilder queryBuilder = new QueryBuilder();
		queryBuilder.select(columnName);
		
		String baseQuery = queryBuilder.toString();

		String sql = baseQuery 
				+" FROM occupation c "
				+" WHERE "
				+" c.task_id = "+quote(taskId)
				+" ORDER BY occupationDate DESC ";
		return db.rawQuery(sql, null);
	}

	/**
	 * Runs the same lookup as getOccupation, then fills hourType and technician from the ids just
	 * read; returns null when no row matches.
	 */
	public static Occupation getCompleteOccupation(SQLiteDatabase db, String occupationid) {
		QueryBuilder queryBuilder = new QueryBuilder().select(Occupation.ALL_COLUMNS).from("occupation");
		queryBuilder.addString(" WHERE ").addString("id").addString(" = ").addString(quote(occupationid));

		String sql = queryBuilder.toString(); 

		Cursor cursor = db.rawQuery(sql,null);
		Occupation occupation = null;
		if (cursor.getCount()>0) {
			cursor.moveToFirst();
			occupation = occupationFromCursor(cursor);
			occupation.hourType = HourTypeDAO.getHourType(db, occupation.hourTypeId);
			occupation.technician = TechnicianDAO.getTechnician(db, occupation.technicianId);
		}
		cursor.close();
		return occupation;
	}

	/**
	 * Works like getCompleteOccupations without the per-row reloads: one query, ids only, newest
	 * first.
	 */
	public static List<Occupation> getOccupations(SQLiteDatabase db,String taskId) {
		Cursor cursor = findOccupations(db, Occupation.ALL_COLUMNS, taskId);
		
		int entityCount = cursor.getCount();
		List<Occupation> occupations = new ArrayList<Occupation>(entityCount);
		for (int i = 0; i < entityCount; i++) {
			cursor.moveToPosition(i);
			occupations.add(occupationFromCursor(cursor));
		}
		cursor.close();
		return occupations;
	}

}
