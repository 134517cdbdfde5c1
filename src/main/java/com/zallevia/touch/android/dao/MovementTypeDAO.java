/*
 * Saves and reads movement types in the local movementType table, using SQL text built by
 * concatenation or with QueryBuilder. Saving first stores an attached cost center through
 * CostCenterDAO and writes the id it returns. Every read goes through movementTypeFromCursor,
 * which fills only the cost center id and never the cost center object.
 */
package com.zallevia.touch.android.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallevia.touch.android.utils.IDGeneration;
import com.zallevia.touch.android.utils.database.DBUtils;
import com.zallevia.touch.android.utils.database.QueryBuilder;
import com.zallevia.touch.domain.CostCenter;
import com.zallevia.touch.domain.MovementType;
import com.zallevia.touch.domain.MovementTypeCategory;

import java.util.ArrayList;
import java.util.List;

public class MovementTypeDAO {
	/**
	 * Keyed on id with insert or replace. A missing id is generated and set on the object, and an
	 * existing row with that id is overwritten. An attached cost center object, when present,
	 * takes precedence over costCenterId.
	 */
	public static String insertOrReplaceMovementType(SQLiteDatabase db, MovementType movementType) {
		if (movementType.id == null) {
			movementType.id = IDGeneration.getNextId();
		}
		CostCenter costCenter = (CostCenter) movementType.costCenter;
		String costcenterId = movementType.costCenterId;
		if (costCenter != null) {
			costcenterId = CostCenterDAO.insertOrReplaceCostCenter(db, costCenter);
		}

		String insert = "insert or replace into movementType (id,version,description,code,category,defaultMovement,costCenter_id) " + "values (" + DBUtils.quote(movementType.id) + "," + movementType.version + "," + DBUtils.quote(movementType.description) + "," + DBUtils.quote(movementType.code) + "," + DBUtils.quote(movementType.category) + "," + DBUtils.bool(movementType.defaultMovement) + "," + DBUtils.quote(costcenterId) + ")";
		db.execSQL(insert);
		return movementType.id;
	}

	public static void deleteItem(SQLiteDatabase db, String id) {
		String sql = "delete from movementType where id= " + DBUtils.quote(id);
		db.execSQL(sql);
	}

	/**
	 * Returns the row with this id, or null when no row has it.
	 */
	public static MovementType getMovementType(SQLiteDatabase db, String movementTypeId) {
		MovementType movementType = null;

		QueryBuilder builder = new QueryBuilder().select(MovementType.ALL_COLUMNS).from("movementType");
		builder.addString(" WHERE ").addString("id").addString(" = ").addString(DBUtils.quote(movementTypeId));

		String sql = builder.toString();
		Cursor cr = db.rawQuery(sql, null);
		if (cr.getCount() > 0) {
			cr.moveToFirst();
			movementType = movementTypeFromCursor(cr);
		}

		cr.close();
		return movementType;
	}

	public static List<MovementType> findAll(SQLiteDatabase db) {
		List<MovementType> result = new ArrayList<>();
		QueryBuilder builder = new QueryBuilder().select(MovementType.ALL_COLUMNS).from("movementType");
		Cursor cr = db.rawQuery(builder.toString(), null);
		int count = cr.getCount();
		for (int i = 0; i < count; i++) {
			cr.moveToPosition(i);
			result.add(movementTypeFromCursor(cr));
		}
		cr.close();
		return result;
	}

	/**
	 * Matches the category column against the enum constant's name, so stored category strings
	 * must equal those names exactly. A null category throws before any query runs.
	 */
	public static List<MovementType> findByCategory(SQLiteDatabase db, MovementTypeCategory category) {
		List<MovementType> result = new ArrayList<>();
		QueryBuilder builder = new QueryBuilder().select(MovementType.ALL_COLUMNS).from("movementType");
		builder.addString(" WHERE ").addString("category").addString(" = ").addString(DBUtils.quote(category.name()));
		Cursor cr = db.rawQuery(builder.toString(), null);
		int count = cr.getCount();
		for (int i = 0; i < count; i++) {
			cr.moveToPosition(i);
			result.add(movementTypeFromCursor(cr));
		}
		cr.close();
		return result;
	}

	/**
	 * Maps the current row; a defaultMovement value read as null or false becomes false.
	 */
	private static MovementType movementTypeFromCursor(Cursor cr) {

		MovementType movementType = new MovementType();

		movementType.id = cr.getString(cr.getColumnIndex("id"));
		movementType.code = cr.getString(cr.getColumnIndex("code"));
		movementType.category = cr.getString(cr.getColumnIndex("category"));
		movementType.costCenterId = cr.getString(cr.getColumnIndex("costCenter_id"));
		movementType.defaultMovement = Boolean.TRUE.equals(DBUtils.getBoolean(cr, cr.getColumnIndex("defaultMovement")));
		movementType.description = cr.getString(cr.getColumnIndex("description"));
		movementType.version = DBUtils.getLong(cr, cr.getColumnIndex("version"));
		return movementType;
	}

	/**
	 * Writes through insertOrReplaceMovementType, so updating an id that has no row creates that
	 * row.
	 */
	public static void updateMovementType(SQLiteDatabase db, MovementType movementType) {
		MovementType newMovementType = movementType;
		getMovementType(db, movementType.id);
		insertOrReplaceMovementType(db, newMovementType);

	}
}
