/*
 * Reads and writes tasks in the local SQLite database by building raw SQL text: filtered task
 * lists, counts and grouped "blocks" for display, single-task lookups, and full writes of a task
 * together with its related entities and child lists. The list, count and block queries share the
 * same FROM-clause joins, the WHERE conditions from addGeneralConditions and the sort aliases
 * _sortcol1, _sortcol2, _blockName and _distance. Any join alias a condition or sort names (_efk,
 * _mat, _eqpt, _entity1, _v1, _entity2, _v2) must be present in the FROM text of that query.
 * Writes go through insertOrReplaceTask, which first stores each attached related object to get
 * its id and then replaces the whole task row; updateTask, updateState and deleteTask read the
 * stored row first and merge or clean up around it. Methods that rewrite task rows reset
 * TouchApplication's cached TASK data, and most of them also ask for refreshed counts.
 */
package com.zallevia.touch.android.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.SortInfo;
import com.zallevia.touch.android.TouchApplication;
import com.zallevia.touch.android.utils.IDGeneration;
import com.zallevia.touch.android.utils.LabelUtils;
import com.zallevia.touch.android.utils.Log;
import com.zallevia.touch.android.utils.database.DBUtils;
import com.zallevia.touch.android.utils.database.DataBaseHelper;
import com.zallevia.touch.android.utils.database.QueryBuilder;
import com.zallevia.touch.domain.Action;
import com.zallevia.touch.domain.Actor;
import com.zallevia.touch.domain.Consumption;
import com.zallevia.touch.domain.CostCenter;
import com.zallevia.touch.domain.CustomDetail;
import com.zallevia.touch.domain.Document;
import com.zallevia.touch.domain.Equipment;
import com.zallevia.touch.domain.ExternalEntity;
import com.zallevia.touch.domain.Item;
import com.zallevia.touch.domain.LocationBox;
import com.zallevia.touch.domain.Material;
import com.zallevia.touch.domain.Occupation;
import com.zallevia.touch.domain.Task;
import com.zallevia.touch.domain.TaskProcess;
import com.zallevia.touch.dto.EntityType;
import com.zallevia.touch.dto.FieldType;
import com.zallevia.touch.dto.TaskDTOField;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Set;

public class TaskDAO {

	/**
	 * Length of a day in milliseconds, 86,400,000; the product fits in an int and is widened to
	 * long here, and purgeOldData multiplies it by a day count already cast to long.
	 */
	private static final long MILLIS_IN_A_DAY = 1000 * 60 * 60 * 24 ;

	/**
	 * Sort modes shared by findTasksFiltered and findBlocksFiltered: NONE adds no sort columns and
	 * no grouping, ATTRIBUTE sorts and groups on a task field, and PROXIMITY sorts and groups on
	 * squared distance to the current position.
	 */
	private static final int SORT_OPTION_NONE = -1;
	private static final int SORT_OPTION_ATTRIBUTE = 0;
	private static final int SORT_OPTION_PROXIMITY = 1;

	/**
	 * Returns a tri-state: null when the name is null or is not a TaskDTOField constant (valueOf
	 * throws and the exception is swallowed), otherwise DAOUtils' answer on whether the field
	 * references another entity. Callers treat null as "cannot be sorted on" and use TRUE to
	 * decide that a join to the referenced table is needed.
	 */
	private static Boolean isAttributeAnEntity(String sortAttribute) {
		Boolean ret=null;
		if(sortAttribute!=null) {
			try {
				TaskDTOField fieldEnum = TaskDTOField.valueOf(sortAttribute);
				ret = DAOUtils.isAttributeAnEntity(fieldEnum);
			} catch (IllegalArgumentException e) {
			}
		}
		return ret;
	}

	/**
	 * Builds the LEFT JOIN text that brings in the table referenced by a task foreign-key column
	 * under the given alias, so sort and block expressions can read its description or code.
	 * Returns an empty string for non-entity fields and for names that are not TaskDTOField
	 * constants; a null name is not caught here, so callers pass only names already accepted by
	 * isAttributeAnEntity. Example: ("assignedTo", "_entity1", "_t.") gives " LEFT JOIN actor AS
	 * _entity1 ON _t.assignedToId = _entity1.id_touch".
	 */
	private static String getJoinFromSortAttribute(String sortAttribute, String entityAlias, String taskPrefix) {
		String join = "";

		try {
			TaskDTOField fieldEnum = TaskDTOField.valueOf(sortAttribute);
			switch (fieldEnum) {
				// Some ON clauses put a unary plus before the task column; in SQLite this leaves
				// the value unchanged but keeps that term from using an index.
				case locationBox:
					join = " LEFT JOIN locationBox AS " + entityAlias
							+ " ON +" + taskPrefix + "locationBoxId" + " = " + entityAlias + ".id_touch";
					break;
				case mainBox:
					join = " LEFT JOIN equipment AS " + entityAlias
							+ " ON " + taskPrefix + "mainBoxId" + " = " + entityAlias + ".id_touch";
					break;
				case material:
					join = " LEFT JOIN material AS " + entityAlias
							+ " ON +" + taskPrefix + "materialId" + " = " + entityAlias + ".id_touch";
					break;
				case item:
					join = " LEFT JOIN item AS " + entityAlias
							+ " ON +" + taskPrefix + "itemId" + " = " + entityAlias + ".id_touch";
					break;
				case family:
					join = " LEFT JOIN equipment AS " + entityAlias
							+ " ON " + taskPrefix + "familyId" + " = " + entityAlias + ".id_touch";
					break;
				case referMaterial:
					join = " LEFT JOIN material AS " + entityAlias
							+ " ON +" + taskPrefix + "referMaterialId" + " = " + entityAlias + ".id_touch";
					break;
				case createdBy:
					join = " LEFT JOIN actor AS " + entityAlias
							+ " ON " + taskPrefix + "createdById" + " = " + entityAlias + ".id_touch";
					break;
				case supervisor:
					join = " LEFT JOIN actor AS " + entityAlias
							+ " ON " + taskPrefix + "supervisorId" + " = " + entityAlias + ".id_touch";
					break;
				case assignedTo:
					join = " LEFT JOIN actor AS " + entityAlias
							+ " ON " + taskPrefix + "assignedToId" + " = " + entityAlias + ".id_touch";
					break;
				case actionType:
					join = " LEFT JOIN externalEntity AS " + entityAlias
							+ " ON " + taskPrefix + "actionTypeId" + " = " + entityAlias + ".id_touch";
					break;
				case symptom:
					join = " LEFT JOIN externalEntity AS " + entityAlias
							+ " ON " + taskPrefix + "symptomId" + " = " + entityAlias + ".id_touch";
					break;
				case failureCause:
					join = " LEFT JOIN externalEntity AS " + entityAlias
							+ " ON " + taskPrefix + "failureCauseId" + " = " + entityAlias + ".id_touch";
					break;
				case cure:
					join = " LEFT JOIN externalEntity AS " + entityAlias
							+ " ON " + taskPrefix + "cureId" + " = " + entityAlias + ".id_touch";
					break;
				case vendor:
					join = " LEFT JOIN externalEntity AS " + entityAlias
							+ " ON " + taskPrefix + "vendorId" + " = " + entityAlias + ".id_touch";
					break;
				case guarantee:
					join = " LEFT JOIN externalEntity AS " + entityAlias
							+ " ON " + taskPrefix + "guaranteeId" + " = " + entityAlias + ".id_touch";
					break;
				case contractPeriod:
					join = " LEFT JOIN externalEntity AS " + entityAlias
							+ " ON " + taskPrefix + "contractPeriodId" + " = " + entityAlias + ".id_touch";
					break;
				case costCenter:
					// Cost centers are matched on their id column, while every other table joined
					// here is matched on id_touch.
					join = " LEFT JOIN costCenter AS " + entityAlias
							+ " ON " + taskPrefix + "costCenterId" + " = " + entityAlias + ".id";
					break;
				case site:
					join = " LEFT JOIN externalEntity AS " + entityAlias
							+ " ON " + taskPrefix + "siteId" + " = " + entityAlias + ".id_touch";
					break;
				case customer:
					join = " LEFT JOIN externalEntity AS " + entityAlias
							+ " ON " + taskPrefix + "customerId" + " = " + entityAlias + ".id_touch";
					break;
				case WOEstimate:
					join = " LEFT JOIN externalEntity AS " + entityAlias
							+ " ON " + taskPrefix + "WOEstimateId" + " = " + entityAlias + ".id_touch";
					break;
				case provider:
					join = " LEFT JOIN externalEntity AS " + entityAlias
							+ " ON " + taskPrefix + "providerId" + " = " + entityAlias + ".id_touch";
					break;
				default: //not an entity
					join = "";
			}
		} catch (IllegalArgumentException e) {
		}
		return join;
	}

	/**
	 * Chooses the table joined as _eqpt for the equipment-code filter: "material" and
	 * "locationBox" select their own tables, and any other value, null included, falls back to
	 * item. The alias must stay _eqpt because addGeneralConditions compares _eqpt.code with the
	 * filter code. Example: ("material", "_t.") yields " LEFT JOIN material AS _eqpt ON
	 * +_t.materialId = _eqpt.id_touch".
	 */
	private static String addEquipmentJoin(String filterEqptType, String prefix) {
		String tableNameEqpt;
		String fieldName;
		if ("material".equals(filterEqptType)) {
			tableNameEqpt = "material";
			fieldName = "materialId";
		} else if ("locationBox".equals(filterEqptType)) {
			tableNameEqpt = "locationBox";
			fieldName = "locationBoxId";
		} else {
			// default
			tableNameEqpt = "item";
			fieldName = "itemId";
		}
		return " LEFT JOIN " + tableNameEqpt + " AS _eqpt ON +" + prefix + fieldName + " = _eqpt.id_touch";
	}

	/**
	 * Produces an SQL expression for an entity's readable label: actor rows use full_name, every
	 * other domain uses description, and in both cases the code is used instead when that label is
	 * NULL or empty (NULLIF turns '' into NULL). The alias must already be joined in the FROM
	 * text, and attribute must be a TaskDTOField constant name or valueOf throws
	 * IllegalArgumentException.
	 */
	private static String getEntityDescriptionOrCodeSQL(String alias, String attribute) {
		String blockNameExpr;
		TaskDTOField TaskFieldEnum = TaskDTOField.valueOf(attribute);
		switch (TaskFieldEnum.getDomain()) {
			case ACTOR:
				blockNameExpr = "(CASE WHEN NULLIF(" + alias + ".full_name,'') IS NOT NULL THEN " + alias + ".full_name ELSE " + alias + ".code END)";
				break;
			case EQUIPMENT:
				blockNameExpr = "(CASE WHEN NULLIF(" + alias + ".description,'') IS NOT NULL THEN " + alias + ".description ELSE " + alias + ".code END)";
				break;
			case LOCATIONBOX:
				blockNameExpr = "(CASE WHEN NULLIF(" + alias + ".description,'') IS NOT NULL THEN " + alias + ".description ELSE " + alias + ".code END)";
				break;
			case MATERIAL:
				blockNameExpr = "(CASE WHEN NULLIF(" + alias + ".description,'') IS NOT NULL THEN " + alias + ".description ELSE " + alias + ".code END)";
				break;
			case ITEM:
			case PATTERN:
				blockNameExpr = "(CASE WHEN NULLIF(" + alias + ".description,'') IS NOT NULL THEN " + alias + ".description ELSE " + alias + ".code END)";
				break;
			case EXTERNALENTITY:
				blockNameExpr = "(CASE WHEN NULLIF(" + alias + ".description,'') IS NOT NULL THEN " + alias + ".description ELSE " + alias + ".code END)";
				break;
			default:
				blockNameExpr = "(CASE WHEN NULLIF(" + alias + ".description,'') IS NOT NULL THEN " + alias + ".description ELSE " + alias + ".code END)";
				break;
		}
		return blockNameExpr;
	}

