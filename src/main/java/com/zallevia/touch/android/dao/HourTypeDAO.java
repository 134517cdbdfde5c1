/*
 * Stores hour types in the hourType table using hand-built SQL, and maps rows back through
 * HourTypeFromCursor for single and full-table reads. The search method does not query hourType
 * itself: it asks TechHourTypeDAO for the technician's hour types that match the keywords and
 * copies the id, code and description into result DTOs.
 */
package com.zallevia.touch.android.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallevia.touch.android.utils.IDGeneration;
import com.zallevia.touch.android.utils.database.DBUtils;
import com.zallevia.touch.android.utils.database.QueryBuilder;
import com.zallevia.touch.domain.HourType;
import com.zallevia.touch.dto.HourTypeDTO;
import com.zallevia.touch.dto.SearchHourTypeResultDTO;

import java.util.ArrayList;
import java.util.List;

public class HourTypeDAO {

	/**
	 * A null id is replaced by a generated one on the caller's object before the write, so the
	 * caller can read it afterwards; the same id is also returned. version is written unquoted.
	 */
	public static String insertOrReplaceHourType(SQLiteDatabase db, HourTypeDTO hourType) {
		if (hourType.id == null) {
			hourType.id = IDGeneration.getNextId();
		}
		String insert = null;
		insert = "insert or replace into hourType (id,version,description,code"
				+ ") values (" + DBUtils.quote(hourType.id) + "," + hourType.version + "," + DBUtils.quote(hourType.description) + "," + DBUtils.quote(hourType.code) + ")";
		db.execSQL(insert);
		return hourType.id;
	}

	public static void deleteItem(SQLiteDatabase db, String id) {
		String sql = "delete from hourType where id= " + DBUtils.quote(id);
		db.execSQL(sql);
	}

	/**
	 * Returns null when no row has this id.
	 */
	public static HourType getHourType(SQLiteDatabase db, String hourTypeId) {
		HourType hourTypeResult = null;
		// creation de la requete
		QueryBuilder builder = new QueryBuilder().select(HourType.ALL_COLUMNS);
		builder.from("hourType");
		builder.addString(" WHERE ").addString("id").addString(" = ").addString(DBUtils.quote(hourTypeId));
		String sql = builder.toString();
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			hourTypeResult = HourTypeFromCursor(cursor);
		}
		cursor.close();
		return hourTypeResult;
	}

	/**
	 * There is no ORDER BY, so the list follows whatever order SQLite returns, and an empty table
	 * gives an empty list.
	 */
	public static List<HourType> findAll(SQLiteDatabase db) {
		List<HourType> result = new ArrayList<>();
		// creation de la requete
		QueryBuilder builder = new QueryBuilder().select(HourType.ALL_COLUMNS);
		builder.from("hourType");

		Cursor cursor = db.rawQuery(builder.toString(), null);
		int count = cursor.getCount();
		for (int i = 0; i < count; i++) {
			cursor.moveToPosition(i);
			result.add(HourTypeFromCursor(cursor));
		}
		cursor.close();
		return result;
	}

	/**
	 * retourne un bean Hour Type complet à partir du curseur
	 *
	 * @param cursor
	 *            le curseur vers le Hour Type récupéré
	 * @return Hour Type complet
	 */
	private static HourType HourTypeFromCursor(Cursor cursor) {
		HourType hourTypeResult = new HourType();

		hourTypeResult.id = cursor.getString(cursor.getColumnIndex("id"));
		hourTypeResult.code = cursor.getString(cursor.getColumnIndex("code"));
		hourTypeResult.description = cursor.getString(cursor.getColumnIndex("description"));
		// version goes through DBUtils.getLong, while the text columns are read straight from the
		// cursor.
		hourTypeResult.version = DBUtils.getLong(cursor, cursor.getColumnIndex("version"));

		return hourTypeResult;
	}

	/**
	 * Finds the hour types of the given technician matching the search keywords
	 */
	public static List<SearchHourTypeResultDTO> findSearchResult(SQLiteDatabase db, String technicianId, String searchKeywords) {

		// The keyword filtering happens entirely inside TechHourTypeDAO; this loop only reshapes
		// each joined row into a SearchHourTypeResultDTO, keeping the list's order.
		List<TechHourTypeDAO.TechHourTypeCompleted> techHourTypes = TechHourTypeDAO.filterTechHourTypeByTechnicianId(db, technicianId, searchKeywords);
		List<SearchHourTypeResultDTO> searchHourTypeResultDTOs = new ArrayList<>();
		for (TechHourTypeDAO.TechHourTypeCompleted techHourType : techHourTypes) {
			SearchHourTypeResultDTO searchResult = new SearchHourTypeResultDTO();
			searchResult.id = techHourType.hourTypeId;
			searchResult.hourTypeCode = techHourType.hourTypeCode;
			searchResult.hourTypeDesc = techHourType.hourTypeDesc;
			searchHourTypeResultDTOs.add(searchResult);
		}
		return searchHourTypeResultDTOs;
	}

	/**
	 * Delegates to insertOrReplaceHourType, so a null id is generated there and any existing row
	 * with the same id is replaced.
	 */
	public static void updateHourType(SQLiteDatabase db, HourType hourType) {
		HourType newHourType = hourType;
		insertOrReplaceHourType(db, newHourType);

	}

}
