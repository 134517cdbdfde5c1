/*
 * Stores and reads measure points in the local SQLite table measurePoint through static methods
 * that build SQL text with QueryBuilder or string concatenation. Writes cascade: a point's
 * attached box and material objects are saved first through EquipmentDAO and MaterialDAO, and the
 * ids those return are written into the point's row. Searches left-join equipment and material to
 * fetch their code and description under fixed aliases. They rebuild light Equipment and Material
 * objects from those aliases, then flatten each point into a SearchMeasureResultDTO. Count queries
 * and a helper that turns a serialized list of codes into a set of ids complete the lookups.
 */
package com.zallevia.touch.android.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallevia.touch.android.dto.SearchMeasureResultDTO;
import com.zallevia.touch.android.utils.IDGeneration;
import com.zallevia.touch.android.utils.database.DBUtils;
import com.zallevia.touch.android.utils.database.QueryBuilder;
import com.zallevia.touch.domain.Equipment;
import com.zallevia.touch.domain.Material;
import com.zallevia.touch.domain.MeasurePoint;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MeasurePointDAO {

	/**
	 * Aliases given to the joined equipment and material code and description columns in the
	 * search queries. getMeasurePointListFromCursor reads them back by these same names, so the
	 * select lists and that reader must change together.
	 */
	private static final String MATERIAL_CODE = "material_code";
	private static final String MATERIAL_DESC = "material_desc";
	private static final String BOX_CODE = "box_code";
	private static final String BOX_DESC = "box_desc";

	/**
	 * Maps the current cursor row into a MeasurePoint by column name, so the cursor must already
	 * be positioned and must expose every name read here. Box and material objects are left unset;
	 * only their ids are copied. A decreaseProhibits value that DBUtils.getBoolean returns as
	 * anything but Boolean.TRUE, including null, becomes false.
	 */
	public static MeasurePoint measurePointFromCursor(Cursor cr) {

		MeasurePoint measurePoint = new MeasurePoint();
		measurePoint.id = cr.getString(cr.getColumnIndex("id"));
		measurePoint.version = DBUtils.getLong(cr, cr.getColumnIndex("version"));
		measurePoint.code = cr.getString(cr.getColumnIndex("code"));
		measurePoint.unit = cr.getString(cr.getColumnIndex("unit"));
		measurePoint.description = cr.getString(cr.getColumnIndex("description"));
		measurePoint.valMini = DBUtils.getDouble(cr, cr.getColumnIndex("valMini"));
		measurePoint.valMaxi = DBUtils.getDouble(cr, cr.getColumnIndex("valMaxi"));
		measurePoint.decimale = DBUtils.getInt(cr, cr.getColumnIndex("decimale"));
		measurePoint.boxId = cr.getString(cr.getColumnIndex("boxId"));
		measurePoint.materialId = cr.getString(cr.getColumnIndex("materialId"));
		measurePoint.previousValue = DBUtils.getDouble(cr, cr.getColumnIndex("previousValue"));
		measurePoint.decreaseProhibits = Boolean.TRUE.equals(DBUtils.getBoolean(cr, cr.getColumnIndex("decreaseProhibits")));

		return measurePoint;
	}

	/**
	 * Writes the point with insert or replace, so an existing row with the same id is overwritten
	 * in full. Returns the id; when the object has none, an id is generated and set on the object
	 * itself before the write.
	 */
	public static String insertOrReplaceMeasurePoint(SQLiteDatabase db, MeasurePoint measurePoint) {
		if (measurePoint.id == null) {
			measurePoint.id = IDGeneration.getNextId();
		}
		// An attached box object takes precedence over the stored boxId. The box is saved first,
		// and the id EquipmentDAO returns is the one written to the row, while the point's own
		// boxId field is left as it was.
		Equipment box = (Equipment) measurePoint.box;
		String boxId = measurePoint.boxId;
		if (box != null) {
			boxId = EquipmentDAO.insertOrReplaceEquipment(db, box);
		}

		// The same precedence applies to the material, which is saved through MaterialDAO with the
		// arguments false and null before its returned id is used.
		Material material = (Material) measurePoint.material;
		String materialId = measurePoint.materialId;
		if (material != null) {

			materialId = MaterialDAO.insertMaterial(db, material, false, null);
		}
		// Numeric fields are concatenated in Java's string form and the boolean goes through
		// DBUtils.bool, while ids and text go through DBUtils.quote. The column order here must
		// match the order of the values.
		String insert = "insert or replace into measurePoint (id,version,code,unit,description,valMini,valMaxi,decimale,boxId,materialId,previousValue,decreaseProhibits) values (" + "" + DBUtils.quote(measurePoint.id) + "," + measurePoint.version + "," + DBUtils.quote(measurePoint.code) + "," + DBUtils.quote(measurePoint.unit) + "," + DBUtils.quote(measurePoint.description) + "," + measurePoint.valMini + "," + measurePoint.valMaxi + "," + measurePoint.decimale + "," + DBUtils.quote(boxId) + "," + DBUtils.quote(materialId) + "," + measurePoint.previousValue + "," + DBUtils.bool(measurePoint.decreaseProhibits) + "" + ")";
		db.execSQL(insert);

		return measurePoint.id;
	}

	/**
	 * Delegates to the insert-or-replace, so updating an id that has no row creates that row
	 * instead of failing.
	 */
	public static void updateMeasurePoint(SQLiteDatabase db, MeasurePoint measurePoint) {
		insertOrReplaceMeasurePoint(db, measurePoint);
	}

	public static void deleteItem(SQLiteDatabase db, String id) {
		String sql = "delete from measurePoint where id= " + DBUtils.quote(id);
		db.execSQL(sql);
	}

	/**
	 * Returns the row matching the id, or null when none matches; box and material stay unloaded.
	 */
	public static MeasurePoint getMeasurePoint(SQLiteDatabase db, String measurePointId) {
		MeasurePoint measurePoint = null;

		QueryBuilder builder = new QueryBuilder().select(MeasurePoint.ALL_COLUMNS).from("measurePoint");

		builder.where("id", DBUtils.quote(measurePointId));

		Cursor cr = db.rawQuery(builder.toString(), null);
		if (cr.getCount() > 0) {
			cr.moveToFirst();
			measurePoint = measurePointFromCursor(cr);

		}

		cr.close();
		return measurePoint;
	}

	/**
	 * The same lookup as getMeasurePoint but by code. If several rows share a code, only the first
	 * row the cursor returns is used.
	 */
	public static MeasurePoint getMeasurePointByCode(SQLiteDatabase db, String code) {
		MeasurePoint measurePoint = null;

		QueryBuilder builder = new QueryBuilder().select(MeasurePoint.ALL_COLUMNS).from("measurePoint");

		builder.where("code", DBUtils.quote(code));

		Cursor cr = db.rawQuery(builder.toString(), null);
		if (cr.getCount() > 0) {
			cr.moveToFirst();
			measurePoint = measurePointFromCursor(cr);

		}

		cr.close();
		return measurePoint;
	}

	/**
	 * Like getMeasurePoint, but it also loads the full box and material objects through
	 * EquipmentDAO and MaterialDAO from the stored ids.
	 */
	public static MeasurePoint getCompleteMeasurePoint(SQLiteDatabase db, String measurePointId) {

		QueryBuilder builder = new QueryBuilder().select(MeasurePoint.ALL_COLUMNS).from("measurePoint");

		builder.where("id", DBUtils.quote(measurePointId));

		String sql = builder.toString();
		Cursor cr = db.rawQuery(sql, null);
		MeasurePoint measurePoint = null;
		if (cr.getCount() > 0) {
			cr.moveToFirst();
			measurePoint = measurePointFromCursor(cr);
			measurePoint.box = EquipmentDAO.getEquipment(db, measurePoint.boxId);
			measurePoint.material = MaterialDAO.getMaterial(db, measurePoint.materialId);
		}

		cr.close();
		return measurePoint;
	}

	/**
	 * Lists every measure point, optionally narrowed by a keyword, ordered by description and then
	 * code. Equipment and material are left-joined on their id_touch column, so a point without
	 * either still appears, with null joined codes.
	 */
	private static List<MeasurePoint> filterAllMeasurePoints(SQLiteDatabase db, String filterKeyword) {

		final String _m = "_m.";
		final String _eqp = "_eqp.";
		final String _mat = "_mat.";

		List<String> allColumns = new ArrayList<>();
		for (String col : MeasurePoint.ALL_COLUMNS) {
			allColumns.add(_m + col);
		}
		allColumns.add(_eqp + "code AS " + BOX_CODE);
		allColumns.add(_eqp + "description AS " + BOX_DESC);

		allColumns.add(_mat + "code AS " + MATERIAL_CODE);
		allColumns.add(_mat + "description AS " + MATERIAL_DESC);

		QueryBuilder builder = new QueryBuilder().select(allColumns.toArray(new String[0]));

		String from = "measurePoint AS _m";
		from += " LEFT JOIN equipment AS _eqp ON " + _m + "boxId = " + _eqp + "id_touch";
		from += " LEFT JOIN material AS _mat ON " + _m + "materialId = " + _mat + "id_touch";

		builder.from(from);
		// A constant comparison of '1' with '1' opens the WHERE clause, so the keyword block can
		// always be appended with AND whether or not a filter follows.
		builder.where(DBUtils.quote("1"), DBUtils.quote("1"));

		// A null or empty keyword skips filtering. Otherwise the keyword is escaped for LIKE and
		// wrapped in percent signs, so it matches anywhere in any of eight columns ORed inside one
		// bracket. For example, the keyword pump becomes %pump% and matches an equipment
		// description of Main pump.
		if (filterKeyword != null && !filterKeyword.isEmpty()) {
			String pattern = "%" + QueryBuilder.escapeStringForLikePattern(filterKeyword) + "%";
			builder.addAndOperation().openBracket();

			builder.like(_m + "description", pattern).addOrOperation();
			builder.like(_m + "code", pattern).addOrOperation();
			builder.like(_m + "unit", pattern).addOrOperation();
			builder.like(_m + "previousValue", pattern).addOrOperation();

			builder.like(_eqp + "description", pattern).addOrOperation();
			builder.like(_eqp + "code", pattern).addOrOperation();

			builder.like(_mat + "description", pattern).addOrOperation();
			builder.like(_mat + "code", pattern).closeBracket();
		}

		builder.orderby(_m + "description", false);
		builder.orderby(_m + "code", false);

		String sql = builder.toString();
		Cursor cursor = db.rawQuery(sql, null);
		List<MeasurePoint> measurePoints = getMeasurePointListFromCursor(cursor);
		cursor.close();

		return measurePoints;
	}

	/**
	 * Reads every row of a joined cursor into a MeasurePoint. A non-null joined code produces a
	 * new Equipment or Material that holds only its code and description. A null code means no
	 * joined row matched, so the reference stays null even when an id is stored.
	 */
	private static List<MeasurePoint> getMeasurePointListFromCursor(Cursor cursor) {
		int entityCount = cursor.getCount();
		List<MeasurePoint> measurePoints = new ArrayList<MeasurePoint>(entityCount);
		for (int i = 0; i < entityCount; i++) {
			cursor.moveToPosition(i);
			MeasurePoint measurePoint = measurePointFromCursor(cursor);

			String boxCode = cursor.getString(cursor.getColumnIndex(BOX_CODE));
			if (boxCode != null) {
				measurePoint.box = new Equipment();
				measurePoint.box.code = boxCode;
				measurePoint.box.description = cursor.getString(cursor.getColumnIndex(BOX_DESC));
			} else {
				measurePoint.box = null;
			}

			String materialCode = cursor.getString(cursor.getColumnIndex(MATERIAL_CODE));
			if (materialCode != null) {
				measurePoint.material = new Material();
				measurePoint.material.code = materialCode;
				measurePoint.material.description = cursor.getString(cursor.getColumnIndex(MATERIAL_DESC));
			} else {
				measurePoint.material = null;
			}

			measurePoints.add(measurePoint);
		}
		return measurePoints;
	}

	public static List<SearchMeasureResultDTO> findAllMeasurePoints(SQLiteDatabase db, String searchKeywords) {
		List<MeasurePoint> measurePoints = filterAllMeasurePoints(db, searchKeywords);
		return fillSearchMeasureResult(measurePoints);
	}

	/**
	 * Runs the same search, restricted to points tied to one task process. The WHERE on the joined
	 * _tp.id keeps only rows where the process matched, which drops every point with no matching
	 * process.
	 */
	private static List<MeasurePoint> filterMeasurePointsOnTaskProcessEquipment(SQLiteDatabase db, String taskProcessId, String filterKeyword) {

		final String _m = "_m.";
		final String _eqp = "_eqp.";
		final String _tp = "_tp.";
		final String _mat = "_mat.";

		List<String> allColumns = new ArrayList<>();
		for (String col : MeasurePoint.ALL_COLUMNS) {
			allColumns.add(_m + col);
		}
		allColumns.add(_eqp + "code AS " + BOX_CODE);
		allColumns.add(_eqp + "description AS " + BOX_DESC);

		allColumns.add(_mat + "code AS " + MATERIAL_CODE);
		allColumns.add(_mat + "description AS " + MATERIAL_DESC);

		QueryBuilder builder = new QueryBuilder().select(allColumns.toArray(new String[0]));

		String from = "measurePoint AS _m";
		from += " LEFT JOIN equipment AS _eqp ON " + _m + "boxId = " + _eqp + "id_touch";
		from += " LEFT JOIN material AS _mat ON " + _m + "materialId = " + _mat + "id_touch";
		// A point qualifies when either its box id or its material id equals the process's
		// equipment_id.
		from += " LEFT JOIN taskProcess AS _tp ON " + _m + "boxId = " + _tp + "equipment_id OR " + _m + "materialId = " + _tp + "equipment_id";

		builder.from(from);

		builder.where(_tp + "id", DBUtils.quote(taskProcessId));

		if (filterKeyword != null && !filterKeyword.isEmpty()) {
			String pattern = "%" + QueryBuilder.escapeStringForLikePattern(filterKeyword) + "%";
			builder.addAndOperation().openBracket();

			builder.like(_m + "description", pattern).addOrOperation();
			builder.like(_m + "code", pattern).addOrOperation();
			builder.like(_m + "unit", pattern).addOrOperation();
			builder.like(_m + "previousValue", pattern).addOrOperation();

			builder.like(_eqp + "description", pattern).addOrOperation();
			builder.like(_eqp + "code", pattern).addOrOperation();

			builder.like(_mat + "description", pattern).addOrOperation();
			builder.like(_mat + "code", pattern).closeBracket();
		}

		builder.orderby(_m + "description", false);
		builder.orderby(_m + "code", false);

		String sql = builder.toString();
		Cursor cursor = db.rawQuery(sql, null);
		List<MeasurePoint> measurePoints = getMeasurePointListFromCursor(cursor);
		cursor.close();

		return measurePoints;
	}

	public static List<SearchMeasureResultDTO> findMeasurePointsOnTaskProcessEquipment(SQLiteDatabase db, String taskProcessId, String searchKeywords) {
		List<MeasurePoint> measurePoints = filterMeasurePointsOnTaskProcessEquipment(db, taskProcessId, searchKeywords);
		return fillSearchMeasureResult(measurePoints);
	}

	/**
	 * Runs the same search, restricted to one task. A point qualifies when its box id or material
	 * id equals any of the task's mainBoxId, locationBoxId or materialId, which gives six equality
	 * tests ORed in the join.
	 */
	private static List<MeasurePoint> filterMeasurePointsOnTaskEquipment(SQLiteDatabase db, String taskId, String filterKeyword) {

		final String _m = "_m.";
		final String _eqp = "_eqp.";
		// The task table is aliased t in the join below, so this prefix must stay t. to match it.
		final String _tp = "t.";
		final String _mat = "_mat.";

		List<String> allColumns = new ArrayList<>();
		for (String col : MeasurePoint.ALL_COLUMNS) {
			allColumns.add(_m + col);
		}
		allColumns.add(_eqp + "code AS " + BOX_CODE);
		allColumns.add(_eqp + "description AS " + BOX_DESC);

		allColumns.add(_mat + "code AS " + MATERIAL_CODE);
		allColumns.add(_mat + "description AS " + MATERIAL_DESC);

		QueryBuilder builder = new QueryBuilder().select(allColumns.toArray(new String[0]));

		String from = "measurePoint AS _m";
		from += " LEFT JOIN equipment AS _eqp ON " + _m + "boxId = " + _eqp + "id_touch";
		from += " LEFT JOIN material AS _mat ON " + _m + "materialId = " + _mat + "id_touch";
		from += " LEFT JOIN task AS t ON " + _m + "boxId = " + _tp + "mainBoxId" + " OR " + _m + "boxId = " + _tp + "locationBoxId" + " OR " + _m + "boxId = " + _tp + "materialId" + " OR " + _m + "materialId = " + _tp + "mainBoxId" + " OR " + _m + "materialId = " + _tp + "locationBoxId" + " OR " + _m + "materialId = " + _tp + "materialId";

		builder.from(from);

		builder.where(_tp + "id", DBUtils.quote(taskId));

		if (filterKeyword != null && !filterKeyword.isEmpty()) {
			String pattern = "%" + QueryBuilder.escapeStringForLikePattern(filterKeyword) + "%";
			builder.addAndOperation().openBracket();

			builder.like(_m + "description", pattern).addOrOperation();
			builder.like(_m + "code", pattern).addOrOperation();
			builder.like(_m + "unit", pattern).addOrOperation();
			builder.like(_m + "previousValue", pattern).addOrOperation();

			builder.like(_eqp + "description", pattern).addOrOperation();
			builder.like(_eqp + "code", pattern).addOrOperation();

			builder.like(_mat + "description", pattern).addOrOperation();
			builder.like(_mat + "code", pattern).closeBracket();
		}

		builder.orderby(_m + "description", false);
		builder.orderby(_m + "code", false);

		String sql = builder.toString();
		Cursor cursor = db.rawQuery(sql, null);
		List<MeasurePoint> measurePoints = getMeasurePointListFromCursor(cursor);
		cursor.close();

		return measurePoints;
	}

	public static List<SearchMeasureResultDTO> findMeasurePointsOnTaskEquipment(SQLiteDatabase db, String taskId, String searchKeywords) {
		List<MeasurePoint> measurePoints = filterMeasurePointsOnTaskEquipment(db, taskId, searchKeywords);
		return fillSearchMeasureResult(measurePoints);
	}

	/**
	 * Copies each point into a flat DTO, keeping list order. The equipment fields come from the
	 * box when one is present, otherwise from the material, and otherwise stay null, so a point
	 * with both shows only its box.
	 */
	public static List<SearchMeasureResultDTO> fillSearchMeasureResult(List<MeasurePoint> measurePoints) {
		List<SearchMeasureResultDTO> searchMeasureResultDTOs = new ArrayList<>();

		SearchMeasureResultDTO searchResult = null;
		for (MeasurePoint measurePoint : measurePoints) {
			searchResult = new SearchMeasureResultDTO();
			searchResult.id = measurePoint.id;
			searchResult.code = measurePoint.code;
			searchResult.description = measurePoint.description;
			searchResult.unit = measurePoint.unit;
			searchResult.previousValue = measurePoint.previousValue;

			if (measurePoint.box != null) {
				searchResult.equipmentCode = measurePoint.box.code;
				searchResult.equipmentDescription = measurePoint.box.description;
			} else if (measurePoint.material != null) {
				searchResult.equipmentCode = measurePoint.material.code;
				searchResult.equipmentDescription = measurePoint.material.description;
			} else {
				searchResult.equipmentCode = null;
				searchResult.equipmentDescription = null;
			}

			searchResult.valMini = measurePoint.valMini;
			searchResult.valMaxi = measurePoint.valMaxi;
			searchResult.decreaseProhibits = measurePoint.decreaseProhibits;
			searchResult.decimale = measurePoint.decimale;

			searchMeasureResultDTOs.add(searchResult);
		}
		return searchMeasureResultDTOs;
	}

	/**
	 * Counts the points linked to a task process by the same box-or-material rule as the filtered
	 * search. An aggregate without GROUP BY yields one row, so a process with no matching points
	 * reads back as 0.
	 */
	public static int countMeasurePointsOnTaskProcessEquipment(SQLiteDatabase db, String taskProcessId) {

		QueryBuilder builder = new QueryBuilder();
		String countColumn = "nb_measure_points";

		builder.select(new String[] { "COUNT(mp.id) AS " + countColumn });

		String from = "measurePoint AS mp";
		from += " LEFT JOIN taskProcess AS tp";
		from += " ON mp.boxId = tp.equipment_id OR mp.materialId = tp.equipment_id";
		builder.from(from);
		builder.where("tp.id", DBUtils.quote(taskProcessId));

		String sql = builder.toString();
		Cursor c = db.rawQuery(sql, null);
		c.moveToFirst();
		int count = c.getInt(c.getColumnIndex(countColumn));
		c.close();
		return count;
	}

	/**
	 * Counts the points tied to a task through the same six-way join used by
	 * filterMeasurePointsOnTaskEquipment.
	 */
	public static int countMeasurePointsOnTaskEquipment(SQLiteDatabase db, String taskId) {

		QueryBuilder builder = new QueryBuilder();
		String countColumn = "nb_measure_points";

		builder.select(new String[] { "COUNT(mp.id) AS " + countColumn });

		String from = "measurePoint AS mp";
		from += " LEFT JOIN task AS t";
		from += " ON mp.boxId = t.mainBoxId";
		from += " OR mp.boxId = t.locationBoxId";
		from += " OR mp.boxId = t.materialId";

		from += " OR mp.materialId = t.mainBoxId";
		from += " OR mp.materialId = t.locationBoxId";
		from += " OR mp.materialId = t.materialId";

		builder.from(from);

		builder.where("t.id", DBUtils.quote(taskId));

		String sql = builder.toString();
		Cursor c = db.rawQuery(sql, null);
		c.moveToFirst();
		int count = c.getInt(c.getColumnIndex(countColumn));
		c.close();
		return count;
	}

	/**
	 * Turns stored data into a set of measure point ids. A string wrapped in DBUtils' serial
	 * brackets is read as a list of codes, and each code is resolved with getMeasurePointByCode.
	 * Unknown codes are dropped, so codes that all miss give an empty set, while an empty or null
	 * parsed list leaves the result null. Any other data is passed to DBUtils.toSetOfString, and
	 * its result is returned as is.
	 */
	public static Set<String> toIds(SQLiteDatabase db, Object data) {
		Set<String> set = null;
		if (data != null && data instanceof String && ((String) data).startsWith(DBUtils.SERIAL_OPEN_BRACKET) && ((String) data).endsWith(DBUtils.SERIAL_CLOSE_BRACKET)) {
			Set<String> codes = DBUtils.toSetOfString(data);
			if (codes != null && codes.size() > 0) {
				set = new HashSet<String>();
				for (String code : codes) {
					MeasurePoint mp = getMeasurePointByCode(db, code);
					if (mp != null) {
						set.add(mp.id);
					}
				}
			}
		} else {
			set = DBUtils.toSetOfString(data);
		}
		return set;
	}
}