	/**
	 * Builds the SQL expression whose value labels the group (block) a task falls into, selected
	 * as _blockName. For ATTRIBUTE it picks, in order, the value-list label from _v1, the joined
	 * entity's label from _entity1, a formatted day, or a yes/no label; other field types fall
	 * back to the raw task column. For PROXIMITY it buckets the squared distance into distance
	 * labels. The result is wrapped so empty strings count as NULL.
	 */
	private static String generateBlockNameExpression(String prefix, int sortOption, String valueList, String primarySortAttribute, Double currentLatitude, Double currentLongitude) {
		String blockNameExpr = null;
		if (sortOption == SORT_OPTION_ATTRIBUTE) {
			// valueOf throws for names that are not TaskDTOField constants, so ATTRIBUTE callers
			// reach this only with names isAttributeAnEntity has already accepted; that also makes
			// the unboxing in the next branch non-null.
			TaskDTOField TaskFieldEnum = TaskDTOField.valueOf(primarySortAttribute);
			if (valueList != null) {
				blockNameExpr = "(CASE WHEN NULLIF(_v1.description,'') IS NOT NULL THEN _v1.description ELSE _v1.code END)";
			} else if (isAttributeAnEntity(primarySortAttribute)) {
				blockNameExpr = getEntityDescriptionOrCodeSQL("_entity1", primarySortAttribute);
			} else if (FieldType.DATE.equals(TaskFieldEnum.getDomain())) {
				// Dates are stored as epoch milliseconds, so dividing by 1000 gives the seconds
				// SQLite's unixepoch modifier expects, and strftime yields a UTC day label.
				// Example: 86400000 becomes 86400 seconds, shown as '02/01/1970', so every task on
				// that day shares one block.
				blockNameExpr = "strftime('%d/%m/%Y'," + prefix + primarySortAttribute + "/1000,'unixepoch')";
			} else if (FieldType.BOOLEAN.equals(TaskFieldEnum.getDomain())) {
				// The stored value is tested as a condition: non-zero gives 'oui'; NULL is not
				// true, skips the first WHEN and returns NULL; zero falls through to 'non'.
				blockNameExpr = " ( CASE "
						+ " WHEN " + prefix + primarySortAttribute + " THEN 'oui' "
						+ " WHEN " + prefix + primarySortAttribute + " IS NULL THEN NULL "
						+ " ELSE 'non' END )";
			}
		} else if (sortOption == SORT_OPTION_PROXIMITY) {
			// Proximity needs both coordinates non-null, which callers guarantee by choosing
			// PROXIMITY only when both are given; the numbers enter the SQL through
			// Double.toString.
			String partLat = "(" + prefix + "latitude" + " - " + currentLatitude.toString() + ")";
			String partLong = "(" + prefix + "longitude" + " - " + currentLongitude.toString() + ")";
			String d2 = "(" + partLat + " * " + partLat + " + " + partLong + " * " + partLong + ")";
			blockNameExpr = " ( CASE WHEN " + d2 + "IS NULL THEN NULL ";
			Integer lastValue = null;
			// Adds one WHEN per threshold in STEPS_DISTANCE key order; CASE returns the first WHEN
			// that is true, so with ascending thresholds a task gets the smallest bucket it fits
			// in. Each threshold value is compared with the squared coordinate difference, while
			// its key is the number formatted into the "less than" label.
			for (Integer step : SortInfo.STEPS_DISTANCE.keySet()) {
				double stepDistance = SortInfo.STEPS_DISTANCE.get(step).doubleValue();
				blockNameExpr += " WHEN " + d2 + "< " + stepDistance + " THEN '" + LabelUtils.format(Prefs.label(R.string.less_than_x_km), step) + "' ";
				lastValue = step;
			}
			// A task beyond every threshold gets the "more than" label built from the last key
			// visited by the loop.
			blockNameExpr += " ELSE '" + LabelUtils.format(Prefs.label(R.string.more_than_x_km), lastValue) + "' END)";
		}
		// Field types without a dedicated expression above group on the raw task column, e.g. a
		// text field groups on its exact stored value.
		if (blockNameExpr == null) {
			blockNameExpr = prefix + primarySortAttribute;
		}
		// Cope with nulls and empty strings
		blockNameExpr = "( CASE WHEN NULLIF(" + blockNameExpr + ",'') IS NOT NULL THEN " + blockNameExpr + " ELSE NULL END )";
		// Because of the NULLIF wrapper, a task whose label is '' and one whose label is NULL both
		// get a NULL block name and fall into the same group instead of two.
		return blockNameExpr;
	}

	/**
	 * Appends the WHERE conditions shared by the list, count and block queries: first a conflict
	 * or status condition, then optional horizon, keyword and equipment-code conditions, each
	 * joined with AND. onlyConflict takes precedence, so states are ignored when it is true. The
	 * keyword test names _efk and _mat and the equipment test names _eqpt, so the caller's FROM
	 * text must already hold those joins whenever filterKeyword, or both equipment arguments, are
	 * non-empty. Returns the builder it was given.
	 */
	private static QueryBuilder addGeneralConditions(Set<String> states, boolean onlyConflict, QueryBuilder builder, String prefix, int horizon, String filterKeyword, String filterEqptCode, String filterEqptType, String assignedToId, String[] applyRuleAssignedToOnStates) {
		if (onlyConflict) {
			// only tasks having at least one conflict
			QueryBuilder hasConflictBuilder = new QueryBuilder();
			// Correlated subquery counting conflict rows whose entity is TASK and whose entity_id
			// is this task's id; the task is kept when that count is above zero.
			String[] countAll = {"count(*)"};
			hasConflictBuilder
					.openBracket()
					.select(countAll).from("conflict")
					.where("entity_id", prefix + "id")
					.addAndOperation()
					.addString("entity=" + DBUtils.quote(EntityType.TASK.value))
					.closeBracket();
			hasConflictBuilder.addString(" > ");
			hasConflictBuilder.addString(" 0");
			builder.where(hasConflictBuilder.toString());
		}
		else if (!states.isEmpty()) {
			String taskScopeStatus = prefix + "status";
			String taskScopeAssignedToId = prefix + "assignedToId";
			// The per-state assignee rule applies only when both assignedToId and the rule state
			// array are non-empty; otherwise the statuses become a plain IN list.
			if (assignedToId != null && assignedToId.length() > 0 && applyRuleAssignedToOnStates != null && applyRuleAssignedToOnStates.length > 0){
				String statusAndAssignedToFilter = " ( ";
				boolean isFirst = true;
				// Builds an OR chain in the set's iteration order. Example: states {assigned,
				// open}, rule states {assigned}, assignedToId A gives ( ( assignedToId = A AND
				// status = assigned ) OR status = open ), with values quoted by DBUtils.quote, so
				// assigned tasks of other users are dropped while open tasks of anyone are kept.
				for(String state : states){
					if(isFirst){
						isFirst = false;
					}else {
						statusAndAssignedToFilter += " OR ";
					}
					if(Arrays.asList(applyRuleAssignedToOnStates).contains(state)){
						statusAndAssignedToFilter += " ( " + taskScopeAssignedToId + "=" + DBUtils.quote(assignedToId) + " AND " +taskScopeStatus + "=" + DBUtils.quote(state) + " ) ";
					} else {
						statusAndAssignedToFilter += taskScopeStatus  + "=" + DBUtils.quote(state);
					}
				}
				statusAndAssignedToFilter += " ) ";
				builder.where(statusAndAssignedToFilter);
			} else {
				builder.whereIn(taskScopeStatus, states);
			}
		} else {
			// condition is useless but it makes the SQL statement valid
			builder.where(" 1 ");
		}
		// A negative horizon means no date limit. Otherwise the cutoff is local midnight today
		// plus horizon+1 days; example: horizon 0 keeps tasks beginning before tomorrow's
		// midnight, that is up to the end of today, and horizon 2 keeps those beginning before
		// midnight three days ahead.
		if (horizon>=0) {
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			calendar.add(Calendar.DAY_OF_MONTH, horizon+1);
			String timestamp = Long.toString(calendar.getTimeInMillis());
			// With the next line this yields AND ( taskBegin IS NULL OR taskBegin < cutoff ); the
			// brackets keep the OR from combining with the status condition before it.
			builder.addAndOperation().openBracket().addString(prefix).addString("taskBegin").addString(" IS NULL"); // tasks with no beginning date are kept as well
			builder.addOrOperation().addString(prefix).addString("taskBegin").addString(" < ").addString(timestamp).closeBracket();
		}
		if (filterKeyword != null && filterKeyword.length() > 0) {
			// LIKE wildcards inside the keyword are escaped by QueryBuilder and the result is
			// wrapped in % for a substring match. Example: "pump" becomes "%pump%", which matches
			// "Pump room" because SQLite's default LIKE ignores case for ASCII letters.
			String pattern = "%" + QueryBuilder.escapeStringForLikePattern(filterKeyword) + "%";
			// The eight LIKE tests are ORed inside one bracket, so a match on the task
			// description, code, comment or xtraTxt01, or on the joined location box or material
			// code or description, keeps the task.
			builder.addAndOperation().openBracket();
			builder.like(prefix + "description", pattern).addOrOperation();
			builder.like(prefix + "code", pattern).addOrOperation();
			builder.like("_efk.code", pattern).addOrOperation();
			builder.like("_efk.description", pattern).addOrOperation();
			builder.like("_mat.code", pattern).addOrOperation();
			builder.like("_mat.description", pattern).addOrOperation();
			builder.like(prefix + "comment", pattern).addOrOperation();
			builder.like(prefix + "xtraTxt01", pattern).closeBracket();
		}
		if (filterEqptCode != null && filterEqptCode.length() > 0
				&& filterEqptType != null && filterEqptType.length() > 0) {
			builder.addAndOperation().openBracket();
			// Exact match on the code of the row joined as _eqpt; a task with no linked row of
			// that type has NULL there and is excluded.
			builder.addString("_eqpt.code" + "=" + DBUtils.quote(filterEqptCode));
			builder.closeBracket();
		}
		return builder;
	}

