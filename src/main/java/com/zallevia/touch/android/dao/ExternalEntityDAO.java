/*
 * Reads and writes rows of the externalEntity table with hand-built SQL strings and maps each row
 * to an ExternalEntity through externalEntityFromCursor. Single lookups filter on id_touch, code
 * or id, each together with entity_type, or on description alone, and return the first matching
 * row or null. insertOrReplaceExternalEntity settles the identifiers before writing: it reuses the
 * idTouch already stored for the same code and type, otherwise generates a new one, and copies it
 * into id when id is null. findOrCreateByCode and toIds rely on the code lookup. Deletion goes by
 * idTouch, or else by id and entity type.
 */
package com.zallevia.touch.android.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallevia.touch.android.utils.IDGeneration;
import com.zallevia.touch.android.utils.Log;
import com.zallevia.touch.android.utils.database.DBUtils;
import com.zallevia.touch.android.utils.database.QueryBuilder;
import com.zallevia.touch.domain.ExternalEntity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ExternalEntityDAO {

	/**
	 * Columns are fetched by name, so the cursor must already sit on a row that carries all eight
	 * columns; every query in this class selects exactly those columns.
	 */
	public static ExternalEntity externalEntityFromCursor(Cursor cursor) {
		ExternalEntity externalEntity = new ExternalEntity();

		externalEntity.id = cursor.getString(cursor.getColumnIndex("id"));
		externalEntity.version = cursor.getLong(cursor.getColumnIndex("version"));

		externalEntity.code = cursor.getString(cursor.getColumnIndex("code"));
		externalEntity.description = cursor.getString(cursor.getColumnIndex("description"));
		externalEntity.entityType = cursor.getString(cursor.getColumnIndex("entity_type"));
		externalEntity.previousValue = cursor.getDouble(cursor.getColumnIndex("previous_value"));
		externalEntity.unit = cursor.getString(cursor.getColumnIndex("unit"));
		externalEntity.idTouch = cursor.getString(cursor.getColumnIndex("id_touch"));

		return externalEntity;
	}

	/**
	 * Matches the id_touch column, not id, within one entity type; if several rows match, only the
	 * first one in cursor order is mapped.
	 */
	public static ExternalEntity getExternalEntity(SQLiteDatabase db, String externalEntityId, String entityType) {
		ExternalEntity externalEntity = null;

		QueryBuilder builder = new QueryBuilder().select(new String[] { "id", "version", "code", "description", "previous_value", "unit", "id_touch", "entity_type" });
		builder.from("externalEntity");
		builder.where("id_touch", DBUtils.quote(externalEntityId));
		builder.where("entity_type", DBUtils.quote(entityType));
		String sql = builder.toString();
		Cursor result = db.rawQuery(sql, null);
		// An empty result leaves the return value null; the cursor is closed on both paths.
		if (result.getCount() > 0) {
			result.moveToFirst();
			externalEntity = externalEntityFromCursor(result);
		}
		result.close();

		return externalEntity;
	}

	/**
	 * When o is a String wrapped in the serial brackets, it is parsed as a set of codes and each
	 * code is translated to its idTouch through the code lookup. Codes with no matching row are
	 * silently dropped, so two codes where one is unknown give a one-element set. If parsing
	 * yields no codes, the result is null rather than empty. Any other value is handed straight to
	 * DBUtils.toSetOfString and its elements are taken as ids as they are.
	 */
	public static Set<String> toIds(SQLiteDatabase db, Object o, String entityType) {
		Set<String> set;
		if (null != o && o instanceof String && ((String) o).startsWith(DBUtils.SERIAL_OPEN_BRACKET) && ((String) o).endsWith(DBUtils.SERIAL_CLOSE_BRACKET)) {
			Set<String> codes = DBUtils.toSetOfString(o);
			set = null;
			if (null != codes && codes.size() > 0) {
				set = new HashSet<String>();
				for (String code : codes) {
					ExternalEntity ext = getExternalEntityByCode(db, code, entityType);
					if (null != ext) {
						set.add(ext.idTouch);
					}
				}
			}
		} else {
			set = DBUtils.toSetOfString(o);
		}

		return set;
	}

	/**
	 * This lookup by code and type also drives toIds, the idTouch reuse in
	 * insertOrReplaceExternalEntity, and findOrCreateByCode.
	 */
	public static ExternalEntity getExternalEntityByCode(SQLiteDatabase db, String externalEntityCode, String entityType) {
		ExternalEntity externalEntity = null;

		QueryBuilder builder = new QueryBuilder().select(new String[] { "id", "version", "code", "description", "previous_value", "unit", "id_touch", "entity_type" });
		builder.from("externalEntity");
		builder.where("code", DBUtils.quote(externalEntityCode));
		builder.where("entity_type", DBUtils.quote(entityType));
		String sql = builder.toString();
		Cursor result = db.rawQuery(sql, null);
		if (result.getCount() > 0) {
			result.moveToFirst();
			externalEntity = externalEntityFromCursor(result);
		}
		result.close();

		return externalEntity;
	}

	/**
	 * Filters on the id column, unlike getExternalEntity, which filters on id_touch.
	 */
	public static ExternalEntity getExternalEntityByCSId(SQLiteDatabase db, String csId, String entityType) {
		ExternalEntity externalEntity = null;

		QueryBuilder builder = new QueryBuilder().select(new String[] { "id", "version", "code", "description", "previous_value", "unit", "id_touch", "entity_type" });
		builder.from("externalEntity");
		builder.where("id", DBUtils.quote(csId));
		builder.where("entity_type", DBUtils.quote(entityType));
		String sql = builder.toString();
		Cursor result = db.rawQuery(sql, null);
		if (result.getCount() > 0) {
			result.moveToFirst();
			externalEntity = externalEntityFromCursor(result);
		}
		result.close();

		return externalEntity;
	}

	/**
	 * There is no entity_type filter, so a description shared by several types returns whichever
	 * row SQLite yields first.
	 */
	public static ExternalEntity getExternalEntityByLabel(SQLiteDatabase db, String externalEntityLabel) {
		ExternalEntity externalEntity = null;

		QueryBuilder builder = new QueryBuilder().select(new String[] { "id", "version", "code", "description", "previous_value", "unit", "id_touch", "entity_type" });
		builder.from("externalEntity");
		builder.where("description", DBUtils.quote(externalEntityLabel));
		String sql = builder.toString();
		Cursor result = db.rawQuery(sql, null);
		if (result.getCount() > 0) {
			result.moveToFirst();
			externalEntity = externalEntityFromCursor(result);
		}
		result.close();

		return externalEntity;
	}

	/**
	 * Returns an empty list, never null, when the type has no rows.
	 */
	public static List<ExternalEntity> getExternalsEntities(SQLiteDatabase db, String entityType) {
		List<ExternalEntity> externalsEntitys = new ArrayList<ExternalEntity>();

		QueryBuilder builder = new QueryBuilder().select(new String[] { "id", "version", "code", "description", "previous_value", "unit", "id_touch", "entity_type" });
		builder.from("externalEntity");
		builder.where("entity_type", DBUtils.quote(entityType));
		String sql = builder.toString();
		Cursor result = db.rawQuery(sql, null);
		for (int j = 0; j < result.getCount(); j++) {
			result.moveToPosition(j);
			ExternalEntity externalEntity = externalEntityFromCursor(result);

			externalsEntitys.add(externalEntity);
		}
		result.close();

		return externalsEntitys;
	}

	public static String insertOrReplaceExternalEntity(SQLiteDatabase db, ExternalEntity ext) {
		// recherche existence du code
		if (ext.idTouch == null) {
			// Reusing the stored idTouch keeps one identifier per code and type pair instead of
			// generating a second one on each save.
			ExternalEntity externalEntity = getExternalEntityByCode(db, ext.code, ext.entityType);
			if (externalEntity != null) {
				ext.idTouch = externalEntity.idTouch;
			}
		}
		// generation de l'id TOUCH
		if (ext.idTouch == null) {
			// This runs only when no stored row had the same code and type.
			ext.idTouch = IDGeneration.getNextId();
		}

		// A null id falls back to idTouch, so a freshly created entity ends up with id equal to
		// idTouch.
		if (ext.id == null) {
			ext.id = ext.idTouch;
		}

		// version and previousValue are concatenated as bare numbers; every other value goes
		// through DBUtils.quote.
		String insert = "insert or replace into externalEntity (id,id_touch,version,code,description,entity_type,previous_value,unit) values ("
				+ DBUtils.quote(ext.id) + "," + DBUtils.quote(ext.idTouch) + "," + ext.version + "," + DBUtils.quote(ext.code) + "," + DBUtils.quote(ext.description) + "," + DBUtils.quote(ext.entityType) + "," + ext.previousValue + "," + DBUtils.quote(ext.unit) + ")";
		db.execSQL(insert);
		// Returns idTouch rather than id, and the passed object has been updated with both.
		return ext.idTouch;
	}

	/**
	 * A null code returns null without touching the database. Otherwise a missing row is created
	 * with only code and type set; the insert fills in idTouch and id on that same object, so the
	 * returned entity carries them.
	 */
	public static ExternalEntity findOrCreateByCode(SQLiteDatabase db, String entityCode, String entityType) {
		ExternalEntity externalEntity = null;
		if (entityCode == null) {
			externalEntity = null;
		} else {
			externalEntity = getExternalEntityByCode(db, entityCode, entityType);
			if (externalEntity == null) {
				externalEntity = new ExternalEntity();
				externalEntity.code = entityCode;
				externalEntity.entityType = entityType;
				insertOrReplaceExternalEntity(db, externalEntity);
			}
		}
		return externalEntity;
	}

	public static void deleteExternalEntity(SQLiteDatabase db, String externalEntityIdTouch) {
		String sql = "delete from externalEntity where id_touch=" + DBUtils.quote(externalEntityIdTouch);

		db.execSQL(sql);
	}

	/**
	 * idTouch takes priority. Without it, both id and entityType are needed; with neither, the
	 * call only logs an error and deletes nothing.
	 */
	public static void delete(SQLiteDatabase db, ExternalEntity externalEntity) {
		if (null != externalEntity.idTouch) {
			deleteExternalEntity(db, externalEntity.idTouch);
		} else if (null != externalEntity.id && null != externalEntity.entityType) {
			String sql = "delete from externalEntity where id=" + DBUtils.quote(externalEntity.id) + " and entity_type=" + DBUtils.quote(externalEntity.entityType);
			db.execSQL(sql);
		} else {
			Log.e("CARLTouch", "Invalid external entity deletion. Not null 'idTouch' or 'id & entityType' are required!");
		}
	}
}
