package com.zallevia.touch.domain;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zallevia.touch.android.dao.ConflictDAO;
import com.zallevia.touch.dto.ConflictDTO;
import com.zallevia.touch.dto.DTOField;

/**
 * A change on one attribute of an entity that the server refused. Conflicts only arrive as server
 * actions, which insert, update or delete them through ConflictDAO.
 */
public class Conflict extends ConflictDTO implements CARLObject {

	/**
	 * The columns of the conflict table, in the order DataBaseHelper creates them.
	 */
	public static final String[] ALL_COLUMNS = { "id", "version", "entity", "entity_id", "attribute", "attribute_id",
			"db_id", "reason", "conflict_date" };

	@Override
	public void insert(SQLiteDatabase db, Context context) {
		ConflictDAO.insertConflict(db, this);
	}

	@Override
	public void update(SQLiteDatabase db, Context context) {
		ConflictDAO.insertConflict(db, this);
	}

	@Override
	public void delete(SQLiteDatabase db, Context context) {
		ConflictDAO.deleteConflict(db, id);
	}

	/**
	 * The DTO field of the conflicting attribute, mapped as CustomDetail.getField maps its own.
	 * Null when the entity is unknown or has no field of that name.
	 */
	public DTOField getField() {
		if (entity == null) {
			return null;
		}
		CustomDetail detail = new CustomDetail();
		detail.entityType = entity;
		detail.attribute = attribute;
		return detail.getField();
	}

}