	/**
	 * Count without the unread condition; delegates with notRead set to null.
	 */
	public static int countTask(SQLiteDatabase db, Set<String> states, int horizon, String filterKeyword,
								String filterEqptCode, String filterEqptType,boolean onlyConflict,
								String assignedToId, String[] applyRuleAssignedToOnStates) {
		return countTask(db,states, horizon, filterKeyword,filterEqptCode, filterEqptType,onlyConflict,assignedToId,applyRuleAssignedToOnStates,null);
	}
	/**
	 * Counts tasks matching the same filters as the list query: it builds the same keyword and
	 * equipment joins so the shared conditions can name their aliases, selects count(_t.id), and
	 * adds read = false only when notRead is TRUE. Returns 0 when the cursor has no row.
	 */
	public static int countTask(SQLiteDatabase db, Set<String> states, int horizon, String filterKeyword,
			String filterEqptCode, String filterEqptType,boolean onlyConflict,
			String assignedToId, String[] applyRuleAssignedToOnStates, Boolean notRead) {
		String prefix = "_t.";
		String from = "task AS _t";

		// filter on task
		if (filterKeyword != null && filterKeyword.length() > 0) {
			// These joins are required whenever the keyword is non-empty, because
			// addGeneralConditions then tests _efk and _mat columns.
			from += " LEFT JOIN locationBox"
					+ " AS _efk" + " ON +" + prefix + "locationBoxId" + " = _efk" + ".id_touch";
			from += " LEFT JOIN material"
					+ " AS _mat" + " ON +" + prefix + "materialId" + " = _mat" + ".id_touch";
		}

		// filter on equipment
		if (filterEqptCode != null && filterEqptCode.length() > 0
				&& filterEqptType != null && filterEqptType.length() > 0) {
			from += addEquipmentJoin(filterEqptType, prefix);
		}

		QueryBuilder builder = new QueryBuilder();

		String[] prefixedColumnNames = { "count(" + prefix + "id)" };
		builder.select(prefixedColumnNames).from(from);

		builder = addGeneralConditions(states, onlyConflict, builder, prefix, horizon, filterKeyword, filterEqptCode, filterEqptType, assignedToId, applyRuleAssignedToOnStates);

		// The unread condition is added after the shared conditions and compares read with
		// DBUtils' false value.
		if(notRead != null && Boolean.TRUE == notRead) {
			builder.where(prefix + "read" + " = " + DBUtils.bool(false));
		}

		String sqlQuery = builder.toString();
		// An aggregate without GROUP BY yields one row; the guard leaves res at 0 if the cursor
		// comes back empty.
		Cursor cursor = db.rawQuery(sqlQuery,null);
		int res = 0;
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			res = cursor.getInt(0);
		}
		cursor.close();
		return res;
	}

	/**
	 * Returns, without running it, the SQL for the task list: the requested columns prefixed with
	 * _t., a _conflictCount subquery and, when sorting, _sortcol1 or _distance, _blockName and
	 * optionally _sortcol2. Proximity sorting is chosen when both coordinates are given, otherwise
	 * attribute sorting when primarySortAttribute is non-null, otherwise none. ORDER BY applies
	 * the primary sort, then the secondary sort, then description and id ascending.
	 * findBlocksFiltered builds the same sort and block expressions for its grouped query.
	 */
	public static String findTasksFiltered(SQLiteDatabase db, String[] columns, Set<String> states, int horizon,
			String filterKeyword,
			String filterEqptCode, String filterEqptType, Double currentLatitude, Double currentLongitude,
			String primarySortAttribute, boolean primarySortOrderDesc,
			String secondarySortAttribute, boolean secondarySortOrderDesc, boolean onlyConflict, String assignedToId, String[] applyRuleAssignedToOnStates) {
		String prefix = "_t.";
		String from = "task AS _t";

		// filter on task
		if (filterKeyword != null && filterKeyword.length() > 0) {
			from += " LEFT JOIN locationBox"
					+ " AS _efk" + " ON +" + prefix + "locationBoxId" + " = _efk" + ".id_touch";
			from += " LEFT JOIN material"
					+ " AS _mat" + " ON +" + prefix + "materialId" + " = _mat" + ".id_touch";
		}

		// filter on equipment
		if (filterEqptCode != null && filterEqptCode.length() > 0
				&& filterEqptType != null && filterEqptType.length() > 0) {
			from += addEquipmentJoin(filterEqptType, prefix);
		}

		QueryBuilder builder = new QueryBuilder();

		// set columns and joins with conditions...
		String[] prefixedColumnNames = new String[0];

		boolean useSecondarySort;
		String secondValueList=null;
		// Secondary sorting starts enabled for any non-empty name and is turned off just below
		// when the name is not a TaskDTOField constant.
		if (secondarySortAttribute == null || secondarySortAttribute.length() == 0) {
			useSecondarySort = false;
		} else {
			useSecondarySort = true;
		}

		Boolean isAttributeSecondAnEntity = isAttributeAnEntity(secondarySortAttribute);
		if(isAttributeSecondAnEntity==null){
			useSecondarySort=false;
		}else{
			// check if sort attribute is a custom detail
			CustomDetail secondCustomTaskDetail = CustomDetailDAO.getCustom(db, secondarySortAttribute, EntityType.TASK);
			// A custom task detail with a value list means the stored code is sorted by that
			// list's ordering column in the value table rather than by its text, so the list name
			// is kept for the _v2 join.
			if (secondCustomTaskDetail != null && secondCustomTaskDetail.valueList != null && secondCustomTaskDetail.valueList.length() > 0) {
				secondValueList = secondCustomTaskDetail.valueList;
			}
		}

		// determine sorting algorithm
		int sortOption = -1;
		// Coordinates take precedence: when both are present, primarySortAttribute plays no part
		// in the primary order or the block label.
		if (currentLatitude != null && currentLongitude != null) {
			// GPS sorting
			sortOption = SORT_OPTION_PROXIMITY;
		} else if (primarySortAttribute != null) {
			// attribute sorting
			sortOption = SORT_OPTION_ATTRIBUTE;
		}
		//Add Conflict count
		String conflictCountSQL = "(SELECT COUNT(*) FROM conflict"
				+ " WHERE entity" + " = " + DBUtils.quote(EntityType.TASK.value) + " and "
				+ "entity_id" + " = " + prefix + "id" + " ) as _conflictCount";
		// Both branches put the correlated _conflictCount subquery right after the task columns.
		// With sorting, the array holds the task columns, the conflict count and room for sort and
		// block columns: columns.length plus 1, or 2 with a secondary sort, plus 4.
		if (sortOption == SORT_OPTION_ATTRIBUTE || sortOption == SORT_OPTION_PROXIMITY) {
			prefixedColumnNames = new String[columns.length + ((useSecondarySort)?2:1) + 4];
			int i = 0;
			for (String column : columns) {
				prefixedColumnNames[i++] = prefix + column;
			}
			prefixedColumnNames[i++] = conflictCountSQL;
			// value list
			String valueList = null;

			// add attribute columns
			if (sortOption == SORT_OPTION_ATTRIBUTE) {
				// Re-checked for the primary attribute: null means the name is not a TaskDTOField
				// constant, so a constant 1 is selected and sorting falls back to none, adding no
				// primary ORDER BY.
				Boolean isAttributeAnEntity = isAttributeAnEntity(primarySortAttribute);
				if(isAttributeAnEntity==null){
					prefixedColumnNames[i]="1";
					sortOption = -1;
				}else{
					// check if sort attribute is a custom detail
					CustomDetail customTaskDetail = CustomDetailDAO.getCustom(db, primarySortAttribute, EntityType.TASK);
					// As for the secondary attribute, a value list on the matching custom detail
					// switches the primary sort to _v1.ordering.
					if (customTaskDetail != null && customTaskDetail.valueList != null && customTaskDetail.valueList.length() > 0) {
						valueList = customTaskDetail.valueList;
					}
					// Sort column choice, in priority order: the value list's ordering, the joined
					// entity's label (description, or full name for actors, falling back to code),
					// or the raw task column.
					if (valueList != null) {
						prefixedColumnNames[i++] = "_v1.ordering AS _sortcol1";
					} else if(isAttributeAnEntity) {
						prefixedColumnNames[i++] = getEntityDescriptionOrCodeSQL("_entity1",primarySortAttribute)+"  AS _sortcol1";
					} else {
						prefixedColumnNames[i++] = prefix + primarySortAttribute + " AS _sortcol1";
					}

					// The same valueList and attribute are passed so the block label follows the
					// sort: a value-list field groups by the value's label while sorting by its
					// ordering.
					prefixedColumnNames[i++] = generateBlockNameExpression(prefix, sortOption, valueList, primarySortAttribute, currentLatitude, currentLongitude) + " AS _blockName";

					// sorted sub-query on tasks (built but not used in the final statement)
					QueryBuilder builderT3 = new QueryBuilder();
					String aliasT3 = "t3";
					String prefixT3 = aliasT3 + ".";
					String fromT3 = "task as " + aliasT3;
					if(isAttributeAnEntity) {
						fromT3 += getJoinFromSortAttribute(primarySortAttribute, "_entity1", prefixT3);
					}
					if (valueList != null) {
						fromT3 += " LEFT JOIN value AS _v1 ON _v1.code = ";
						if(isAttributeAnEntity) {
							fromT3 += "_entity1.code";
						}else{
							fromT3 += prefixT3+primarySortAttribute;
						}
						fromT3 += " AND _v1.value_list = " + DBUtils.quote(valueList);
					}
					if (filterKeyword != null && filterKeyword.length() > 0) {
						fromT3 += " LEFT JOIN equipment AS _efk ON " + prefixT3 + "locationBoxId = _efk.id_touch";
						fromT3 += " LEFT JOIN material AS _mat ON " + prefixT3 + "materialId = _mat.id_touch";
					}
					if (filterEqptCode != null && filterEqptCode.length() > 0
							&& filterEqptType != null && filterEqptType.length() > 0) {
						fromT3 += addEquipmentJoin(filterEqptType, prefixT3);
					}
					if(isAttributeSecondAnEntity!=null) {
						if(isAttributeSecondAnEntity){
							fromT3 += getJoinFromSortAttribute(secondarySortAttribute, "_entity2", prefixT3);
						}
						if(secondValueList!=null) {
							fromT3 += " LEFT JOIN value AS _v2 ON _v2.code = ";
							if (isAttributeSecondAnEntity) {
								fromT3 += "_entity2.code";
							} else {
								fromT3 += prefixT3 + secondarySortAttribute;
							}
							fromT3 += " AND _v2.value_list = " + DBUtils.quote(secondValueList);
						}
					}
					String blockNameT3 = "blocknameT3";
					String[] columnsT3 = new String[4];
					columnsT3[0] = prefixT3 + "*";
					columnsT3[1] = generateBlockNameExpression(prefixT3, sortOption, valueList, primarySortAttribute, currentLatitude, currentLongitude) + " as " + blockNameT3;
					String sortcolT3 = "_sortColT3";
					if (valueList != null) {
						columnsT3[2] = "_v1.ordering AS " + sortcolT3;
					} else if(isAttributeAnEntity) {
						columnsT3[2] = getEntityDescriptionOrCodeSQL("_entity1", primarySortAttribute) + " AS " + sortcolT3;
					} else {
						columnsT3[2] = prefixT3 + primarySortAttribute;
					}
					String secondarysortcolT3 = "secondarysortcolT3";
					if(isAttributeSecondAnEntity!=null) {
						if (secondValueList != null) {
							columnsT3[3] = "_v2.ordering AS " + secondarysortcolT3;
						} else if (isAttributeSecondAnEntity) {
							columnsT3[3] = getEntityDescriptionOrCodeSQL("_entity2", secondarySortAttribute) + " AS " + secondarysortcolT3;
						} else {
							columnsT3[3] = prefixT3 + secondarySortAttribute + " AS " + secondarysortcolT3;
						}
					}
					builderT3.openBracket().select(columnsT3).from(fromT3);
					builderT3 = addGeneralConditions(states, onlyConflict, builderT3, prefixT3, horizon, filterKeyword, filterEqptCode, filterEqptType, assignedToId, applyRuleAssignedToOnStates);
					if (valueList != null) {
						builderT3.orderby("_v1.ordering", primarySortOrderDesc);
					} else if(isAttributeAnEntity) {
						builderT3.orderby(getEntityDescriptionOrCodeSQL("_entity1", primarySortAttribute), primarySortOrderDesc);
					} else {
						builderT3.orderby(prefixT3 + primarySortAttribute, primarySortOrderDesc);
					}
					if (useSecondarySort) {
						builderT3.orderby(secondarysortcolT3, secondarySortOrderDesc);
					}
					builderT3.closeBracket();

					// The main query gets the joins that the sort and block expressions above
					// refer to: _entity1 for an entity field and _v1 for a value list. The value
					// join matches on the entity's code when the field is an entity, else on the
					// raw task column.
					if(isAttributeAnEntity) {
						from+=getJoinFromSortAttribute(primarySortAttribute, "_entity1", prefix);
					}
					// value_list is tested inside the ON clause, so the LEFT JOIN keeps tasks
					// whose code has no entry in that list; they get a NULL ordering instead of
					// being dropped.
					if (valueList != null) {
						from = from + " LEFT JOIN value" + " AS _v1" + " ON _v1.code = ";
						if(isAttributeAnEntity) {
							from += "_entity1.code";
						}else{
							from += prefix+primarySortAttribute;
						}
						from +=" AND _v1.value_list = " + DBUtils.quote(valueList);
					}
				}

			} else {
				// calc dist using simple pitagoras (non semantically correct, but working)
				String partLat = "(" + prefix + "latitude" + " - " + currentLatitude.toString() + ")";
				// Only the squared difference in degrees is computed, with no square root; the
				// root is monotonic, so ordering by the square gives the same order. Example: a
				// task 0.03 degrees north and 0.04 degrees east of the user gets _distance 0.0009
				// + 0.0016 = 0.0025.
				String partLong = "(" + prefix + "longitude" + " - " + currentLongitude.toString() + ")";
				prefixedColumnNames[i++] = "(" + partLat + " * " + partLat + " + " + partLong + " * " + partLong + ") as _distance";
				prefixedColumnNames[i++] = generateBlockNameExpression(prefix, sortOption, null, primarySortAttribute, currentLatitude, currentLongitude) + " AS _blockName";
			}
			// For any known secondary name, the secondary sort column and its joins mirror the
			// primary case, using _entity2 and _v2 instead of _entity1 and _v1.
			if(isAttributeSecondAnEntity!=null) {
				if (secondValueList != null) {
					prefixedColumnNames[i + 1] = "_v2.ordering AS _sortcol2";
				}  else {
					if (isAttributeSecondAnEntity) {
						prefixedColumnNames[i + 1] = getEntityDescriptionOrCodeSQL("_entity2", secondarySortAttribute) + "  AS _sortcol2";
					} else {
						prefixedColumnNames[i + 1] = prefix + secondarySortAttribute + " AS _sortcol2";
					}
				}
				if(isAttributeSecondAnEntity){
					from+=getJoinFromSortAttribute(secondarySortAttribute, "_entity2", prefix);
				}
				if(secondValueList!=null) {
					from = from + " LEFT JOIN value" + " AS _v2" + " ON _v2.code = ";
					if (isAttributeSecondAnEntity) {
						from += "_entity2.code";
					} else {
						from += prefix + secondarySortAttribute;
					}
					from += " AND _v2.value_list = " + DBUtils.quote(secondValueList);
				}
			}
		} else {

			// Unsorted lists select only the task columns and the conflict count.
			prefixedColumnNames = new String[columns.length + 1];
			int i = 0;
			for (String column : columns) {
				prefixedColumnNames[i++] = prefix + column;
			}
			prefixedColumnNames[i++] = conflictCountSQL;
		}
		builder.select(prefixedColumnNames).from(from);

		// The shared conditions may name _efk, _mat and _eqpt, which the FROM text above already
		// holds when their filters are set.
		builder = addGeneralConditions(states, onlyConflict, builder, prefix, horizon, filterKeyword, filterEqptCode, filterEqptType, assignedToId, applyRuleAssignedToOnStates);
		
		if (sortOption == SORT_OPTION_ATTRIBUTE) {
			builder.orderby("_sortcol1", primarySortOrderDesc);
		} else if (sortOption == SORT_OPTION_PROXIMITY) {
			// Proximity ties are broken by begin date and then work priority, all in the primary
			// direction.
			builder.orderby("_distance", primarySortOrderDesc);
			// then sort on beginning date and work priority
			builder.orderby(prefix + "taskBegin", primarySortOrderDesc);
			builder.orderby(prefix + "workPriority", primarySortOrderDesc);
		}

		// _sortcol2 is ordered on only when the secondary name was non-empty and a known
		// TaskDTOField constant.
		if (useSecondarySort) {
			builder.orderby("_sortcol2", secondarySortOrderDesc);
		}
		//add sort on description and id to have a stable sort
		builder.orderby(prefix + "description", false);
		builder.orderby(prefix + "id", false);

		return builder.toString();
	}

	/**
	 * Loads one task by id with all Task.ALL_COLUMNS, or returns null when no row matches; if
	 * several rows match, the first one is used. Related objects stay unloaded; getCompleteTask
	 * fills them.
	 */
	public static Task getTask(SQLiteDatabase db, String taskId) {
		Task task = null;
		QueryBuilder builder = new QueryBuilder().select(Task.ALL_COLUMNS).from("task");
		builder.addString(" WHERE ")
				.addString("id")
				.addString(" = ")
				.addString(DBUtils.quote(taskId));
		String sql = builder.toString();
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			task = taskFromCursor(cursor);
		}
		cursor.close();
		return task;
	}

	/**
	 * Same lookup as getTask on the code column; null when no task has that code, the first row
	 * when several do.
	 */
	public static Task getTaskByCode(SQLiteDatabase db, String taskCode) {
		Task task = null;
		QueryBuilder builder = new QueryBuilder().select(Task.ALL_COLUMNS).from("task");
		builder.addString(" WHERE ")
				.addString("code")
				.addString(" = ")
				.addString(DBUtils.quote(taskCode));
		String sql = builder.toString();
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			task = taskFromCursor(cursor);
		}
		cursor.close();
		return task;
	}

	/**
	 * Counts the unread tasks in the in-progress states. Assigned, started and paused tasks count
	 * only when assigned to assignedToId, and the horizon applies.
	 */
	public static int findUnreadTaskCount(SQLiteDatabase db, int horizon, String assignedToId) {
		String [] states = {"assigned", "started","paused"};
		Set<String> taskInProgressStates = TouchApplication.getInstance().getTaskInProgressStates();
		// Passes no keyword or equipment filter and conflict-only off, with notRead TRUE so
		// countTask adds the read = false condition.
		return countTask(db,taskInProgressStates, horizon, null, null, null,false, assignedToId, states, Boolean.TRUE);
	}

	/**
	 * Loads the task row, then fills every related object with one lookup per stored reference id,
	 * plus the documents, processes, consumptions and occupations lists. Returns null without
	 * further queries when the task is missing.
	 */
	public static Task getCompleteTask(SQLiteDatabase db, String taskId) {
		Task task = getTask(db, taskId);
		if (task != null) {
			task.createdBy = ActorDAO.getActorById(db, task.createdById);
			task.supervisor = ActorDAO.getActorById(db,task.supervisorId);
			task.assignedTo = ActorDAO.getActorById(db,task.assignedToId);
			task.locationBox = LocationBoxDAO.getLocationBoxByIdTouch(db, task.locationBoxId);
			task.mainBox = EquipmentDAO.getEquipment(db,task.mainBoxId);
			task.material = MaterialDAO.getMaterialByIdTouch(db,task.materialId);
			task.item = ItemDAO.getItemByIdTouch(db,task.itemId);
			task.family = EquipmentDAO.getEquipment(db,task.familyId);
			task.referMaterial = MaterialDAO.getMaterialByIdTouch(db,task.referMaterialId);
			task.actionType = ExternalEntityDAO.getExternalEntity(db,task.actionTypeId,"actionType");
			task.symptom = ExternalEntityDAO.getExternalEntity(db,task.symptomId,"symptom");
			task.failureCause = ExternalEntityDAO.getExternalEntity(db,task.failureCauseId,"failureCause");
			task.vendor = ExternalEntityDAO.getExternalEntity(db,task.vendorId,"vendor");
			task.cure = ExternalEntityDAO.getExternalEntity(db,task.cureId,"cure");
			task.guarantee = ExternalEntityDAO.getExternalEntity(db,task.guaranteeId,"guarantee");
			task.contractPeriod = ExternalEntityDAO.getExternalEntity(db,task.contractPeriodId,"contractPeriod");
			task.costCenter = CostCenterDAO.getCostCenter(db,task.costCenterId);
			task.site = ExternalEntityDAO.getExternalEntity(db,task.siteId,"site");
			// Child lists are keyed by the taskId argument; it equals task.id here because the
			// task was loaded by that id.
			task.documents = DocumentDAO.getEntityDocuments(db, taskId, EntityType.TASK);
			task.processes = TaskProcessDAO.getTaskProcesses(db,taskId);
			task.customer = ExternalEntityDAO.getExternalEntity(db,task.customerId,"customer");
			task.WOEstimate = ExternalEntityDAO.getExternalEntity(db,task.WOEstimateId,"WOEstimate");
			task.provider = ExternalEntityDAO.getExternalEntity(db,task.providerId,"provider");
			task.consumptions = ConsumptionDAO.getCompleteConsumptions(db, taskId);
			task.occupations = OccupationDAO.getCompleteOccupations(db, taskId);

		}
		return task;
	}
	
	/**
	 * Runs findTasksFiltered with only the states filter: horizon -1 removes the date limit, and
	 * with no coordinates or sort names the rows come back ordered by description then id. All
	 * rows are read into memory before the cursor is closed.
	 */
	public static List<Task> findTasks(SQLiteDatabase db, Set<String> states) {
		String sql = findTasksFiltered(db, Task.ALL_COLUMNS, states, -1, null, null, null, null, null, null, false, null, false, false, null, null);
		Cursor cursor = db.rawQuery(sql,null);
		int tasksCount = cursor.getCount();
		List<Task> tasks = new ArrayList<Task>(tasksCount);
		for (int i=0; i < tasksCount; i++) {
			cursor.moveToPosition(i);
			Task task = taskFromCursor(cursor);
			tasks.add(task);
		}
		cursor.close();
		return tasks;
	}
	
	/**
	 * Maps the cursor's current row to a Task by column name, so the SELECT may list columns in
	 * any order but must include every name read here, as Task.ALL_COLUMNS does. Most boolean
	 * columns go through Boolean.TRUE.equals, so NULL reads as false; exceptView and
	 * outOfGuarantee keep DBUtils' result as is. Related-object fields stay null; only their id
	 * columns are read.
	 */
	private static Task taskFromCursor(Cursor cursor) {
		Task task = new Task();
		task.id = cursor.getString(cursor.getColumnIndex("id"));
		task.version = DBUtils.getLong(cursor, cursor.getColumnIndex("version"));
		task.description = cursor.getString(cursor.getColumnIndex("description"));
		task.status = cursor.getString(cursor.getColumnIndex("status"));
		task.locationBoxId = cursor.getString(cursor.getColumnIndex("locationBoxId"));
		task.mainBoxId = cursor.getString(cursor.getColumnIndex("mainBoxId"));
		task.materialId = cursor.getString(cursor.getColumnIndex("materialId"));
		task.itemId = cursor.getString(cursor.getColumnIndex("itemId"));
		task.familyId = cursor.getString(cursor.getColumnIndex("familyId"));
		task.referMaterialId = cursor.getString(cursor.getColumnIndex("referMaterialId"));
		task.workPriority = cursor.getString(cursor.getColumnIndex("workPriority"));
		task.origin = cursor.getString(cursor.getColumnIndex("origin"));
		task.creationDate = DBUtils.getLong(cursor, cursor.getColumnIndex("creationDate"));
		task.startDate = DBUtils.getLong(cursor, cursor.getColumnIndex("startDate"));
		task.restartDate = DBUtils.getLong(cursor, cursor.getColumnIndex("restartDate"));
		task.completionDate = DBUtils.getLong(cursor, cursor.getColumnIndex("completionDate"));
		task.latitude = DBUtils.getDouble(cursor, cursor.getColumnIndex("latitude"));
		task.longitude = DBUtils.getDouble(cursor, cursor.getColumnIndex("longitude"));
		task.totalTime = DBUtils.getDouble(cursor, cursor.getColumnIndex("totalTime"));
		task.expectedTime = DBUtils.getDouble(cursor, cursor.getColumnIndex("expectedTime"));
		task.maintStopTime = DBUtils.getDouble(cursor, cursor.getColumnIndex("maintStopTime"));
		task.eqptBroken = Boolean.TRUE.equals(DBUtils.getBoolean(cursor, cursor.getColumnIndex("eqptBroken")));
		task.exceptView = DBUtils.getBoolean(cursor, cursor.getColumnIndex("exceptView"));
		task.createdById = cursor.getString(cursor.getColumnIndex("createdById"));
		task.supervisorId = cursor.getString(cursor.getColumnIndex("supervisorId"));
		task.assignedToId = cursor.getString(cursor.getColumnIndex("assignedToId"));
		task.eqptStop = Boolean.TRUE.equals(DBUtils.getBoolean(cursor, cursor.getColumnIndex("eqptStop")));
		task.workRecept = Boolean.TRUE.equals(DBUtils.getBoolean(cursor, cursor.getColumnIndex("workRecept")));
		task.workType = cursor.getString(cursor.getColumnIndex("workType"));
		task.actionTypeId = cursor.getString(cursor.getColumnIndex("actionTypeId"));
		task.symptomId = cursor.getString(cursor.getColumnIndex("symptomId"));
		task.failureCauseId = cursor.getString(cursor.getColumnIndex("failureCauseId"));
		task.vendorId = cursor.getString(cursor.getColumnIndex("vendorId"));
		task.cureId = cursor.getString(cursor.getColumnIndex("cureId"));
		task.guaranteeId = cursor.getString(cursor.getColumnIndex("guaranteeId"));
		task.contractPeriodId = cursor.getString(cursor.getColumnIndex("contractPeriodId"));
		task.costCenterId = cursor.getString(cursor.getColumnIndex("costCenterId"));
		task.siteId = cursor.getString(cursor.getColumnIndex("siteId"));
		task.outOfGuarantee = DBUtils.getBoolean(cursor, cursor.getColumnIndex("outOfGuarantee"));
		task.availability = Boolean.TRUE.equals(DBUtils.getBoolean(cursor, cursor.getColumnIndex("availability")));
		task.taskBegin = DBUtils.getLong(cursor, cursor.getColumnIndex("taskBegin"));
		task.taskEnd = DBUtils.getLong(cursor, cursor.getColumnIndex("taskEnd"));
		task.expEnd = DBUtils.getLong(cursor, cursor.getColumnIndex("expEnd"));
		task.comment = cursor.getString(cursor.getColumnIndex("comment"));
		task.read = Boolean.TRUE.equals(DBUtils.getBoolean(cursor, cursor.getColumnIndex("read")));
		task.code = cursor.getString(cursor.getColumnIndex("code"));
		task.commentMR = cursor.getString(cursor.getColumnIndex("commentMR"));
		task.xtraTxt01 = cursor.getString(cursor.getColumnIndex("xtraTxt01"));
		task.xtraTxt02 = cursor.getString(cursor.getColumnIndex("xtraTxt02"));
		task.xtraTxt03 = cursor.getString(cursor.getColumnIndex("xtraTxt03"));
		task.xtraTxt04 = cursor.getString(cursor.getColumnIndex("xtraTxt04"));
		task.xtraTxt05 = cursor.getString(cursor.getColumnIndex("xtraTxt05"));
		task.xtraTxt06 = cursor.getString(cursor.getColumnIndex("xtraTxt06"));
		task.xtraTxt07 = cursor.getString(cursor.getColumnIndex("xtraTxt07"));
		task.xtraTxt08 = cursor.getString(cursor.getColumnIndex("xtraTxt08"));
		task.xtraTxt09 = cursor.getString(cursor.getColumnIndex("xtraTxt09"));
		task.xtraTxt10 = cursor.getString(cursor.getColumnIndex("xtraTxt10"));
		task.xtraDate01 = DBUtils.getLong(cursor, cursor.getColumnIndex("xtraDate01"));
		task.xtraDate02 = DBUtils.getLong(cursor, cursor.getColumnIndex("xtraDate02"));
		task.xtraDate03 = DBUtils.getLong(cursor, cursor.getColumnIndex("xtraDate03"));
		task.xtraNum01 = DBUtils.getDouble(cursor, cursor.getColumnIndex("xtraNum01"));
		task.xtraNum02 = DBUtils.getDouble(cursor, cursor.getColumnIndex("xtraNum02"));
		task.xtraNum03 = DBUtils.getDouble(cursor, cursor.getColumnIndex("xtraNum03"));
		task.xtraBool01 = Boolean.TRUE.equals(DBUtils.getBoolean(cursor, cursor.getColumnIndex("xtraBool01")));
		task.xtraBool02 = Boolean.TRUE.equals(DBUtils.getBoolean(cursor, cursor.getColumnIndex("xtraBool02")));
		task.xtraBool03 = Boolean.TRUE.equals(DBUtils.getBoolean(cursor, cursor.getColumnIndex("xtraBool03")));
		task.serverKnown = Boolean.TRUE.equals(DBUtils.getBoolean(cursor, cursor.getColumnIndex("server_known")));
		task.customerId = cursor.getString(cursor.getColumnIndex("customerId"));
		task.WOEstimateId = cursor.getString(cursor.getColumnIndex("WOEstimateId"));
		task.WOFromEstimate = Boolean.TRUE.equals(DBUtils.getBoolean(cursor, cursor.getColumnIndex("WOFromEstimate")));
		task.providerId = cursor.getString(cursor.getColumnIndex("providerId"));
		task.providerSite = cursor.getString(cursor.getColumnIndex("providerSite"));
		task.providerVersion = cursor.getString(cursor.getColumnIndex("providerVersion"));
		task.providerWorkId = cursor.getString(cursor.getColumnIndex("providerWorkId"));
		task.reportDate = DBUtils.getLong(cursor, cursor.getColumnIndex("reportDate"));
		task.workInvoice = Boolean.TRUE.equals(DBUtils.getBoolean(cursor, cursor.getColumnIndex("workInvoice")));
		task.technicalDomain = cursor.getString(cursor.getColumnIndex("technicalDomain"));
		task.signature = DBUtils.getString(cursor, cursor.getColumnIndex("signature"));
		task.commentSign = DBUtils.getString(cursor, cursor.getColumnIndex("comment_sign"));
		task.signatory= DBUtils.getString(cursor, cursor.getColumnIndex("signatory"));
		task.email= DBUtils.getString(cursor, cursor.getColumnIndex("email"));
		task.signatureDate = DBUtils.getLong(cursor, cursor.getColumnIndex("signature_date"));
		task.askedBy = DBUtils.getString(cursor, cursor.getColumnIndex("asked_by"));
		task.askedByPhone = DBUtils.getString(cursor, cursor.getColumnIndex("asked_by_phone"));
		task.amount = DBUtils.getDouble(cursor, cursor.getColumnIndex("amount"));
		task.issueDate = DBUtils.getLong(cursor, cursor.getColumnIndex("issueDate"));
		task.returnDate = DBUtils.getLong(cursor, cursor.getColumnIndex("returnDate"));
		task.eventDate = DBUtils.getLong(cursor, cursor.getColumnIndex("eventDate"));
		task.WOResult = DBUtils.getString(cursor, cursor.getColumnIndex("WOResult"));
		task.continuation = DBUtils.getString(cursor, cursor.getColumnIndex("continuation"));
		task.consequence = DBUtils.getString(cursor, cursor.getColumnIndex("consequence"));
		task.weatherConditions = DBUtils.getString(cursor, cursor.getColumnIndex("weatherConditions"));
		task.serviceNumber = DBUtils.getString(cursor, cursor.getColumnIndex("serviceNumber"));
		task.lineNumber = DBUtils.getString(cursor, cursor.getColumnIndex("lineNumber"));
		task.delay = DBUtils.getDouble(cursor, cursor.getColumnIndex("delay"));
		task.unClose = Boolean.TRUE.equals(DBUtils.getBoolean(cursor, cursor.getColumnIndex("unClose")));

		return task;
	}
	
	/**
	 * Writes a task and everything attached to it, then replaces the whole task row. A missing id
	 * is generated first, and completed or refused tasks are forced to read. For each reference,
	 * an attached object is stored first and its returned id replaces the id field; without an
	 * object the existing id field is written unchanged. With deleteList the child lists are
	 * rebuilt by the save...Created calls, otherwise each child in the lists is inserted or
	 * replaced. Returns the task id.
	 */
	public static String insertOrReplaceTask(SQLiteDatabase db, Task task, boolean deleteList, Context context) {
		if (task.id == null) {
			task.id = IDGeneration.getNextId();
		}
		if ("completed".equals(task.status) || "refused".equals(task.status)) {
			task.read = true;
		}

		// Actors are resolved by code through findOrcreateActor, so the local actor's id is stored
		// rather than any id on the attached object.
		Actor createdByEntity = (Actor) task.createdBy;
		String createdById = task.createdById;
		if (createdByEntity != null) {
			Actor createdActor = ActorDAO.findOrcreateActor(db, createdByEntity.code);
			createdById = createdActor.id;
		}

		Actor supervisorEntity = (Actor) task.supervisor;
		String supervisorId = task.supervisorId;
		if (supervisorEntity!=null) {
			Actor supervisorActor = ActorDAO.findOrcreateActor(db, supervisorEntity.code);
			supervisorId = supervisorActor.id;
		}
		Actor assignedToEntity = (Actor) task.assignedTo;
		String assignedToId = task.assignedToId;
		if (assignedToEntity != null) {
			Actor assignedToActor = ActorDAO.findOrcreateActor(db, assignedToEntity.code);
			assignedToId = assignedToActor.id;
		}

		// Location boxes and materials are saved with the caller's context and a false flag;
		// equipment, items, external entities and cost centers go through their insert-or-replace
		// methods.
		LocationBox locBox = (LocationBox)task.locationBox;
		String locationBoxId = task.locationBoxId;
		if(locBox!=null){
			locationBoxId = LocationBoxDAO.insertLocationBox(db,locBox, false, context);
		}
		Equipment mainBoxEqpt = (Equipment)task.mainBox;
		String mainBoxId = task.mainBoxId;
		if(mainBoxEqpt!=null){
			mainBoxId = EquipmentDAO.insertOrReplaceEquipment(db,mainBoxEqpt);
		}
		Material material = (Material)task.material;
		String materialId = task.materialId;
		if(material!=null){
			materialId = MaterialDAO.insertMaterial(db,material, false, context);
		}
		Item item = (Item)task.item;
		String itemId = task.itemId;
		if(item!=null){
			itemId = ItemDAO.insertOrReplaceItem(db,item);
		}
		Equipment familyEqpt=(Equipment)task.family;
		String familyId = task.familyId;
		if(familyEqpt!=null){
			familyId = EquipmentDAO.insertOrReplaceEquipment(db,familyEqpt);
		}
		Material referMaterial =(Material)task.referMaterial;
		String referMaterialId = task.referMaterialId;
		if(referMaterial!=null){
			referMaterialId = MaterialDAO.insertMaterial(db,referMaterial, false, context);
		}

		ExternalEntity actionTypeEntity = (ExternalEntity)task.actionType;
		String actionTypeId = task.actionTypeId;
		if(actionTypeEntity!=null){
			actionTypeId = ExternalEntityDAO.insertOrReplaceExternalEntity(db,actionTypeEntity);
		}
		ExternalEntity symptomEntity =(ExternalEntity)task.symptom;
		String symptomId = task.symptomId;
		if(symptomEntity!=null){
			symptomId = ExternalEntityDAO.insertOrReplaceExternalEntity(db,symptomEntity);
		}
		ExternalEntity failureCauseEntity = (ExternalEntity)task.failureCause;
		String failureCauseId = task.failureCauseId;
		if(failureCauseEntity!=null){
			failureCauseId = ExternalEntityDAO.insertOrReplaceExternalEntity(db,failureCauseEntity);
		}
		ExternalEntity vendorEntity = (ExternalEntity)task.vendor;
		String vendorId = task.vendorId;
		if(vendorEntity!=null){
			vendorId = ExternalEntityDAO.insertOrReplaceExternalEntity(db,vendorEntity);
		}
		ExternalEntity cureEntity = (ExternalEntity)task.cure;
		String cureId = task.cureId;
		if(cureEntity!=null){
			cureId = ExternalEntityDAO.insertOrReplaceExternalEntity(db,cureEntity);
		}
		ExternalEntity guaranteeEntity = (ExternalEntity)task.guarantee;
		String guaranteeId = task.guaranteeId;
		if(guaranteeEntity!=null){
			guaranteeId = ExternalEntityDAO.insertOrReplaceExternalEntity(db,guaranteeEntity);
		}
		ExternalEntity contractPeriodEntity = (ExternalEntity)task.contractPeriod;
		String contractPeriodId = task.contractPeriodId;
		if(contractPeriodEntity!=null){
			contractPeriodId = ExternalEntityDAO.insertOrReplaceExternalEntity(db,contractPeriodEntity);
		}
		CostCenter costCenter = (CostCenter)task.costCenter;
		String costCenterId = task.costCenterId;
		if(costCenter!=null){
			costCenterId = CostCenterDAO.insertOrReplaceCostCenter(db,costCenter);
		}
		ExternalEntity siteEntity = (ExternalEntity)task.site;
		String siteId = task.siteId;
		if(siteEntity!=null){
			siteId = ExternalEntityDAO.insertOrReplaceExternalEntity(db,siteEntity);
		}
		ExternalEntity customerEntity = (ExternalEntity)task.customer;
		String customerId = task.customerId;
		if(customerEntity!=null){
			customerId = ExternalEntityDAO.insertOrReplaceExternalEntity(db,customerEntity);
		}
		ExternalEntity woEstimateEntity = (ExternalEntity)task.WOEstimate;
		String WOEstimateId = task.WOEstimateId;
		if(woEstimateEntity!=null){
			WOEstimateId = ExternalEntityDAO.insertOrReplaceExternalEntity(db,woEstimateEntity);
		}
		ExternalEntity providerEntity = (ExternalEntity)task.provider;
		String providerId = task.providerId;
		if(providerEntity!=null){
			providerId = ExternalEntityDAO.insertOrReplaceExternalEntity(db,providerEntity);
		}

		// SQLite's INSERT OR REPLACE deletes any row that conflicts on a unique key and inserts a
		// new one, so a column left out of this list would fall back to its default rather than
		// keep its old value. The column list and the value list are matched by position: a new
		// column needs entries at the same place in both, e.g. expEnd sits right after restartDate
		// in each.
		String insert  =
			"insert or replace into task"
			+ "(id"
			+ ",version"
			+ ",description"
			+ ",status"
			+ ",locationBoxId"
			+ ",mainBoxId"
			+ ",materialId"
			+ ",itemId"
			+ ",familyId"
			+ ",referMaterialId"
			+ ",workPriority"
			+ ",origin"
			+ ",creationDate"
			+ ",startDate"
			+ ",restartDate"
			+ ",expEnd"
			+ ",totalTime"
			+ ",maintStopTime"
			+ ",completionDate"
			+ ",latitude"
			+ ",longitude"
			+ ",expectedTime"
			+ ",eqptBroken"
			+ ",exceptView"
			+ ",createdById"
			+ ",supervisorId"
			+ ",assignedToId"
			+ ",eqptStop"
			+ ",actionTypeId"
			+ ",comment"
			+ ",commentMR"
			+ ",symptomId"
			+ ",failureCauseId"
			+ ",cureId"
			+ ",workRecept"
			+ ",workType"
			+ ",vendorId"
			+ ",guaranteeId"
			+ ",outOfGuarantee"
			+ ",contractPeriodId"
			+ ",siteId"
			+ ",availability"
			+ ",taskBegin"
			+ ",taskEnd"
			+ ",costCenterId"
			+ ",read"
			+ ",code"
			+ ",xtraTxt01"
			+ ",xtraTxt02"
			+ ",xtraTxt03"
			+ ",xtraTxt04"
			+ ",xtraTxt05"
			+ ",xtraTxt06"
			+ ",xtraTxt07"
			+ ",xtraTxt08"
			+ ",xtraTxt09"
			+ ",xtraTxt10"
			+ ",xtraDate01"
			+ ",xtraDate02"
			+ ",xtraDate03"
			+ ",xtraNum01"
			+ ",xtraNum02"
			+ ",xtraNum03"
			+ ",xtraBool01"
			+ ",xtraBool02"
			+ ",xtraBool03"
			+ ",to_delete"
			+ ",server_known"
			+ ",customerId"
			+ ",WOEstimateId"
			+ ",WOFromEstimate"
			+ ",providerId"
			+ ",providerSite"
			+ ",providerVersion"
			+ ",providerWorkId"
			+ ",reportDate"
			+ ",workInvoice"
			+ ",technicalDomain"
			+ ",signature"
			+ ",comment_sign"
			+ ",signature_date"
			+ ",signatory"
			+ ",email"
			+ ",asked_by"
			+ ",asked_by_phone"
			+ ",amount"
			+ ",issueDate"
			+ ",eventDate"
			+ ",returnDate"
			+ ",delay"
			+ ",WOResult"
			+ ",continuation"
			+ ",consequence"
			+ ",weatherConditions"
			+ ",serviceNumber"
			+ ",lineNumber"
			+ ",unClose"
			+ ") values ("
			+ DBUtils.quote(task.id)
			+ "," + task.version
			+ "," + DBUtils.quote(task.description)
			+ "," +DBUtils.quote(task.status)
			+ "," +DBUtils.quote(locationBoxId)
			+ "," +DBUtils.quote(mainBoxId)
			+ "," +DBUtils.quote(materialId)
			+ "," +DBUtils.quote(itemId)
			+ "," +DBUtils.quote(familyId)
			+ "," +DBUtils.quote(referMaterialId)
			+ "," + DBUtils.quote(task.workPriority)
			+ "," + DBUtils.quote(task.origin)
			+ "," + task.creationDate
			+ "," + task.startDate
			+ "," + task.restartDate
			+ "," + task.expEnd
			+ "," + task.totalTime
			+ "," + task.maintStopTime
			+ "," + task.completionDate
			+ "," + task.latitude
			+ "," + task.longitude
			+ "," + task.expectedTime
			+ "," + DBUtils.bool(task.eqptBroken)
			+ "," + DBUtils.bool(task.exceptView)
			+ "," + DBUtils.quote(createdById)
			+ "," + DBUtils.quote(supervisorId)
			+ "," + DBUtils.quote(assignedToId)
			+ "," + DBUtils.bool(task.eqptStop)
			+ "," + DBUtils.quote(actionTypeId)
			+ "," + DBUtils.quote(task.comment)
			+ "," + DBUtils.quote(task.commentMR)
			+ "," + DBUtils.quote(symptomId)
			+ "," + DBUtils.quote(failureCauseId)
			+ "," + DBUtils.quote(cureId)
			+ "," + DBUtils.bool(task.workRecept)
			+ "," + DBUtils.quote(task.workType)
			+ "," + DBUtils.quote(vendorId)
			+ "," + DBUtils.quote(guaranteeId)
			+ "," + DBUtils.bool(task.outOfGuarantee)
			+ "," + DBUtils.quote(contractPeriodId)
			+ "," + DBUtils.quote(siteId)
			+ "," + DBUtils.bool(task.availability)
			+ "," + task.taskBegin
			+ "," + task.taskEnd
			+ "," + DBUtils.quote(costCenterId)
			+ "," + DBUtils.bool(task.read)
			+ "," + DBUtils.quote(task.code)
			+ "," + DBUtils.quote(task.xtraTxt01)
			+ "," + DBUtils.quote(task.xtraTxt02)
			+ "," + DBUtils.quote(task.xtraTxt03)
			+ "," + DBUtils.quote(task.xtraTxt04)
			+ "," + DBUtils.quote(task.xtraTxt05)
			+ "," + DBUtils.quote(task.xtraTxt06)
			+ "," + DBUtils.quote(task.xtraTxt07)
			+ "," + DBUtils.quote(task.xtraTxt08)
			+ "," + DBUtils.quote(task.xtraTxt09)
			+ "," + DBUtils.quote(task.xtraTxt10)
			+ "," + task.xtraDate01
			+ "," + task.xtraDate02
			+ "," + task.xtraDate03
			+ "," + task.xtraNum01
			+ "," + task.xtraNum02
			+ "," + task.xtraNum03
			+ "," + DBUtils.bool(task.xtraBool01)
			+ "," + DBUtils.bool(task.xtraBool02)
			+ "," + DBUtils.bool(task.xtraBool03)
			+ "," + DBUtils.bool(task.toDelete)
			+ "," + DBUtils.bool(task.serverKnown)
			+ "," + DBUtils.quote(customerId)
			+ "," + DBUtils.quote(WOEstimateId)
			+ "," + DBUtils.bool(task.WOFromEstimate)
			+ "," + DBUtils.quote(providerId)
			+ "," + DBUtils.quote(task.providerSite)
			+ "," + DBUtils.quote(task.providerVersion)
			+ "," + DBUtils.quote(task.providerWorkId)
			+ "," + task.reportDate
			+ "," + DBUtils.bool(task.workInvoice)
			+ "," + DBUtils.quote(task.technicalDomain)
			+ "," + DBUtils.quote(task.signature)
			+ " ," + DBUtils.quote(task.commentSign)
			+ "," + task.signatureDate
			+ "," + DBUtils.quote(task.signatory)
			+ "," + DBUtils.quote(task.email)
			+ "," + DBUtils.quote(task.askedBy)
			+ "," + DBUtils.quote(task.askedByPhone)
			+ "," + task.amount
			+ ","+ task.issueDate
			+ ","+ task.eventDate
			+ ","+ task.returnDate
			+ ","+task.delay
			+ ","+DBUtils.quote(task.WOResult)
			+ ","+DBUtils.quote(task.continuation)
			+ ","+DBUtils.quote(task.consequence)
			+ ","+DBUtils.quote(task.weatherConditions)
			+ ","+DBUtils.quote(task.serviceNumber)
			+ ","+DBUtils.quote(task.lineNumber)
			+ ","+DBUtils.bool(task.unClose)
			+ ");";
		// Numeric fields are concatenated as they are, so a null Long or Double appears as the
		// text null, which SQLite reads as NULL; strings go through DBUtils.quote and booleans
		// through DBUtils.bool.
		db.execSQL(insert);

		// insert documents - phases - consumption - occupation
		List<Document> docs = task.getDocuments();
		List<TaskProcess> process = task.getProcesses();
		List<Consumption> consumptions = task.getConsumptions();
		List<Occupation> occupations = task.getOccupations();

		// With deleteList, the lists returned by the getters are emptied and each list field is
		// then set to what its save...Created call returns; occupations are not touched in this
		// branch.
		if(deleteList) {
			if(docs!=null){
				docs.clear();
			}
			task.documents = DocumentDAO.saveDocumentsCreated(db,task,EntityType.TASK);
			if(process!=null){
				process.clear();
			}
			task.processes = TaskProcessDAO.saveProcessesCreated(db,task);
			if(consumptions!=null){
				consumptions.clear();
			}
			task.consumptions = ConsumptionDAO.saveConsumptionsCreated(db, task);
		}else{
			// Otherwise each child is written one by one: documents are linked to the task id,
			// each process also gets a task_process link row, and consumptions and occupations get
			// taskId set to this task before saving.
			if(docs!=null){
				for(Document doc : docs){
					DocumentDAO.insertOrReplaceDocument(db,doc,task.id,EntityType.TASK);
				}
			}

			if(process!=null){
				for(TaskProcess op : process){
					String idOperation = TaskProcessDAO.insertOrReplaceTaskProcess(db,op);
					insertOrReplaceTaskProcessLink(db,task.id,idOperation);
				}
			}
			
			if(consumptions != null){
				for(Consumption c : consumptions){
					c.taskId = task.id;
					ConsumptionDAO.insertOrReplaceConsumption(db,c);
				}
			}

			if(occupations != null){
				for(Occupation occupation : occupations){
					occupation.taskId = task.id;
					OccupationDAO.insertOrReplaceOccupation(db,occupation);
				}
			}
		}

		// Cached task data is reset and counts are requested only after the row and all children
		// have been written.
		TouchApplication.getInstance().resetEntityDatas(EntityType.TASK, null);
		TouchApplication.getInstance().askForRefreshEntityCounts(EntityType.TASK);

		return task.id;
	}
	
	/**
	 * Writes the documents, the processes with their task_process links, and the consumptions
	 * attached to the task, without touching the task row. Consumptions are saved with the taskId
	 * they already carry, and occupations are not written here.
	 */
	public static void saveOrUpdateListsTask(SQLiteDatabase db,Task task,Context context) {
		// insert Documents
		List<Document> docs = task.getDocuments();
		if(docs!=null){
			for(Document doc : docs){
				DocumentDAO.insertOrReplaceDocument(db,doc,task.id,EntityType.TASK);
			}
		}

		// insert Phases
		List<TaskProcess> phases = task.getProcesses();
		if(phases!=null){
			for(TaskProcess op : phases){
				String idOperation = TaskProcessDAO.insertOrReplaceTaskProcess(db,op);
				insertOrReplaceTaskProcessLink(db,task.id,idOperation);
			}
		}
		
		// insert Consumptions
		List<Consumption> consumptions = task.getConsumptions();
		if(consumptions!=null){
			for(Consumption c : consumptions){
				ConsumptionDAO.insertOrReplaceConsumption(db,c);
			}
		}
	}

	/**
	 * Deletes a task and the related rows that only it used. The complete task is loaded first so
	 * its related objects are known, and each is deleted only when isOrphan finds no other task
	 * pointing to it. Child consumptions, processes, document links and occupations are then
	 * removed, and finally the task_process links and the task row. If the task does not exist,
	 * the two final deletes still run and match nothing.
	 */
	public static void deleteTask(SQLiteDatabase db, String taskId) {
		Task task = getCompleteTask(db, taskId);

		if (task != null) {
			Item item = (Item)task.item;
			// The orphan check uses the item's idTouch, which is what task.itemId holds, while the
			// delete call takes the item's id.
			if (item != null && isOrphan(db, item.idTouch, "itemId", taskId)) {
				ItemDAO.deleteItem(db, item.id);
			}

			Equipment mainBoxEqpt = (Equipment)task.mainBox;
			if (mainBoxEqpt != null && isOrphan(db, mainBoxEqpt.idTouch, "mainBoxId", taskId)) {
				EquipmentDAO.deleteEquipment(db,mainBoxEqpt.idTouch);
			}

			Equipment familyEqpt = (Equipment)task.family;
			if (familyEqpt != null && isOrphan(db, familyEqpt.idTouch, "familyId", taskId)) {
				EquipmentDAO.deleteEquipment(db,familyEqpt.idTouch);
			}

			//Delete Material only if menu is not an access offline
			if(!Prefs.materialMenuAccess()) {
				Material material = (Material) task.material;
				if (material != null && isOrphan(db, material.idTouch, "materialId", taskId)) {
					MaterialDAO.deleteMaterial(db, material.id);
				}

				Material referMaterial = (Material) task.referMaterial;
				if (referMaterial != null && isOrphan(db, referMaterial.idTouch, "referMaterialId", taskId)) {
					MaterialDAO.deleteMaterial(db, referMaterial.id);
				}
			}

			//Delete Locationbox only if menu is not an access offline
			if(!Prefs.locationBoxMenuAccess()) {
				LocationBox locBox = (LocationBox) task.locationBox;
				if (locBox != null && isOrphan(db, locBox.idTouch, "locationBoxId", taskId)) {
					LocationBoxDAO.deleteLocationBox(db, locBox.idTouch);
				}
			}

			CostCenter costCenter = (CostCenter)task.costCenter;
			// Cost centers are referenced by id rather than idTouch, matching the id join used for
			// sorting.
			if (costCenter != null && isOrphan(db, costCenter.id, "costCenterId", taskId) ) {
				CostCenterDAO.deleteItem(db,costCenter.id);
			}
			
			ExternalEntity actionTypeEntity = (ExternalEntity)task.actionType;
			if (actionTypeEntity != null && isOrphan(db, actionTypeEntity.idTouch, "actionTypeId", taskId)) {
				ExternalEntityDAO.deleteExternalEntity(db,actionTypeEntity.idTouch);
			}

			ExternalEntity symptomEntity = (ExternalEntity)task.symptom;
			if (symptomEntity != null && isOrphan(db, symptomEntity.idTouch, "symptomId", taskId)) {
				ExternalEntityDAO.deleteExternalEntity(db,symptomEntity.idTouch);
			}

			ExternalEntity failureCauseEntity = (ExternalEntity)task.failureCause;
			if (failureCauseEntity != null && isOrphan(db, failureCauseEntity.idTouch, "failureCauseId", taskId)) {
				ExternalEntityDAO.deleteExternalEntity(db,failureCauseEntity.idTouch);
			}

			ExternalEntity vendorEntity = (ExternalEntity)task.vendor;
			if (vendorEntity != null && isOrphan(db, vendorEntity.idTouch, "vendorId", taskId)) {
				ExternalEntityDAO.deleteExternalEntity(db,vendorEntity.idTouch);
			}

			ExternalEntity cureEntity = (ExternalEntity)task.cure;
			if (cureEntity != null && isOrphan(db, cureEntity.idTouch,"cureId",  taskId)) {
				ExternalEntityDAO.deleteExternalEntity(db,cureEntity.idTouch);
			}

			ExternalEntity guaranteeEntity = (ExternalEntity)task.guarantee;
			if (guaranteeEntity != null && isOrphan(db, guaranteeEntity.idTouch, "guaranteeId", taskId)) {
				ExternalEntityDAO.deleteExternalEntity(db,guaranteeEntity.idTouch);
			}

			ExternalEntity contractPeriodEntity = (ExternalEntity)task.contractPeriod;
			if (contractPeriodEntity != null && isOrphan(db,contractPeriodEntity.idTouch, "contractPeriodId", taskId)) {
				ExternalEntityDAO.deleteExternalEntity(db,contractPeriodEntity.idTouch);
			}

			ExternalEntity siteEntity = (ExternalEntity)task.site;
			if (siteEntity != null && isOrphan(db,siteEntity.idTouch,"siteId",  taskId)) {
				ExternalEntityDAO.deleteExternalEntity(db,siteEntity.idTouch);
			}
			
			ExternalEntity customerEntity = (ExternalEntity)task.customer;
			if (customerEntity != null && isOrphan(db, customerEntity.idTouch, "customerId", taskId)) {
				ExternalEntityDAO.deleteExternalEntity(db,customerEntity.idTouch);
			}
			
			ExternalEntity woEstimateEntity = (ExternalEntity)task.WOEstimate;
			if (woEstimateEntity != null && isOrphan(db, woEstimateEntity.idTouch, "WOEstimateId", taskId)) {
				ExternalEntityDAO.deleteExternalEntity(db,woEstimateEntity.idTouch);
			}
			
			ExternalEntity providerEntity = (ExternalEntity)task.provider;
			if (providerEntity != null && isOrphan(db, providerEntity.idTouch, "providerId", taskId)) {
				ExternalEntityDAO.deleteExternalEntity(db,providerEntity.idTouch);
			}
			
			// Children are deleted by the ids loaded by getCompleteTask; document links are
			// removed through DocumentDAO with the flag set to true.
			List<Consumption> consumptions = task.getConsumptions();
			if(consumptions!=null){
				for(Consumption consumption : consumptions){
					ConsumptionDAO.deleteConsumption(db,consumption.id);
				}
			}
			List<TaskProcess> taskProcesses = task.getProcesses();
			if(taskProcesses!=null){
				for(TaskProcess process : taskProcesses){
					TaskProcessDAO.deleteTaskProcess(db,process.id);
				}
			}
			List<Document> taskDocuments = task.getDocuments();
			if(taskDocuments!=null){
				for(Document document : taskDocuments){
					DocumentDAO.removeDocumentLink(db,taskId,EntityType.TASK,document,true);
				}
			}
			List<Occupation> occupations = task.getOccupations();
			if(occupations != null){
				for(Occupation occupation : occupations){
					OccupationDAO.deleteItem(db, occupation.id);
				}
			}
		}
		
		// Link rows are removed before the task row, whether or not getCompleteTask found the
		// task.
		String sql = "delete from task_process where id_task"
				+ " = " + DBUtils.quote(taskId);
		db.execSQL(sql);
		sql = "delete from task where id"
				+ " = " + DBUtils.quote(taskId);
		db.execSQL(sql);

		TouchApplication.getInstance().resetEntityDatas(EntityType.TASK, null);
		TouchApplication.getInstance().askForRefreshEntityCounts(EntityType.TASK);
	}

	/**
	 * True only when the count query returns a row and finds zero other tasks (id different from
	 * taskId) whose columnName equals id. columnName is pasted into the SQL unquoted, so it must
	 * be a real task column name. Example: item X used by tasks T1 and T2; while deleting T1 the
	 * count is 1 for T2, so X is kept.
	 */
	private static boolean isOrphan(SQLiteDatabase db, String id, String columnName, String taskId) {
		boolean isOrphan = false;
		String sql = "select count(*) from task"
				+ " where " + columnName + " = " + DBUtils.quote(id)
				+ " and id" + " != " + DBUtils.quote(taskId);
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.getCount() > 0) {
			
			cursor.moveToFirst();
			if (cursor.getInt(0) == 0) {
				isOrphan = true;
			} else {
				isOrphan = false;
			}
		}
		cursor.close();
		return isOrphan;
	}

	/**
	 * Merges an incoming task into the stored copy before writing it. Kept from the stored task:
	 * status except for the transitions tested below, start, restart and completion dates and
	 * totalTime when the new value is null, and the read flag in every case. Stored documents,
	 * processes, consumptions and occupations absent from a non-null new list are deleted locally.
	 * A task with no stored copy is written as received.
	 */
	public static void updateTask(SQLiteDatabase db, Task newTask) {
		Task oldTask = getTask(db, newTask.id);
		if (oldTask != null) {
			// following fields must be kept from oldTask except if not null in newTask :
			//  . status, start date, totalTime, completion date, read flag
			if (!"completed".equals(newTask.status)
				&& !(
					"assigned".equals(newTask.status) 
					&& (
						"unassigned".equals(oldTask.status) || "completed".equals(oldTask.status)
					)
				)
				&& !(
					"unassigned".equals(newTask.status)
					&& (
						"assigned".equals(oldTask.status) || "completed".equals(oldTask.status)
					)
				)
			) {
				// The stored status is kept unless the new one is completed, or is assigned over a
				// stored unassigned or completed, or is unassigned over a stored assigned or
				// completed. Example: stored started with new assigned stays started; stored
				// unassigned with new assigned becomes assigned.
				newTask.status = oldTask.status;
			}
			if (newTask.startDate == null) {
				newTask.startDate = oldTask.startDate;
			}
			if (newTask.restartDate == null) {
				newTask.restartDate = oldTask.restartDate;
			}
			if (newTask.totalTime == null) {
				newTask.totalTime = oldTask.totalTime;
			}
			if (newTask.completionDate == null) {
				newTask.completionDate = oldTask.completionDate;
			}
			// read is copied from the stored task, though insertOrReplaceTask then sets it true
			// for a completed or refused status.
			newTask.read = oldTask.read;

			// check if remaining task documents are to be deleted locally
			if (newTask.documents != null) {
				// Matching uses List.contains, so it relies on Document's equals.
				List<Document> oldDocuments = DocumentDAO.getEntityDocuments(db, oldTask.id, EntityType.TASK);
				List<Action> addTaskDocumentActions = ActionDAO.findEntityDocumentUploadingPendingActions(db, oldTask.id, EntityType.TASK);
				for (Document oldDoc : oldDocuments) {
					if (!newTask.documents.contains(oldDoc)) {
						// check if a pending add document action is present
						boolean pendingAddDocumentAction = false;
						// A stored document missing from the new list is kept when a pending
						// document upload action carries its id as the documentId detail, so a
						// document added on the device and not yet sent is not unlinked.
						for (Action action : addTaskDocumentActions) {
							String docId = action.details.optString("documentId");
							if (docId != null && docId.equals(oldDoc.id)) {
								pendingAddDocumentAction = true;
								break;
							}
						}
						if (!pendingAddDocumentAction) {
							DocumentDAO.removeDocumentLink(db, oldTask.id, EntityType.TASK, oldDoc,true);
						}
					}
				}
				// keep the local fileVersion of remaining documents
				for(Document newDoc : newTask.getDocuments()) {
					int idx;
					// indexOf uses the same Document equals as the contains test above to find the
					// stored copy whose fileVersion is reused.
					if ((idx=oldDocuments.indexOf(newDoc)) != -1) {
						newDoc.fileVersion = oldDocuments.get(idx).fileVersion;
					}
				}
			}

			// check if remaining task phases are to be deleted locally
			if (newTask.processes != null) {
				// Processes, consumptions and occupations follow the same contains rule without
				// the pending-action exception; a null new list leaves the stored children
				// untouched.
				List<TaskProcess> oldTaskProcesses = TaskProcessDAO.getTaskProcesses(db, oldTask.id);
				for (TaskProcess oldTaskProcess : oldTaskProcesses) {
					if (!newTask.processes.contains(oldTaskProcess)){
						TaskProcessDAO.deleteTaskProcess(db, oldTaskProcess.id);
					}
				}
			}

			// check if remaining task consumptions are to be deleted locally
			if (newTask.consumptions != null) {
				List<Consumption> oldConsumptions = ConsumptionDAO.getConsumptions(db, oldTask.id);
				for (Consumption c : oldConsumptions) {
					if (!newTask.consumptions.contains(c)) {
						ConsumptionDAO.deleteConsumption(db, c.id);
					}
				}
			}

			// check if remaining task occupations are to be deleted locally
			if (newTask.occupations != null) {
				List<Occupation> oldOccupations = OccupationDAO.getOccupations(db, oldTask.id);
				for (Occupation occupation : oldOccupations) {
					if (!newTask.occupations.contains(occupation)) {
						OccupationDAO.deleteItem(db, occupation.id);
					}
				}
			}
		}

		// Writes the merged task with deleteList false, so each child in the new lists is inserted
		// or replaced; the context passed on is null.
		insertOrReplaceTask(db, newTask,false, null);
	}

	/**
	 * Moves a task to a new status and updates its timing fields in memory and in the row, writing
	 * only status, the three dates, totalTime, actionTypeId and assignedToId. Returns the
	 * timestamp used for the dates.
	 */
	public static long updateState(SQLiteDatabase db, Task task, String newState, Context context) {
		// Taking a task assigns it to the current user's actor.
		if ("assigned".equals(newState)) {
			task.assignedToId = Prefs.getUserActor(db).id;
		}

		// Leaving the refused state clears restartDate; entering it sets restartDate to now, which
		// purgeOldData later reads as the refusal time.
		if ("refused".equals(task.status)) {
			// reset restart date
			task.restartDate=null;
		}

		task.status = newState;
		long now = System.currentTimeMillis();
		if ("refused".equals(newState)) {
			task.restartDate = now;
		}
		// startDate is set only on the first start (null or 0); each start or resume sets
		// restartDate to now to open a new running interval.
		if ("started".equals(newState)) {
			if (task.startDate == null || task.startDate == 0) {
				// first time to start
				task.startDate = now;
			}
			// update restart date
			task.restartDate = now;

		} else if("paused".equals(newState) || "completed".equals(newState)) {
			// compute total time
			Long restart = null;
			// The running interval is measured from restartDate, or from startDate when
			// restartDate is null, and added to totalTime, with null counting as 0. Example:
			// totalTime 60000 and restartDate now minus 30000 give 90000 ms. With neither date
			// set, totalTime is left unchanged.
			if (task.restartDate != null) {
				restart = task.restartDate;
			}else{
				restart=task.startDate;
			}
			if(restart!=null){
			Double totalTime = (task.totalTime != null ? task.totalTime : 0);
			task.totalTime = totalTime + now - restart;
			}
			// restart date = null
			task.restartDate = null;
			if ("completed".equals(newState)) {
				task.completionDate = now;
			}
		}
		// When only the attached action type object is set, its idTouch is copied into
		// actionTypeId so the update stores it.
		if (task.actionTypeId == null && task.actionType!=null) {
			task.actionTypeId = ((ExternalEntity)task.actionType).idTouch;
		}
		// Null dates or totalTime are concatenated as the text null, which SQLite stores as NULL.
		String sql = "update task set "
				+ "status = " + DBUtils.quote(newState) + ", "
				+ "startDate = " + task.startDate + ", "
				+ "restartDate = " + task.restartDate + ", "
				+ "completionDate = " + task.completionDate + ", "
				+ "totalTime = " + task.totalTime + ", "
				+ "actionTypeId"
				+ " = " + DBUtils.quote(task.actionTypeId) + ", "
				+ "assignedToId"
				+ " = " + DBUtils.quote(task.assignedToId)
				+ " where id = " + DBUtils.quote(task.id);
		db.execSQL(sql);
		TouchApplication.getInstance().resetEntityDatas(EntityType.TASK, null);
		TouchApplication.getInstance().askForRefreshEntityCounts(EntityType.TASK);
		return now;
	}

	/**
	 * Changes only the read column and the object's flag; cached task data is reset but no count
	 * refresh is requested.
	 */
	public static void updateReadFlag(SQLiteDatabase db, Task task, boolean read) {
		TouchApplication.getInstance().resetEntityDatas(EntityType.TASK, null);
		task.read = read;
		String sql = "update task set "
				+ "read = " + DBUtils.bool(read)
				+ " where id = " + DBUtils.quote(task.id);
		db.execSQL(sql);
	}

	/**
	 * Clears the signature, its comment and date, the signatory and the email in the row only; a
	 * Task object in memory keeps its values.
	 */
	public static void resetSignature(SQLiteDatabase db, String taskId) {
		TouchApplication.getInstance().resetEntityDatas(EntityType.TASK, null);
		String sql = "update task set "
				+ "signature = NULL ,"
				+ "comment_sign = NULL ,"
				+ "signature_date = NULL ,"
				+ "signatory = NULL ,"
				+ "email = NULL "
				+ " where id = " + DBUtils.quote(taskId);
		db.execSQL(sql);
	}
	
	/**
	 * Stores the coordinates on both the object and the row; null values become SQL NULL, which
	 * gives the task a NULL distance in proximity sorting.
	 */
	public static void updateTaskCoordinates(SQLiteDatabase db, Task task,Double latitude,Double longitude) {
		task.latitude = latitude;
		task.longitude = longitude;
		String sql = "update task set "
				+ "latitude = " + latitude + ", "
				+ "longitude = " + longitude
				+ " where id = " + DBUtils.quote(task.id);
		db.execSQL(sql);
		TouchApplication.getInstance().resetEntityDatas(EntityType.TASK, null);
		TouchApplication.getInstance().askForRefreshEntityCounts(EntityType.TASK);
	}	

	/**
	 * Deletes completed tasks whose completionDate, and refused tasks whose restartDate, is older
	 * than Prefs.oldDataMaxAge() days, through deleteTask so orphaned related rows go as well.
	 * Nothing is deleted when TouchApplication reports that the data must be reinitialised after
	 * an app update.
	 */
	public static void purgeOldData(Context context) {
		int nbDays = Prefs.oldDataMaxAge();
		long now = System.currentTimeMillis();
		// nbDays is cast to long before multiplying; example: 30 days gives 2,592,000,000 ms,
		// above the int maximum of 2,147,483,647.
		long oldestDateLimit = now - ((long)nbDays) * MILLIS_IN_A_DAY;
		
		SQLiteDatabase db = DataBaseHelper.getWritableDatabase(context);

		if( ! TouchApplication.getInstance().shouldReinitDataBecauseUpdateApkMajor(db, context)) {
			QueryBuilder builder = new QueryBuilder().select(Task.ALL_COLUMNS);

			// old tasks deletion - find tasks to delete
			String sqlQuery = builder.toString()
					+ " from task"
					+ " where (status = " + DBUtils.quote("completed")
					+ " and completionDate < " + oldestDateLimit + ") or ("
					+ "status = " + DBUtils.quote("refused")
					+ " and restartDate < " + oldestDateLimit + ")";
			// All matching tasks are read into a list first and then deleted one by one; a task
			// whose deletion throws is logged and skipped so the others are still deleted. The
			// cursor is closed after the deletions.
			Cursor cursor = db.rawQuery(sqlQuery, null);
			int tasksCount = cursor.getCount();
			List<Task> tasks = new ArrayList<Task>(tasksCount);
			for (int i=0; i < tasksCount; i++) {
				cursor.moveToPosition(i);
				Task task = taskFromCursor(cursor);
				tasks.add(task);
			}
			// then delete each found task
			for (Task task : tasks) {
				try {
					deleteTask(db, task.id);
				} catch (Exception e) {
					Log.e("CARLTouch", "Error while trying to delete old task: id=" + task.id + ", code=" + task.code, e);
				}
			}
			cursor.close();
		}

	}

	/**
	 * Writes one task_process row pairing the task and process ids, with INSERT OR REPLACE
	 * handling any key conflict.
	 */
	public static void insertOrReplaceTaskProcessLink(SQLiteDatabase db, String taskId, String idProcess) {
		String insert ="insert or replace into task_process "
						+ "(id_task"
						+ ", id_process"
						+ ") values ("
						+ DBUtils.quote(taskId)
						+ ", " + DBUtils.quote(idProcess)
						+ ");";
		db.execSQL(insert);
	}

	/**
	 * Runs the grouped query for block headers: it repeats findTasksFiltered's joins, sort columns
	 * and _blockName expression, counts tasks per _blockName as _numberInTheBlock, and orders the
	 * groups by the same keys. Returns the open Cursor, which the caller must close. With no sort
	 * mode nothing is grouped.
	 */
	public static Cursor findBlocksFiltered(SQLiteDatabase db, Set<String> states, int horizon, String filterKeyword, String filterEqptCode, String filterEqptType, Double currentLatitude, Double currentLongitude, String primarySortAttribute, boolean primarySortOrderDesc, String secondarySortAttribute, boolean secondarySortOrderDesc,boolean onlyConflict, Context ctx, String assignedToId, String[] applyRuleAssignedToOnStates) {
		String prefix = "_t.";
		String from = "task AS _t";
	
		// filter on task
		if (filterKeyword != null && filterKeyword.length() > 0) {
			from += " LEFT JOIN locationBox"
					+ " AS _efk" + " ON +" + prefix + "locationBoxId" + " = _efk" + ".id_touch";
			from += " LEFT JOIN material"
					+ " AS _mat" + " ON +" + prefix + "materialId" + " = _mat" + ".id_touch";
		}
	
		// filter on equipment
		if (filterEqptCode != null && filterEqptCode.length() > 0
				&& filterEqptType != null && filterEqptType.length() > 0) {
			from += addEquipmentJoin(filterEqptType, prefix);
		}
	
		QueryBuilder builder = new QueryBuilder();

		// set columns and joins with conditions...
		String[] prefixedColumnNames = new String[0];

		boolean useSecondarySort;
		String secondValueList=null;
		if (secondarySortAttribute == null || secondarySortAttribute.length() == 0) {
			useSecondarySort = false;
		} else {
			useSecondarySort = true;
		}
	
		Boolean isAttributeSecondAnEntity = isAttributeAnEntity(secondarySortAttribute);
		if (isAttributeSecondAnEntity == null) {
			useSecondarySort = false;
		} else {
			// check if sort attribute is a custom detail
			CustomDetail secondCustomTaskDetail = CustomDetailDAO.getCustom(db, secondarySortAttribute, EntityType.TASK);
			if (secondCustomTaskDetail != null && secondCustomTaskDetail.valueList != null
					&& secondCustomTaskDetail.valueList.length() > 0) {
				secondValueList = secondCustomTaskDetail.valueList;
			}
		}
	
		// determine sorting algorithm
		int sortOption = SORT_OPTION_NONE;
		if (currentLatitude != null && currentLongitude != null) {
			// GPS sorting
			sortOption = SORT_OPTION_PROXIMITY;
		} else if (primarySortAttribute != null) {
			// attribute sorting
			sortOption = SORT_OPTION_ATTRIBUTE;
		}
	
		if (sortOption == SORT_OPTION_ATTRIBUTE || sortOption == SORT_OPTION_PROXIMITY) {
			// Three fixed extra columns (sort column or distance, block name, task count) plus one
			// for a secondary sort; no task columns are selected in this query.
			int extraColumns = 0;
			// blockname + sort columns
			extraColumns += 1 + 1 + 1 ;
			if(useSecondarySort) {
				extraColumns++;
			}
			prefixedColumnNames = new String[extraColumns];

			// value list
			String valueList = null;

			int i = 0;
			// add attribute columns

			if (sortOption == SORT_OPTION_ATTRIBUTE) {
				Boolean isAttributeAnEntity = isAttributeAnEntity(primarySortAttribute);
				// An unknown primary name selects a constant 1 and turns off both grouping and the
				// primary ORDER BY.
				if (isAttributeAnEntity == null) {
					prefixedColumnNames[i] = "1";
					sortOption = SORT_OPTION_NONE;
				} else {
					// check if sort attribute is a custom detail
					CustomDetail customTaskDetail = CustomDetailDAO.getCustom(db, primarySortAttribute, EntityType.TASK);
					if (customTaskDetail != null && customTaskDetail.valueList != null && customTaskDetail.valueList.length() > 0) {
						valueList = customTaskDetail.valueList;
					}
					if (valueList != null) {
						prefixedColumnNames[i++] = "_v1.ordering AS _sortcol1";
					} else {
						if (isAttributeAnEntity) {
							prefixedColumnNames[i++] = getEntityDescriptionOrCodeSQL("_entity1", primarySortAttribute) + " AS _sortcol1";
						} else {
							prefixedColumnNames[i++] = prefix + primarySortAttribute + " AS _sortcol1";
						}
					}

					prefixedColumnNames[i++] = generateBlockNameExpression(prefix, sortOption, valueList, primarySortAttribute, currentLatitude, currentLongitude) + " AS _blockName";

					if (isAttributeAnEntity) {
						from += getJoinFromSortAttribute(primarySortAttribute, "_entity1", prefix);
					}
					if (valueList != null) {
						from = from + " LEFT JOIN value" + " AS _v1" + " ON _v1.code = ";
						if (isAttributeAnEntity) {
							from += "_entity1.code";
						} else {
							from += prefix + primarySortAttribute;
						}
						from += " AND _v1.value_list = " + DBUtils.quote(valueList);
					}
				}

			} else {
				// calc dist using simple pitagoras (non semantically correct, but working)
				String partLat = "(" + prefix + "latitude" + " - " + currentLatitude.toString() + ")";
				String partLong = "(" + prefix + "longitude" + " - " + currentLongitude.toString() + ")";
				prefixedColumnNames[i++] = "(" + partLat + " * " + partLat + " + " + partLong + " * " + partLong + ") as _distance";
				prefixedColumnNames[i++] = generateBlockNameExpression(prefix, sortOption, null, primarySortAttribute, currentLatitude, currentLongitude) + " AS _blockName";
			}

			// number of tasks in each block
			prefixedColumnNames[i++] = " COUNT(" + prefix + "id" + ") as _numberInTheBlock";

			// Unlike the list query, an entity secondary sort here uses _entity2.code rather than
			// the entity's label.
			if (isAttributeSecondAnEntity != null) {
				if (secondValueList != null) {
					prefixedColumnNames[i] = "_v2.ordering AS _sortcol2";
				} else {
					if (isAttributeSecondAnEntity) {
						prefixedColumnNames[i] = "_entity2.code AS _sortcol2";
					} else {
						prefixedColumnNames[i] = prefix + secondarySortAttribute + " AS _sortcol2";
					}
				}
				if (isAttributeSecondAnEntity) {
					from += getJoinFromSortAttribute(secondarySortAttribute, "_entity2", prefix);
				}
				if (secondValueList != null) {
					from = from + " LEFT JOIN value" + " AS _v2" + " ON _v2.code = ";
					if (isAttributeSecondAnEntity) {
						from += "_entity2.code";
					} else {
						from += prefix + secondarySortAttribute;
					}
					from += " AND _v2.value_list = " + DBUtils.quote(secondValueList);
				}
			}
		}
		
		builder.select(prefixedColumnNames).from(from);

		builder = addGeneralConditions(states,onlyConflict, builder, prefix, horizon, filterKeyword, filterEqptCode, filterEqptType, assignedToId, applyRuleAssignedToOnStates);

		// group by block name
		if (sortOption != SORT_OPTION_NONE) {
			// Tasks with the same label collapse into one row; columns neither aggregated nor
			// grouped, such as _sortcol1 or _distance, take their value from a row of that group,
			// as SQLite allows for bare columns.
			builder.groupBy("_blockName");
		}
		
		if (sortOption == SORT_OPTION_ATTRIBUTE) {
			builder.orderby("_sortcol1", primarySortOrderDesc);
		} else if (sortOption == SORT_OPTION_PROXIMITY) {
			builder.orderby("_distance", primarySortOrderDesc);
			// then sort on beginning date and work priority
			builder.orderby(prefix + "taskBegin", primarySortOrderDesc);
			builder.orderby(prefix + "workPriority", primarySortOrderDesc);
		}

		if (useSecondarySort) {
			builder.orderby("_sortcol2", secondarySortOrderDesc);
		}

		String sqlQuery = builder.toString();
		return db.rawQuery(sqlQuery,null);
	}

}
