/*
 * Stores and looks up entries of named value lists in the value table, where each row carries a
 * list name in value_list, a code, a description and an ordering number. Lookups select one entry
 * of a list by ordering, code or description, or return a whole list sorted by ordering, and
 * findAllValueLists groups every list by name. Before changing the table, writes and deletes call
 * TouchApplication.getInstance().resetValueList(), which the javadoc describes as resetting the
 * value-list cache. Rows become ValueList objects through valueFromCursor.
 */
package com.zallevia.touch.android.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallevia.touch.android.TouchApplication;
import com.zallevia.touch.android.utils.IDGeneration;
import com.zallevia.touch.android.utils.database.DBUtils;
import com.zallevia.touch.domain.ValueList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ValueListDAO {

	/**
	 * Reads only the description column, so it also works on cursors that select that single
	 * column, as in getDescriptionList.
	 */
	public static String descriptionFromCursor(Cursor cursor) {
		return cursor.getString(cursor.getColumnIndex("description"));

	}

	public static ValueList getValueByOrdering(SQLiteDatabase db,
			String valueListID, int order) {
		ValueList value = null;

		// The int ordering is concatenated straight into the SQL. Only the first matching row is
		// returned, or null when none match.
		String sql = "select v.id,v.description,v.code,v.value_list,v.version,v.ordering from value v  where v.value_list = "
				+ DBUtils.quote(valueListID) + " and v.ordering = " + order;
		Cursor result = db.rawQuery(sql, null);
		if (result.getCount() > 0) {
			result.moveToFirst();
			value = valueFromCursor(result);

		}
		result.close();
		return value;

	}

	public static ValueList getValue(SQLiteDatabase db, String valueListID,
			String code) {
		ValueList value = null;

		// Matches on list name and code. If several rows share them, the first row the cursor
		// returns wins, and no match gives null.
		String sql = "select v.id,v.description,v.code,v.value_list,v.version,v.ordering from value v  where v.value_list = "
				+ DBUtils.quote(valueListID)
				+ " and v.code = "
				+ DBUtils.quote(code);

		Cursor result = db.rawQuery(sql, null);
		if (result.getCount() > 0) {
			result.moveToFirst();
			value = valueFromCursor(result);

		}
		result.close();
		return value;

	}

	public static ValueList getValueCode(SQLiteDatabase db,
			String valueListID, String description) {
		ValueList value = null;

		// Same lookup keyed on description instead of code, returning the whole entry so its code
		// can be read.
		String sql = "select v.id,v.description,v.code,v.value_list,v.version,v.ordering from value v  where v.value_list = "
				+ DBUtils.quote(valueListID)
				+ " and v.description = "
				+ DBUtils.quote(description);

		Cursor result = db.rawQuery(sql, null);
		if (result.getCount() > 0) {
			result.moveToFirst();
			value = valueFromCursor(result);

		}
		result.close();
		return value;

	}

	/**
	 * Columns are looked up by name, so any select containing these six columns works whatever
	 * their order.
	 */
	public static ValueList valueFromCursor(Cursor cursor) { // avec order
		ValueList value = new ValueList();
		value.id = cursor.getString(cursor.getColumnIndex("id"));
		value.version = cursor.getLong(cursor.getColumnIndex("version"));
		value.valueList = cursor.getString(cursor.getColumnIndex("value_list"));
		value.code = cursor.getString(cursor.getColumnIndex("code"));
		value.description = cursor.getString(cursor
				.getColumnIndex("description"));
		value.order = cursor.getInt(cursor.getColumnIndex("ordering"));

		return value;

	}

	/**
	 * @param db
	 * @param valueList
	 *            (ou motif)
	 * @return les valeurs triées par ordre
	 */
	public static List<ValueList> findValueList(SQLiteDatabase db,
			String valueList) { // avec order
		// Compares value_list with =, so only an exact list name matches. Rows come back sorted by
		// ordering ascending.
		String sql = "select v.id,v.version,v.value_list,v.code,v.description,v.ordering from value v  where v.value_list = "
				+ DBUtils.quote(valueList) + " order by ordering";
		List<ValueList> values;
		Cursor cursor = db.rawQuery(sql, null);
		int l = cursor.getCount();
		// An empty result returns Collections.emptyList(), which rejects additions, so callers
		// must not add to it. Otherwise the list is presized to the row count.
		if (l == 0) {
			values = Collections.emptyList();
		} else {
			values = new ArrayList<ValueList>(l);
			for (int i = 0; i < l; i++) {
				cursor.moveToPosition(i);
				ValueList value = valueFromCursor(cursor);
				values.add(value);
			}
		}
		cursor.close();
		return values;
	}

	public static List<String> getDescriptionList(SQLiteDatabase db,
			String valueListId) {
		// There is no ORDER BY here, so descriptions come in the order SQLite returns them rather
		// than by ordering.
		String sql = "select v.description from value v  where v.value_list = "
				+ DBUtils.quote(valueListId);
		Cursor cursor = db.rawQuery(sql, null);
		int l = cursor.getCount();
		List<String> descriptionList = new ArrayList<String>(l);
		for (int i = 0; i < l; i++) {
			cursor.moveToPosition(i);
			String basevalue = descriptionFromCursor(cursor);
			descriptionList.add(basevalue);
		}
		cursor.close();
		return descriptionList;
	}

	/**
	 * Réinitialise le cache des listes de valeurs avant l'écriture.
	 * 
	 * @param db
	 * @param value
	 * @return l'identifiant de la valeur
	 */
	public static String insertOrReplaceValueList(SQLiteDatabase db,
			ValueList value) {// avec order
		// The cache is reset before the write, so it is already cleared even if the insert then
		// throws.
		TouchApplication.getInstance().resetValueList();
		if (value.id == null) {
			value.id = IDGeneration.getNextId();
		}

		// insert or replace is keyed on id: an existing id overwrites its row, and a new id adds
		// one.
		String insert = "insert or replace into value (id,version,code,description,value_list,ordering) values ("
				+ DBUtils.quote(value.id)
				+ ","
				+ value.version
				+ ","
				+ DBUtils.quote(value.code)
				+ ","
				+ DBUtils.quote(value.description)
				+ ","
				+ DBUtils.quote(value.valueList) + "," + value.order + ")";
		db.execSQL(insert);
		return value.id;
	}

	public static void deleteValueList(SQLiteDatabase db, String id) {
		// The cache is reset before the delete. An unknown id leaves the table unchanged.
		TouchApplication.getInstance().resetValueList();
		String sql = ("delete from value where id= ") + DBUtils.quote(id);
		db.execSQL(sql);
	}

	public static Map<String, List<ValueList>> findAllValueLists(
			SQLiteDatabase db) {
		// Collects the distinct list names and closes that cursor, then runs findValueList once
		// per name, so n lists cost n+1 queries. For example, lists A and B give a map from A to
		// A's sorted entries and from B to B's.
		String sql = "select distinct v.value_list from value v ";
		Cursor cursor = db.rawQuery(sql, null);
		int l = cursor.getCount();
		List<String> valueListNames = new ArrayList<String>(l);
		for (int i = 0; i < l; i++) {
			cursor.moveToPosition(i);
			String valueList = cursor.getString(cursor
					.getColumnIndex("value_list"));
			valueListNames.add(valueList);
		}
		cursor.close();
		Map<String, List<ValueList>> result = new HashMap<String, List<ValueList>>();
		for (String valueListName : valueListNames) {
			List<ValueList> valueList = findValueList(db, valueListName);
			result.put(valueListName, valueList);
		}
		return result;
	}
}
