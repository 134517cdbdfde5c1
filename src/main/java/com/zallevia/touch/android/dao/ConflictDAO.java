/*
 * Persists Conflict records in the conflict table, each tied to an entity type and an entity id.
 * Reads map rows through conflictFromCursor. Every write, after changing the table, asks
 * TouchApplication to reset that entity type's data and refresh its counts, passing false after an
 * insert and true after a delete. deleteConflict reads the row before removing it so it knows
 * which entity type to refresh.
 */
package com.zallevia.touch.android.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallevia.touch.android.TouchApplication;
import com.zallevia.touch.android.utils.IDGeneration;
import com.zallevia.touch.android.utils.database.DBUtils;
import com.zallevia.touch.android.utils.database.QueryBuilder;
import com.zallevia.touch.domain.Conflict;
import com.zallevia.touch.dto.EntityType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ConflictDAO {

	/**
	 * Expects a positioned cursor holding the columns in Conflict.ALL_COLUMNS. The stored entity
	 * string is turned back into an EntityType through EntityType.getEntityType.
	 */
	private static Conflict conflictFromCursor(Cursor cursor) {
		Conflict conflict = new Conflict();
		
		conflict.id = cursor.getString ( cursor.getColumnIndex ("id"));
        conflict.version  = cursor.getLong(cursor.getColumnIndex("version"));
        conflict.entity = EntityType.getEntityType(cursor.getString(cursor.getColumnIndex("entity")));
        conflict.entityId = cursor.getString(cursor.getColumnIndex("entity_id"));
        conflict.reason = cursor.getString(cursor.getColumnIndex("reason"));
        conflict.attribute = cursor.getString(cursor.getColumnIndex("attribute"));
        conflict.attributeId = cursor.getString(cursor.getColumnIndex("attribute_id"));
        conflict.DBId = cursor.getString(cursor.getColumnIndex("db_id"));
        conflict.conflictDate = cursor.getLong(cursor.getColumnIndex("conflict_date"));
		
		return conflict;
	}

	public static List<Conflict> findEntityConflicts(SQLiteDatabase readableDatabase, String entityId,
			EntityType entityType) {
		QueryBuilder builder = new QueryBuilder();
		builder.select(Conflict.ALL_COLUMNS);
		// Both the entity id and the stored value of the entity type must match, so conflicts of
		// another entity type that share the same id are not returned.
		String sql = builder.toString() + " from "
		+"conflict where "
		+"entity_id = "+DBUtils.quote(entityId)
		+ " and entity = "+DBUtils.quote(entityType.value)
		;
		Cursor c = readableDatabase.rawQuery(sql, null);
		List<Conflict> conflicts;
		int nbEntities = c.getCount();
		// With no rows the result is Collections.emptyList(), which is immutable, so callers must
		// not add to the list returned in that case.
		if (nbEntities > 0) {
			conflicts = new ArrayList<Conflict>(nbEntities);
		}
		else {
			conflicts = Collections.emptyList();
		}
		Conflict conflict;
		for (int i = 0; i < nbEntities; i++) {
			c.moveToPosition(i);
			conflict = conflictFromCursor(c);
			conflicts.add(conflict);
		}
		c.close();
		return conflicts;
	}

	public static Conflict getEntityConflict(SQLiteDatabase readableDatabase, String id) {
	    Conflict conflict = null;
        
        QueryBuilder builder = new QueryBuilder().select(Conflict.ALL_COLUMNS).from("conflict");
        builder.addString(" WHERE ").addString("id").addString(" = ").addString(DBUtils.quote(id));
        
        String sql = builder.toString();
        Cursor c = readableDatabase.rawQuery(sql, null);
        if (c.getCount() > 0) {
            c.moveToFirst();
            conflict = conflictFromCursor(c);
        }
        c.close();
        
        return conflict;
	}
	
	public static String insertConflict(SQLiteDatabase writeableDatabase, Conflict conflict) {
		// An id is drawn only when the conflict has none. A conflict that already has an id is
		// written through insert or replace under that same id.
		if (conflict.id == null) {
			conflict.id = IDGeneration.getNextId();
		}
		// conflict.entity must not be null, because its value is read for the entity column and is
		// used again for the refresh below.
		String insert = "insert or replace into " 
				+ "conflict ("
				+ "id,"
				+ "version,"
				+ "entity,"
				+ "entity_id,"
				+ "reason,"
				+ "attribute,"
				+ "attribute_id,"
				+ "db_id,"
				+ "conflict_date"
				+") values (" 
				+ DBUtils.quote(conflict.id) +","
				+ conflict.version +","
				+ DBUtils.quote(conflict.entity.value) +","
				+ DBUtils.quote(conflict.entityId) +","
				+ DBUtils.quote(conflict.reason) +","
				+ DBUtils.quote(conflict.attribute) +","
				+ DBUtils.quote(conflict.attributeId) +","
				+ DBUtils.quote(conflict.DBId) +","
				+ conflict.conflictDate

				+ ")";
		writeableDatabase.execSQL(insert);
		// These calls run after execSQL, so the reset and the recount happen once the new row is
		// in the table.
		TouchApplication.getInstance().resetEntityDatas(conflict.entity, null);
		TouchApplication.getInstance().refreshEntityCounts(conflict.entity, false);
		return conflict.id;
	}

	public static void deleteConflict(SQLiteDatabase writeableDatabase, String conflictId) {
	    // read first so the entity type is known for the refresh after deletion
	    Conflict current = getEntityConflict(writeableDatabase, conflictId);
		String sql = "delete from conflict where "
				+"id = "+DBUtils.quote(conflictId);
		writeableDatabase.execSQL(sql);
        // When no stored row was found, the entity type is unknown, so no reset or refresh
        // happens.
        if (current != null){
            TouchApplication.getInstance().resetEntityDatas(current.entity, null);
            TouchApplication.getInstance().refreshEntityCounts(current.entity, true);
        }
	}

	public static void deleteEntityConflicts(SQLiteDatabase writeableDatabase, String entityId,
			EntityType entityType) {
		String sql = "delete from conflict where "
				+ "entity_id = "+DBUtils.quote(entityId)
				+ " and entity = "+DBUtils.quote(entityType.value)
				;
		writeableDatabase.execSQL(sql);
        // The reset and refresh run for the given type even when no row matched the delete.
        TouchApplication.getInstance().resetEntityDatas(entityType, null);
        TouchApplication.getInstance().refreshEntityCounts(entityType, true);
	}

}
