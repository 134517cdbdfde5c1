/*
 * Reads and writes process rows with SQL written by hand or built through QueryBuilder, and maps
 * rows to Process by column name. findProcesses returns a raw cursor for keyword search,
 * getProcess maps one row by id, and updates reuse insertOrReplaceProcess.
 */
package com.zallevia.touch.android.dao;

import static com.zallevia.touch.android.utils.database.DBUtils.getInt;
import static com.zallevia.touch.android.utils.database.DBUtils.quote;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallevia.touch.android.utils.IDGeneration;
import com.zallevia.touch.android.utils.database.QueryBuilder;
import com.zallevia.touch.domain.Process;

public class ProcessDAO {
	
	/**
	 * Returns an open cursor that the caller must close. A null or blank keyword lists every
	 * process. Otherwise the trimmed keyword is escaped for LIKE and wrapped in %, so "pump"
	 * becomes %pump% and matches anywhere in description or code. Rows are ordered by code.
	 */
	public static Cursor findProcesses(SQLiteDatabase db,String[] columnName,String filterKeyword) {
		QueryBuilder queryBuilder = new QueryBuilder().select(columnName).from("process");

		String filter = filterKeyword !=null?filterKeyword.trim():"";
		if (filter.length()>0) {
			filter = "%"+QueryBuilder.escapeStringForLikePattern(filter)+"%";
			queryBuilder
			.addString( " where ").like("description", filter)
			.addOrOperation().like("code", filter)
			;
		}
		
		queryBuilder.orderby("code",false);

		String sql = queryBuilder.toString(); 
		return db.rawQuery(sql, null);
	}


	/**
	 * The object's order field comes from the column ordering; version is read directly with
	 * cursor.getLong, while ordering goes through DBUtils.getInt.
	 */
	public static Process processFromCursor(Cursor cursor) {
		Process process = new Process();
		process.id = cursor.getString(cursor.getColumnIndex("id"));
		process.version = cursor.getLong(cursor.getColumnIndex("version"));
		process.description = cursor.getString(cursor.getColumnIndex("description"));
		process.type = cursor.getString(cursor.getColumnIndex("type"));
		process.code = cursor.getString(cursor.getColumnIndex("code"));
		process.order = getInt(cursor, cursor.getColumnIndex("ordering"));
		process.unit = cursor.getString(cursor.getColumnIndex("unit"));
		process.evaluation = cursor.getString(cursor.getColumnIndex("evaluation"));
		return process;
	}


	/**
	 * Names its columns by hand, so a new Process column must be added here as well as in
	 * processFromCursor. Returns null when no row has the id.
	 */
	public static Process getProcess(SQLiteDatabase db, String processId) {
		Process process = null;
		String	sql = "select p.id,p.version,p.description,p.code,p.type,p.unit,p.evaluation,p.ordering from process p  "
				+" where p.id = "+quote(processId);;

				Cursor cursor = db.rawQuery(sql,null);
				if (cursor.getCount()>0) {
					cursor.moveToFirst();
					process = processFromCursor(cursor);
				}
				cursor.close();
				return process;
	}

	/**
	 * Fills in a missing id on the caller's object, then replaces any row with that id. order is
	 * written unquoted into the ordering column.
	 */
	public static String insertOrReplaceProcess(SQLiteDatabase db, Process process) {
		if (process.id == null) {
			process.id = IDGeneration.getNextId();
		}
		String sql = "insert or replace into process (id,version,description,code,type,evaluation,unit,ordering) values ("
				+quote(process.id)
				+","+process.version
				+","+quote(process.description)
				+","+quote(process.code)
				+","+quote(process.type)
				+","+quote(process.evaluation)
				+","+quote(process.unit)
				+","+process.order
				+")";
		db.execSQL(sql);
		return process.id; 
	}

	public static void deleteProcess(SQLiteDatabase db,String id) {
		String sql = "delete from process where id = "+quote(id);
		db.execSQL(sql);
	}

	/**
	 * Runs the same insert or replace, so an update also creates a missing row.
	 */
	public static void updateProcess(SQLiteDatabase db,Process process) {
		insertOrReplaceProcess(db, process);
	}

}
