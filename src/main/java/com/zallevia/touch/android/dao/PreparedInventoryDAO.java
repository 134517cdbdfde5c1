/*
 * Builds and runs the raw SQLite statements that list, count, group, load, save, change the state
 * of and purge prepared inventories stored on the device. The listing, counting and block queries
 * share one filter routine for state, assignee, conflict, age and free text. Listing and block
 * queries also share one set of sort helpers, which turn a sort attribute name into join clauses,
 * a sort column and a "block name" column used to group rows under headers. Writes refresh the
 * application's cached prepared-inventory data and, except the read-flag update, its entity counts
 * afterwards. Saving cascades to actors, cost center, site, warehouse, documents and lines, and
 * deleting removes document links and lines before the header row.
 */
package com.zallevia.touch.android.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.TouchApplication;
import com.zallevia.touch.android.utils.IDGeneration;
import com.zallevia.touch.android.utils.Log;
import com.zallevia.touch.android.utils.database.DBUtils;
import com.zallevia.touch.android.utils.database.DataBaseHelper;
import com.zallevia.touch.android.utils.database.QueryBuilder;
import com.zallevia.touch.domain.Actor;
import com.zallevia.touch.domain.CostCenter;
import com.zallevia.touch.domain.CustomDetail;
import com.zallevia.touch.domain.Document;
import com.zallevia.touch.domain.ExternalEntity;
import com.zallevia.touch.domain.PreparedInventory;
import com.zallevia.touch.domain.PreparedInventoryLine;
import com.zallevia.touch.domain.SearchBatchResult;
import com.zallevia.touch.domain.Warehouse;
import com.zallevia.touch.dto.EntityType;
import com.zallevia.touch.dto.FieldType;
import com.zallevia.touch.dto.PreparedInventoryDTOField;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Every member is static; callers pass the open SQLiteDatabase on each call, except purgeOldData,
 * which opens a writable database itself from the Context.
 */
public class PreparedInventoryDAO {

	/**
	 * 1000 * 60 * 60 * 24 = 86,400,000 ms; the long literals keep the product and later
	 * multiplications in long arithmetic.
	 */
	private static final long MILLIS_IN_A_DAY = 1000L * 60L * 60L * 24L;

	/**
	 * Sort modes of the listing and block queries: NONE adds no attribute sort column, ATTRIBUTE
	 * sorts and groups by the attribute named in sortByAttr.
	 */
	private static final int SORT_OPTION_NONE = -1;
	private static final int SORT_OPTION_ATTRIBUTE = 0;

	/**
	 * Three-valued answer: TRUE when the attribute maps to a related entity that needs a join,
	 * FALSE for a plain column, null when the name is null or is not a constant of
	 * PreparedInventoryDTOField. Callers use null to drop the sort entirely.
	 */
	private static Boolean isAttributeAnEntity(String attr) {
		Boolean isAnEntity = null; // null means attr is unknown
		try {
			if (attr != null) {
				// valueOf throws IllegalArgumentException for any name that is not an enum
				// constant, including the empty string, which lands in the catch and leaves the
				// result null.
				PreparedInventoryDTOField field = PreparedInventoryDTOField.valueOf(attr);
				isAnEntity = DAOUtils.isAttributeAnEntity(field);
			}
		} catch (IllegalArgumentException e) {
			// noop: isAnEntity stays null
		}
		return isAnEntity;
	}

	/**
	 * Returns a LEFT JOIN clause that brings in the related row for an entity attribute under the
	 * given alias, keyed on the matching foreign-key column of originTable (a prefix such as
	 * "_pi."). Attributes outside the switch, and names that are not enum constants, give the
	 * empty string, so appending the result to a FROM clause is harmless.
	 */
	private static String getJoinFromSortAttribute(String attr, String alias, String originTable) {
		String join = "";
		try {
			PreparedInventoryDTOField field = PreparedInventoryDTOField.valueOf(attr);
			// Actors, cost centers and sites are joined on their id_touch column, while movement
			// types and warehouses are joined on id; a new entity case must pick the key that its
			// table uses.
			switch (field) {
			case costCenter:
				join += " LEFT JOIN externalEntity AS " + alias + " ON " + originTable+"costCenterId" + " = "
						+ alias + ".id_touch";
				break;
			case createdBy:
				join += " LEFT JOIN actor AS " + alias + " ON " + originTable+"createdById" + " = "
						+ alias + ".id_touch";
				break;
			case supervisor:
				join += " LEFT JOIN actor AS " + alias + " ON " + originTable+"supervisorId" + " = "
						+ alias + ".id_touch";
				break;
			case assignedTo:
				join += " LEFT JOIN actor AS " + alias + " ON " + originTable+"assignedToId" + " = "
						+ alias + ".id_touch";
				break;
			case movementType:
				join += " LEFT JOIN movementType AS " + alias + " ON " + originTable+"movementTypeId" + " = "
						+ alias + ".id";
				break;
			case warehouse:
				join += " LEFT JOIN warehouse AS " + alias + " ON " + originTable+"wareHouseId" + " = "
						+ alias + ".id";
				break;
			case site:
				join = " LEFT JOIN externalEntity AS " + alias + " ON " + originTable+"siteId" + " = "
						+ alias + ".id_touch";
				break;
			}
		} catch (IllegalArgumentException e) {
			// An unknown attribute name yields no join rather than an exception, so the caller's
			// FROM clause is left unchanged.
			join = "";
		}
		return join;
	}
	
	/**
	 * Builds an SQL expression that shows an entity's readable label, falling back to its code
	 * when the label is NULL or empty. For alias "_entity1" and a warehouse field this gives (CASE
	 * WHEN NULLIF(_entity1.description,'') IS NOT NULL THEN _entity1.description ELSE
	 * _entity1.code END).
	 */
	private static String getEntityDescriptionOrCodeSQL(String alias, String attr) {
		String description = null;
		PreparedInventoryDTOField field = PreparedInventoryDTOField.valueOf(attr);
		// Only actors read the full_name column; every other domain, including the default branch,
		// reads description. The attribute must be a valid enum name, since valueOf is not guarded
		// here.
		switch (field.getDomain()) {
		case COST_CENTER:
			description = "(CASE WHEN NULLIF(" + alias + ".description,'') IS NOT NULL THEN " + alias
					+ ".description ELSE " + alias + ".code END)";
			break;
		case ACTOR:
			description = "(CASE WHEN NULLIF(" + alias + ".full_name,'') IS NOT NULL THEN " + alias
					+ ".full_name ELSE " + alias + ".code END)";
			break;
		case MOVEMENTTYPE:
			description = "(CASE WHEN NULLIF(" + alias + ".description,'') IS NOT NULL THEN " + alias
			+ ".description ELSE " + alias + ".code END)";
			break;
		case WAREHOUSE:
			description = "(CASE WHEN NULLIF(" + alias + ".description,'') IS NOT NULL THEN " + alias
			+ ".description ELSE " + alias + ".code END)";
			break;
		case EXTERNALENTITY:
			description = "(CASE WHEN NULLIF(" + alias + ".description,'') IS NOT NULL THEN " + alias
			+ ".description ELSE " + alias + ".code END)";
			break;
		default:
			description = "(CASE WHEN NULLIF(" + alias + ".description,'') IS NOT NULL THEN " + alias
					+ ".description ELSE " + alias + ".code END)";

		}
		return description;
	}

	/**
	 * Builds the SQL expression whose value names the block (group header) a row falls in when
	 * sorting by sortByAttr. Value-list attributes use the label of the joined _v1 value, entity
	 * attributes use the label-or-code of _entity1, dates and booleans are formatted, and anything
	 * else uses the raw column prefix + sortByAttr.
	 */
	private static String generateBlockNameExpression(String prefix, int sortOption, String sortAttrValueList,
			String sortByAttr) {
		String blockName = null;
		// With SORT_OPTION_NONE, none of the branches below run and the block name is simply the
		// raw column.
		if (sortOption == SORT_OPTION_ATTRIBUTE) {

			PreparedInventoryDTOField field = PreparedInventoryDTOField.valueOf(sortByAttr);
			// A customised value list takes precedence over the entity check; the "_v1" alias only
			// exists when the caller has appended the LEFT JOIN on the value table.
			if (sortAttrValueList != null) {
				blockName = "(CASE WHEN NULLIF(" + "_v1.description" + ",'') IS NOT NULL THEN " + "_v1.description"
						+ " ELSE " + "_v1.code" + " END)";
			} else if (isAttributeAnEntity(sortByAttr)) {
				blockName = getEntityDescriptionOrCodeSQL("_entity1", sortByAttr);
			} else {
				// Dates are stored as epoch milliseconds, so they are divided by 1000 for SQLite's
				// 'unixepoch' modifier and formatted day/month/year; a stored 86400000 becomes
				// '02/01/1970'. All rows on the same day share one block.
				if (FieldType.DATE.equals(field.getDomain())) {
					String unixdate = prefix + sortByAttr;
					blockName = "strftime('%d/%m/%Y'," + unixdate + "/1000,'unixepoch')";

				} else if (FieldType.BOOLEAN.equals(field.getDomain())) {
					String boolColumn = prefix + sortByAttr;
					// A true column gives 'oui', any other non-null value 'non', and NULL stays
					// NULL, so unset booleans do not fall into the 'non' block.
					blockName = " ( CASE " + " WHEN " + boolColumn + " THEN 'oui' " + " WHEN " + boolColumn
							+ " IS NULL THEN NULL ELSE 'non' END )";
				}
			}
		}
		// Fallback for plain text or numeric attributes that are neither value-listed, entity,
		// date nor boolean.
		if (blockName == null) {
			blockName = prefix + sortByAttr;
		}
		// The outer CASE turns an empty string into NULL, so rows with an empty value and rows
		// with no value share one block.
		return "( CASE WHEN NULLIF(" + blockName + ",'') IS NOT NULL THEN " + blockName + " ELSE NULL END )";
	}

	/**
	 * Appends the WHERE conditions shared by the count, listing and block queries and returns the
	 * same builder. The first part is exactly one of three: conflict-only, state filters
	 * (optionally narrowed by assignee), or the always-true " 1 ". The age and text conditions are
	 * then ANDed onto it. The caller must already have selected FROM a table aliased by prefix
	 * and, when filterText is non-empty, must have LEFT JOINed warehouse AS _w.
	 */
	private static QueryBuilder addGeneralConditions(Set<String> stateFilters, boolean onlyInConflict,
			QueryBuilder builder, String prefix, int maxAge, String filterText, String onlyAssignedToId,
			String[] onlyAssignedToStates) {

		// Conflict mode ignores the state filters and keeps only inventories that have at least
		// one row in the conflict table for this entity type and id.
		if (onlyInConflict) {
			QueryBuilder conflictCountBuilder = new QueryBuilder();
			conflictCountBuilder.openBracket().select(new String[] { "count(*)" }).from("conflict")
					.where("entity_id", prefix + "id").addAndOperation()
					.addString("entity" + "=" + DBUtils.quote(EntityType.PREPAREDINVENTORY.value)).closeBracket();
			conflictCountBuilder.addString(" > ");
			conflictCountBuilder.addString(" 0");
			builder.where(conflictCountBuilder.toString());
		} else if (!stateFilters.isEmpty()) {
			// Per-state assignee filter: states listed in onlyAssignedToStates only match rows
			// assigned to onlyAssignedToId, other states match regardless of assignee. With
			// filters {available, assigned}, states {assigned} and id A1 the clause reads (
			// status=available OR ( assignedToId=A1 AND status=assigned ) ), with terms in the
			// set's iteration order.
			if (onlyAssignedToId != null && onlyAssignedToId.length() > 0 && onlyAssignedToStates != null
					&& onlyAssignedToStates.length > 0) {
				StringBuilder whereClauseBuilder = new StringBuilder(" ( ");
				boolean first1 = true;
				for (String state : stateFilters) {
					if (first1) {
						first1 = false;
					} else {
						whereClauseBuilder.append(" OR ");
					}
					// Arrays.asList wraps the array each time; the membership test is a linear
					// scan of onlyAssignedToStates.
					if (Arrays.asList(onlyAssignedToStates).contains(state)) {
						whereClauseBuilder.append(" ( ").append(prefix).append("assignedToId")
								.append("=").append(DBUtils.quote(onlyAssignedToId));
						whereClauseBuilder.append(" AND ").append(prefix).append("status").append("=")
								.append(DBUtils.quote(state)).append(" ) ");
					} else {
						whereClauseBuilder.append(prefix).append("status").append("=")
								.append(DBUtils.quote(state));
					}
				}
				whereClauseBuilder.append(" ) ");
				builder.where(whereClauseBuilder.toString());
			} else {
				// Without a per-state list the statuses are matched with IN, and the row must also
				// be unassigned or assigned to onlyAssignedToId.
				builder.whereIn(prefix + "status", stateFilters);
				String whereClauseAssigned = prefix + "assignedToId" + " IS NULL ";
				builder.addAndOperation().openBracket().addString(whereClauseAssigned);
				builder.addOrOperation().addString("assignedToId")
					.addString("=").addString(DBUtils.quote(onlyAssignedToId));
				builder.closeBracket();
			}
		} else {
			// The always-true condition gives the age and text clauses below a WHERE to attach
			// their AND to when no state or conflict filter applies.
			builder.where(" 1 ");
		}
		// A negative maxAge disables the date window entirely; findPreparedInventory passes -1 for
		// this.
		if (maxAge >= 0) {
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			// The limit is local midnight maxAge + 1 days ahead: with maxAge 0 it is the start of
			// tomorrow, with maxAge 2 the start of the day after the day after tomorrow. Each of
			// takeDate, refusedDate and completionDate must then be NULL or earlier than that
			// instant.
			cal.add(Calendar.DAY_OF_MONTH, (maxAge + 1));
			String limitDate = Long.toString(cal.getTimeInMillis());
			builder.addAndOperation().openBracket()
					.addString(prefix).addString("takeDate").addString(" IS NULL")
					.addOrOperation()
					.addString(prefix).addString("takeDate").addString(" < ").addString(limitDate)
					.closeBracket();

			builder.addAndOperation().openBracket()
					.addString(prefix).addString("refusedDate").addString(" IS NULL")
					.addOrOperation()
					.addString(prefix).addString("refusedDate").addString(" < ")
					.addString(limitDate)
					.closeBracket();

			builder.addAndOperation().openBracket()
					.addString(prefix).addString("completionDate").addString(" IS NULL").addOrOperation()
					.addString(prefix).addString("completionDate").addString(" < ")
					.addString(limitDate).closeBracket();
		}

		// Free-text search is a case-dependent LIKE with % on both sides. The user text is escaped
		// first so that its own % and _ characters are matched literally.
		if (filterText != null && filterText.length() > 0) {
			String escapedPattern = "%" + QueryBuilder.escapeStringForLikePattern(filterText) + "%";

			builder.addAndOperation().openBracket();
			builder.like(prefix + "description", escapedPattern);
			builder.addOrOperation().like(prefix + "code", escapedPattern);
			builder.addOrOperation().like(prefix + "xtraTxt01", escapedPattern);
			// "_w" is the inventory's own warehouse, available only because callers add the LEFT
			// JOIN warehouse AS _w whenever filterText is non-empty; changing one without the
			// other breaks the query.
			builder.addOrOperation().like("_w.code", escapedPattern);
			builder.addOrOperation().like("_w.description", escapedPattern);
			// Last alternative: a correlated count of the inventory's lines whose warehouse code
			// or description matches, so an inventory is also found through the warehouses of its
			// lines.
			builder.addOrOperation().openBracket();
			String[] cols2 = { "COUNT(*)" };
			QueryBuilder subbuilder = new QueryBuilder().select(cols2);
			String froms = "preparedInventoryLine AS _pil";
			froms += " LEFT JOIN warehouse AS _w2" + " ON "
					+ "_pil.warehouse" + " = "
					+ "_w2.id";
			subbuilder.from(froms);
			subbuilder.where(prefix + "id", "_pil.preparedInventory");
			subbuilder.addAndOperation().openBracket().like("_w2.code",
					escapedPattern);
			subbuilder.addOrOperation().like("_w2.description", escapedPattern)
					.closeBracket();

			// The subquery text is appended in parentheses and compared with > 0, then the outer
			// bracket closes the whole OR group.
			builder.addString(subbuilder.toString());
			builder.closeBracket().addString(" > 0");
			builder.closeBracket();
		}
		return builder;
	}

	/**
	 * Counts the prepared inventories that pass the shared filters, with no sorting or joins
	 * beyond the warehouse join needed by the text filter. Returns 0 when the query yields no row.
	 */
	public static int countPreparedInventory(SQLiteDatabase db, Set<String> stateFilters, int maxAge, String filterText,
			boolean onlyInConflict, String onlyAssignedToId, String[] onlyAssignedToStates) {
		String froms = "preparedInventory AS _pi";
		// Must stay in step with the "_w" references in addGeneralConditions' text filter.
		if (filterText != null && filterText.length() > 0) {
			froms += " LEFT JOIN warehouse AS _w ON _pi.wareHouseId = _w.id";
		}
		QueryBuilder builder = new QueryBuilder();
		String[] fields = new String[] { "count(_pi.id)" };
		builder.select(fields).from(froms);

		builder = addGeneralConditions(stateFilters, onlyInConflict, builder, "_pi.", maxAge, filterText,
				onlyAssignedToId, onlyAssignedToStates);
		String sql = builder.toString();

		Cursor cursInventories = db.rawQuery(sql, null);
		int res = 0;
		// A COUNT query always yields one row, but the check keeps res at 0 if the cursor is
		// empty.
		if (cursInventories.getCount() > 0) {
			cursInventories.moveToFirst();
			res = cursInventories.getInt(0);
		}
		cursInventories.close();
		return res;
	}

	/**
	 * Returns, without running it, the SELECT for the filtered and sorted inventory list. Its
	 * columns are the requested cols prefixed with "_pi.", then _conflictCount, then when sorting
	 * _sortcol1, _blockName and optionally _sortcol2. Sorting ends with description and id, so
	 * rows with equal sort keys still come back in a fixed order.
	 */
	public static String findPreparedInventoryFiltered(SQLiteDatabase db, String[] cols, Set<String> stateFilters,
			int maxAge, String filterText, String sortByAttr, boolean sortOrderDesc, String sortByAttr2,
			boolean sortOrderDesc2, boolean onlyInConflict, String onlyAssignedToId, String[] onlyAssignedToStates) {
		String froms = "preparedInventory AS _pi";
		if (filterText != null && filterText.length() > 0) {
			froms += " LEFT JOIN warehouse AS _w ON _pi.wareHouseId = _w.id";
		}
		QueryBuilder builder = new QueryBuilder();

		// The secondary sort is dropped when the second attribute is missing, empty or not a known
		// enum name; isAttributeAnEntity returns null in those cases.
		boolean performSecondarySort = sortByAttr2 != null && sortByAttr2.length() > 0;
		String sortAttrValueList2 = null;
		// A customised value list for the second attribute makes the sort follow the list's
		// ordering column instead of the raw value.
		Boolean sortAttr2IsAnEntity = isAttributeAnEntity(sortByAttr2);
		if (sortAttr2IsAnEntity == null) {
			performSecondarySort = false;
		} else {
			CustomDetail customizationAttr2 = CustomDetailDAO.getCustom(db, sortByAttr2,
					EntityType.PREPAREDINVENTORY);
			if (customizationAttr2 != null && customizationAttr2.valueList != null
					&& customizationAttr2.valueList.length() > 0) {
				sortAttrValueList2 = customizationAttr2.valueList;
			}
		}

		// Any non-null sortByAttr starts as an attribute sort; an unknown name is downgraded to
		// NONE further down once it fails the enum lookup.
		int sortOption = SORT_OPTION_NONE;
		if (sortByAttr != null) {
			sortOption = SORT_OPTION_ATTRIBUTE;
		}

		// Correlated subquery returning the number of conflicts recorded for each row, exposed as
		// _conflictCount in both the sorted and unsorted column layouts.
		QueryBuilder conflictCountBuilder = new QueryBuilder().openBracket();
		conflictCountBuilder.select(new String[] { "COUNT(*)" }).from("conflict");
		conflictCountBuilder.where("entity",
				DBUtils.quote(EntityType.PREPAREDINVENTORY.value))
				.where("entity_id", "_pi.id");
		conflictCountBuilder.closeBracket().addString(" AS _conflictCount");
		String conflictCountCol = conflictCountBuilder.toString();

		String[] fields;
		// The array is sized for cols + conflict count + _sortcol1 + _blockName, plus one slot
		// when a secondary sort applies; i1 must end at or below that length.
		if (sortOption == SORT_OPTION_ATTRIBUTE) {
			// columns, conflict count, sort column, block name and optional secondary sort column
			fields = new String[cols.length + (performSecondarySort ? 2 : 1) + 2];
			int i1 = 0;
			for (String col : cols) {
				fields[i1++] = "_pi." + col;
			}
			fields[i1++] = conflictCountCol;

			// Second lookup for the primary attribute; null means the name is unknown and
			// placeholder columns are used instead of a real sort.
			Boolean sortAttrIsAnEntity = isAttributeAnEntity(sortByAttr);
			if (sortAttrIsAnEntity == null) {
				// Constant placeholders keep the column count of the allocated array, so the
				// statement still builds, while the sort option is downgraded below.
				fields[i1++] = "1";
				fields[i1++] = "\'\'";
				if (performSecondarySort) {
					fields[i1] = "1";
				}
				sortOption = SORT_OPTION_NONE; // unsorted sort option has less precedence than unknown attribute
			} else {
				String sortAttrValueList = null;
				// A customised value list for the attribute switches the sort column to that
				// list's ordering, joined later as "_v1".
				CustomDetail customizationAttr = CustomDetailDAO.getCustom(db, sortByAttr, EntityType.PREPAREDINVENTORY);
				if (customizationAttr != null && customizationAttr.valueList != null
						&& customizationAttr.valueList.length() > 0) {
					sortAttrValueList = customizationAttr.valueList;
				}

				// Three sources for _sortcol1: the value list's ordering, an entity's
				// label-or-code, or the raw column.
				if (sortAttrValueList != null) {
					fields[i1++] = "_v1.ordering AS _sortcol1";
				} else { // well known attributes
					if (sortAttrIsAnEntity) {
						String entityDescription = getEntityDescriptionOrCodeSQL("_entity1", sortByAttr);
						// Include all warehouses involved in the inventory
						if (PreparedInventoryDTOField.valueOf(sortByAttr).getDomain() == FieldType.WAREHOUSE ) {
							
							// Warehouse sort: the distinct warehouse codes of the inventory's
							// lines, ordered by code. It is used as a fallback when the
							// inventory's own warehouse has an empty label.
							QueryBuilder whCodes = new QueryBuilder().openBracket().select(new String [] {"DISTINCT _w3.code"});
							whCodes.from("warehouse AS _w3");
							whCodes.addString(" INNER JOIN preparedInventoryLine AS _pil ON _w3.id = _pil.warehouse");
							whCodes.where("_pil.preparedInventory", "_pi.id");
							whCodes.orderby("_w3.code", false);
							whCodes.closeBracket();
							
							// GROUP_CONCAT joins the codes from that ordered subquery with '-', so
							// lines in W01 and W02 give "W01-W02".
							QueryBuilder sqlMultiWH = new QueryBuilder().openBracket().select(new String []{
									"GROUP_CONCAT(code, '-')"}).from(whCodes.toString()).closeBracket();
							
							// The multi-warehouse string replaces the sort value only when the
							// joined warehouse's label-or-code is NULL or empty, which includes
							// inventories with no warehouse of their own.
							entityDescription = "(CASE WHEN NULLIF("+ entityDescription+",'') IS NULL THEN "+sqlMultiWH.toString() + " ELSE " + entityDescription + " END)";
						}
						
						fields[i1++] = entityDescription+" AS _sortcol1";
					} else {
						fields[i1++] = "_pi." + sortByAttr+" AS _sortcol1";
					}
				}
				// Sorting by description would give one block per row, so a constant empty block
				// name is used instead.
				if (!"description".equals(sortByAttr)) {
					if (PreparedInventoryDTOField.valueOf(sortByAttr).getDomain() == FieldType.WAREHOUSE ) {
						// Nom du multi w.h
						fields[i1] = fields[i1-1].replace("_sortcol1", "_blockName");
						// For warehouses the block name reuses the exact expression just placed in
						// _sortcol1, renamed, so the multi-warehouse fallback also names the
						// block.
						i1++;
					} else {
						// Non-warehouse attributes get a formatted block name, which may differ
						// from the sort value (for example a date sorts by timestamp but is
						// labelled dd/mm/yyyy).
						fields[i1++] = generateBlockNameExpression("_pi.", sortOption, sortAttrValueList, sortByAttr)
							+ " AS _blockName";
					}
				} else {
					// Aliased as _blockName so the result has the same column names whichever
					// branch ran.
					fields[i1++] = "'' AS _blockName"; // do not need block names when all rows have the same name
				}
				if (sortAttrIsAnEntity) {
					// The entity join uses alias "_entity1", which getEntityDescriptionOrCodeSQL
					// and generateBlockNameExpression both refer to.
					froms += getJoinFromSortAttribute(sortByAttr, "_entity1", "_pi.");
				}
				if (sortAttrValueList != null) {
					// Value-list join: an entity attribute is matched through the entity's code, a
					// plain attribute through its own column value, restricted to the configured
					// list.
					froms += " LEFT JOIN value AS _v1 ON _v1.code = ";
					if (sortAttrIsAnEntity) {
						froms += "_entity1.code";
					} else {
						froms += "_pi." + sortByAttr;
					}
					froms += " AND _v1.value_list = " + DBUtils.quote(sortAttrValueList);
				}

			}
			// Mirrors the primary sort with aliases _entity2 and _v2 and column _sortcol2; it runs
			// exactly when performSecondarySort is true, since an empty or unknown name yields
			// null here.
			if (sortAttr2IsAnEntity != null) {
				if (sortAttrValueList2 != null) {
					fields[i1++] = "_v2.ordering AS _sortcol2";
				} else { // well known attributes
					if (sortAttr2IsAnEntity) {
						String sortAttribute2 = getEntityDescriptionOrCodeSQL("_entity2", sortByAttr2);
						// Same multi-warehouse fallback as for the primary sort, so both sort keys
						// treat warehouse-less inventories alike.
						if (PreparedInventoryDTOField.valueOf(sortByAttr2).getDomain() == FieldType.WAREHOUSE ) {
							
							QueryBuilder whCodes = new QueryBuilder().openBracket().select(new String [] {"DISTINCT _w3.code"});
							whCodes.from("warehouse AS _w3");
							whCodes.addString(" INNER JOIN preparedInventoryLine AS _pil ON _w3.id = _pil.warehouse");
							whCodes.where("_pil.preparedInventory", "_pi.id");
							whCodes.orderby("_w3.code", false);
							whCodes.closeBracket();
							
							QueryBuilder sqlMultiWH = new QueryBuilder().openBracket().select(new String []{
									"GROUP_CONCAT(code, '-')"}).from(whCodes.toString()).closeBracket();
							
							sortAttribute2 = "(CASE WHEN NULLIF("+ sortAttribute2+",'') IS NULL THEN "+sqlMultiWH.toString() + " ELSE " + sortAttribute2 + " END)";
						}
						fields[i1++] = sortAttribute2 + " AS _sortcol2";
					} else {
						fields[i1++] = "_pi." + sortByAttr2 + " AS _sortcol2";
					}
				}
				if (sortAttr2IsAnEntity) {
					froms += getJoinFromSortAttribute(sortByAttr2, "_entity2", "_pi.");
				}
				if (sortAttrValueList2 != null) {
					froms += " LEFT JOIN value AS _v2 ON _v2.code = ";
					if (sortAttr2IsAnEntity) {
						froms += "_entity2.code";
					} else {
						froms += "_pi." + sortByAttr2;
					}
					froms += " AND _v2.value_list = " + DBUtils.quote(sortAttrValueList2);
				}
			}

		} else {
			// No sort
			fields = new String[cols.length + 1];
			int i1 = 0;
			for (String col : cols) {
				fields[i1++] = "_pi." + col;
			}
			fields[i1++] = conflictCountCol;
		}

		// The FROM string is final only now, after every sort join has been appended; the filters
		// must be added after select and from.
		builder.select(fields).from(froms);
		builder = addGeneralConditions(stateFilters, onlyInConflict, builder, "_pi.", maxAge, filterText,
				onlyAssignedToId, onlyAssignedToStates);

		// An unknown primary attribute was downgraded to NONE above, so the placeholder column is
		// not used for ordering.
		if (sortOption == SORT_OPTION_ATTRIBUTE) {
			builder.orderby("_sortcol1", sortOrderDesc);
		}
		if (performSecondarySort) {
			builder.orderby("_sortcol2", sortOrderDesc2);
		}
		// Tie-breakers: description, then id, give a fixed order when the sort keys are equal or
		// absent.
		builder.orderby("_pi.description", false);
		builder.orderby("_pi.id", false);

		return builder.toString();
	}

	/**
	 * Loads the inventory header by id together with its lines; related actors, warehouse and
	 * other entities stay unresolved (see getCompletePreparedInventory). Returns null when no row
	 * has that id.
	 */
	public static PreparedInventory getPreparedInventoryById(SQLiteDatabase db, String preparedInventoryId) {
		PreparedInventory preparedInventory = null;
		// Selects exactly PreparedInventory.ALL_COLUMNS, which preparedInventoryFromCursor reads
		// by column name.
		QueryBuilder builder = new QueryBuilder().select(PreparedInventory.ALL_COLUMNS).from(
				"preparedInventory");
		builder.addString(" WHERE ");
		builder.addString("id").addString(" = ").addString(DBUtils.quote(preparedInventoryId));
		
		String sql = builder.toString();
		Cursor cursor = db.rawQuery(sql, null);
		// When several rows share the id only the first is read.
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			preparedInventory = preparedInventoryFromCursor(cursor);
			// Lines are only fetched when the header exists.
			preparedInventory.preparedInventoryLines = PreparedInventoryLineDAO.findPreparedInventoryLineByPrepInvId(db, preparedInventoryId);
		}
		cursor.close();
		return preparedInventory;
	}

	/**
	 * Builds on getPreparedInventoryById and fills each related object from its own DAO using the
	 * stored foreign-key ids; the site is read from the external entity table under the type
	 * "site".
	 */
	public static PreparedInventory getCompletePreparedInventory(SQLiteDatabase db, String preparedInventoryId) {
		PreparedInventory preparedInventory =  PreparedInventoryDAO.getPreparedInventoryById(db,preparedInventoryId);
		
		if(preparedInventory != null){
			// Each lookup is made even when the id is null; what that returns depends on the
			// called DAO.
			preparedInventory.createdBy = ActorDAO.getActorById(db,preparedInventory.createdById);
			preparedInventory.supervisor = ActorDAO.getActorById(db,preparedInventory.supervisorId);
			preparedInventory.assignedTo = ActorDAO.getActorById(db,preparedInventory.assignedToId);
			preparedInventory.movementType = MovementTypeDAO.getMovementType(db,preparedInventory.movementTypeId);
			preparedInventory.warehouse = WarehouseDAO.getWarehouse(db,preparedInventory.warehouseId);
			preparedInventory.costCenter = CostCenterDAO.getCostCenter(db,preparedInventory.costCenterId);
			preparedInventory.site = ExternalEntityDAO.getExternalEntity(db,preparedInventory.siteId,"site");
		}
		return preparedInventory;
	}

	
	/**
	 * Runs the list query with no age limit (-1), no text filter, no sort and no conflict filter.
	 * Rows therefore come back by description then id, and the lines of each inventory are not
	 * loaded.
	 */
	public static List<PreparedInventory> findPreparedInventory(SQLiteDatabase db, Set<String> stateFilters,
			String onlyAssignedToId) {

		// Passing null for onlyAssignedToStates selects the branch of the shared filter that keeps
		// unassigned rows or rows assigned to onlyAssignedToId.
		String sql = findPreparedInventoryFiltered(db, PreparedInventory.ALL_COLUMNS, stateFilters, -1, null, null,
				false, null, false, false, onlyAssignedToId, null);
		Cursor cursor = db.rawQuery(sql, null);
		int n = cursor.getCount();
		List<PreparedInventory> preparedInventories = new ArrayList<PreparedInventory>(n);
		for (int i=0; i<n; i++) {
			cursor.moveToPosition(i);
			PreparedInventory prepInv = preparedInventoryFromCursor(cursor);
			preparedInventories.add(prepInv);
		}
		cursor.close();
		return preparedInventories;
	}

	/**
	 * Maps the current cursor row to a PreparedInventory by column name. The cursor must already
	 * be positioned on a row and must contain every column read here, as queries built on
	 * ALL_COLUMNS do.
	 */
	public static PreparedInventory preparedInventoryFromCursor(Cursor cursor) {
		PreparedInventory prepInv = new PreparedInventory();			
		// Related objects (actors, warehouse, cost center, site, movement type) and the line list
		// are left unset; callers fill them when needed.
		prepInv.id = cursor.getString(cursor.getColumnIndex("id"));
		prepInv.code = cursor.getString(cursor.getColumnIndex("code"));
		prepInv.version = DBUtils.getLong(cursor, cursor.getColumnIndex("version"));
		prepInv.description = cursor.getString(cursor.getColumnIndex("description"));
		prepInv.costCenterId = cursor.getString(cursor.getColumnIndex("costCenterId"));
		prepInv.createdById = cursor.getString(cursor.getColumnIndex("createdById"));
		prepInv.movementTypeId = cursor.getString(cursor.getColumnIndex("movementTypeId"));
		// Column and field names differ in a few places: wareHouseId feeds warehouseId,
		// refusedDate feeds refuseDate and to_delete feeds toDelete.
		prepInv.warehouseId = cursor.getString(cursor.getColumnIndex("wareHouseId"));
		prepInv.assignedToId = cursor.getString(cursor.getColumnIndex("assignedToId"));
		prepInv.comment = cursor.getString(cursor.getColumnIndex("comment"));
		prepInv.execComment = cursor.getString(cursor.getColumnIndex("execComment"));
		prepInv.siteId = cursor.getString(cursor.getColumnIndex("siteId"));
		prepInv.creationDate = DBUtils.getLong(cursor, cursor.getColumnIndex("creationDate"));
		prepInv.expExecutionDate = DBUtils.getLong(cursor, cursor.getColumnIndex("expExecutionDate"));
		prepInv.nbQuantifiedLines = DBUtils.getInt(cursor, cursor.getColumnIndex("nbQuantifiedLines"));
		prepInv.nbInventoriedItems = DBUtils.getInt(cursor, cursor.getColumnIndex("nbInventoriedItems"));
		prepInv.nbGapQtyLines = DBUtils.getInt(cursor, cursor.getColumnIndex("nbGapQtyLines"));
		prepInv.gapValorisation = DBUtils.getDouble(cursor, cursor.getColumnIndex("gapValorisation"));
		prepInv.nbInventoriedLocations = DBUtils.getInt(cursor, cursor.getColumnIndex("nbInventoriedLocations"));
		prepInv.totalInventoryLines = DBUtils.getInt(cursor, cursor.getColumnIndex("totalInventoryLines"));
		prepInv.supervisorId = cursor.getString(cursor.getColumnIndex("supervisorId"));
		prepInv.status = cursor.getString(cursor.getColumnIndex("status"));
		prepInv.statusDesc = cursor.getString(cursor.getColumnIndex("statusDesc"));
		prepInv.readOnly = DBUtils.getBoolean(cursor, cursor.getColumnIndex("readOnly"));
		prepInv.read = DBUtils.getBoolean(cursor, cursor.getColumnIndex("read"));
		prepInv.readDate = DBUtils.getLong(cursor, cursor.getColumnIndex("readDate"));
		prepInv.takeDate = DBUtils.getLong(cursor, cursor.getColumnIndex("takeDate"));
		// Nullable numeric and boolean columns go through DBUtils helpers rather than the plain
		// Cursor getters.
		prepInv.refuseDate = DBUtils.getLong(cursor, cursor.getColumnIndex("refusedDate"));
		prepInv.startDate = DBUtils.getLong(cursor, cursor.getColumnIndex("startDate"));
		prepInv.pauseDate = DBUtils.getLong(cursor, cursor.getColumnIndex("pauseDate"));
		prepInv.autoPause = DBUtils.getBoolean(cursor, cursor.getColumnIndex("autoPause"));
		prepInv.pauseReason = cursor.getString(cursor.getColumnIndex("pauseReason"));
		prepInv.completionDate = DBUtils.getLong(cursor, cursor.getColumnIndex("completionDate"));
		prepInv.xtraTxt01 = cursor.getString(cursor.getColumnIndex("xtraTxt01"));
		prepInv.xtraTxt02 = cursor.getString(cursor.getColumnIndex("xtraTxt02"));
		prepInv.xtraTxt03 = cursor.getString(cursor.getColumnIndex("xtraTxt03"));
		prepInv.xtraTxt04 = cursor.getString(cursor.getColumnIndex("xtraTxt04"));
		prepInv.xtraTxt05 = cursor.getString(cursor.getColumnIndex("xtraTxt05"));
		prepInv.xtraTxt06 = cursor.getString(cursor.getColumnIndex("xtraTxt06"));
		prepInv.xtraTxt07 = cursor.getString(cursor.getColumnIndex("xtraTxt07"));
		prepInv.xtraTxt08 = cursor.getString(cursor.getColumnIndex("xtraTxt08"));
		prepInv.xtraTxt09 = cursor.getString(cursor.getColumnIndex("xtraTxt09"));
		prepInv.xtraTxt10 = cursor.getString(cursor.getColumnIndex("xtraTxt10"));
		prepInv.xtraDate01 = DBUtils.getLong(cursor, cursor.getColumnIndex("xtraDate01"));
		prepInv.xtraDate02 = DBUtils.getLong(cursor, cursor.getColumnIndex("xtraDate02"));
		prepInv.xtraDate03 = DBUtils.getLong(cursor, cursor.getColumnIndex("xtraDate03"));
		prepInv.xtraNum01 = DBUtils.getDouble(cursor, cursor.getColumnIndex("xtraNum01"));
		prepInv.xtraNum02 = DBUtils.getDouble(cursor, cursor.getColumnIndex("xtraNum02"));
		prepInv.xtraNum03 = DBUtils.getDouble(cursor, cursor.getColumnIndex("xtraNum03"));
		prepInv.xtraBool01 = DBUtils.getBoolean(cursor, cursor.getColumnIndex("xtraBool01"));
		prepInv.xtraBool02 = DBUtils.getBoolean(cursor, cursor.getColumnIndex("xtraBool02"));
		prepInv.xtraBool03 = DBUtils.getBoolean(cursor, cursor.getColumnIndex("xtraBool03"));
		prepInv.toDelete = DBUtils.getBoolean(cursor, cursor.getColumnIndex("to_delete"));
		prepInv.inventoryId = cursor.getString(cursor.getColumnIndex("inventoryId"));
		prepInv.inventoryCtrl = DBUtils.getBoolean(cursor, cursor.getColumnIndex("inventoryCtrl"));
		return prepInv;
	}

	/**
	 * Deletes one prepared inventory: first its document links and lines, using the fully loaded
	 * object, then the header row. The DELETE runs even when the id is not found, which is then a
	 * no-op.
	 */
	public static void deletePreparedInventory(SQLiteDatabase db, String id) {

		// The complete load is needed so that the documents and lines to remove are known before
		// the header disappears.
		PreparedInventory prepInv = getCompletePreparedInventory(db, id);
		if(prepInv != null){
			List<Document> documents = prepInv.getDocuments();
			if (documents != null) {
				for (Document document : documents) {
					DocumentDAO.removeDocumentLink(db, id, 
							EntityType.PREPAREDINVENTORY, document, true);
				}
			}
			List<PreparedInventoryLine> prepInvLines = prepInv.getLines();
			if(prepInvLines != null){
				for(PreparedInventoryLine prepInvLine : prepInvLines){
					PreparedInventoryLineDAO.deletePreparedInventoryLine(db, prepInvLine.id);
				}
			}
		}
		
		// The id is quoted into the SQL text rather than bound as a parameter.
		String sql = "delete from preparedInventory where id = "
				+ DBUtils.quote(id);
		db.execSQL(sql);
		// Clears the cached prepared-inventory data and requests new counts so that lists and
		// badges stop showing the deleted row.
		TouchApplication.getInstance().resetEntityDatas(EntityType.PREPAREDINVENTORY,null);
		TouchApplication.getInstance().askForRefreshEntityCounts(EntityType.PREPAREDINVENTORY);
	}

	/**
	 * Applies a state transition to the object in memory, stamping the matching timestamp with the
	 * current time, then rewrites the status, assignee, timestamp and pause columns of its row
	 * from the object. Columns not listed keep their stored values.
	 */
	public static void updateState(SQLiteDatabase db, PreparedInventory prepInv, String newState, String pauseReason,
			boolean isAutoPause, Context ctx) {
		long currTime = System.currentTimeMillis();

		prepInv.status = newState;
		// Taking an inventory assigns it to the current user's actor and records the take time;
		// this is independent of the chain below, so "assigned" sets no other field.
		if ("assigned".equals(newState)) {
			prepInv.assignedToId = Prefs.getUserActor(db).id;
			prepInv.takeDate = currTime;
		}
		if ("refused".equals(newState)) {
			prepInv.refuseDate = currTime;
		} else if ("started".equals(newState)) {
			// Restarting after a pause keeps the first start time; only a missing or zero start
			// date is replaced. Starting also clears any pause reason and auto-pause flag.
			if (prepInv.startDate == null || prepInv.startDate == 0L) {
				prepInv.startDate = currTime;
			}
			prepInv.pauseReason = null;
			prepInv.autoPause = false;
		} else if ("paused".equals(newState)) {
			prepInv.pauseDate = currTime;
			prepInv.pauseReason = pauseReason;
			prepInv.autoPause = isAutoPause;
		} else if ("completed".equals(newState)) {
			prepInv.completionDate = currTime;
		}

		// Every timestamp is written from the object, so a null Long is appended by StringBuilder
		// as the text null and stored as SQL NULL.
		StringBuilder sb = new StringBuilder();
		sb.append("UPDATE ").append("preparedInventory");
		sb.append(" SET ").append("status").append("=").append(DBUtils.quote(newState));
		sb.append(", ").append("assignedToId").append("=").append(DBUtils.quote(prepInv.assignedToId));
		// Numbers are appended unquoted while text goes through DBUtils.quote.
		sb.append(", ").append("takeDate").append("=").append(prepInv.takeDate);
		sb.append(", ").append("refusedDate").append("=").append(prepInv.refuseDate);
		sb.append(", ").append("startDate").append("=").append(prepInv.startDate);
		sb.append(", ").append("pauseDate").append("=").append(prepInv.pauseDate);
		sb.append(", ").append("pauseReason").append("=").append(
				DBUtils.quote(prepInv.pauseReason));
		sb.append(", ").append("autoPause").append("=").append(
				DBUtils.bool(prepInv.autoPause));
		sb.append(", ").append("completionDate").append("=").append(prepInv.completionDate);
		sb.append(" WHERE ").append("id").append("=").append(DBUtils.quote(prepInv.id));
		String sql = sb.toString();
		db.execSQL(sql);

		TouchApplication.getInstance().resetEntityDatas(EntityType.PREPAREDINVENTORY,null);
		TouchApplication.getInstance().askForRefreshEntityCounts(EntityType.PREPAREDINVENTORY);
	}

	

	/**
	 * Marks an inventory read or unread in memory and in its row; reading records the current
	 * time, unreading clears readDate. Unlike the other writes, only the cached data is reset
	 * here, not the entity counts.
	 */
	public static void updateReadFlag(SQLiteDatabase db, PreparedInventory preparedInventory,
			boolean read) {
		preparedInventory.read = read;
		if (read) {
			preparedInventory.readDate = System.currentTimeMillis();
		} else {
			preparedInventory.readDate = null;
		}
		
		StringBuilder sb = new StringBuilder();
		sb.append("UPDATE ").append("preparedInventory");
		sb.append(" SET ").append("read").append("=").append(DBUtils.bool(preparedInventory.read));
		// A null readDate becomes the text null in the SQL, which stores NULL.
		sb.append(", ").append("readDate").append("=").append(preparedInventory.readDate);
		sb.append(" WHERE ").append("id").append("=").append(
				DBUtils.quote(preparedInventory.id));
		String sql = sb.toString();
		db.execSQL(sql);
		
		TouchApplication.getInstance().resetEntityDatas(EntityType.PREPAREDINVENTORY,null);
	}

	/**
	 * Deletes completed inventories whose completion, and refused ones whose refusal, is older
	 * than the configured number of days. Nothing is purged when the application says its data
	 * must be reinitialised after a major update.
	 */
	public static void purgeOldData(Context ctx) {
		int nbDays = Prefs.oldDataMaxAge();

		long now = System.currentTimeMillis();
		// nbDays is an int multiplied by a long constant, so the product is computed as long: 30
		// days gives 2,592,000,000 ms before now.
		long date = now - (nbDays * MILLIS_IN_A_DAY);

		SQLiteDatabase brut = DataBaseHelper.getWritableDatabase(ctx);

		// The same database handle is passed to the check and then used for the purge.
		if(!TouchApplication.getInstance().shouldReinitDataBecauseUpdateApkMajor(brut,ctx)){ 

			QueryBuilder builder = new QueryBuilder().select(PreparedInventory.ALL_COLUMNS);

			//filtre du where sur la requête
			String sql = builder.toString() + " from " + "preparedInventory" 
					+ " where (" + "status" + " = " + DBUtils.quote("completed") 
					+ " and " + "completionDate" + " < " + date +") or (" 
					+ "status" + " = " + DBUtils.quote("refused") 
					+ " and " + "refusedDate" + " < " + date + ")" ;

			// The whole result is copied into a list first, so the deletions below do not run
			// while rows are still being read.
			Cursor curs = brut.rawQuery(sql, null);

			int n = curs.getCount();
			List<PreparedInventory> results = new ArrayList<PreparedInventory>(n);

			//construction de la liste à partir du curseur
			for (int i=0; i<n; i++) {
				curs.moveToPosition(i);
				PreparedInventory inventory = preparedInventoryFromCursor(curs);
				results.add(inventory);
			}


			//suppression des éléments datant de + de nbDays jours
			for (PreparedInventory inventory : results) {
				// Each deletion is isolated: a failure is logged with the id and code and the
				// purge continues with the next inventory.
				try {
					PreparedInventoryDAO.deletePreparedInventory(brut, inventory.id);
				} catch (Exception e) {
					Log.e("CARLTouch", "Error while trying to delete old inventory: id=" + inventory.id + ", code="
							+ inventory.code, e);
				}
			}
			curs.close();
		}
	}

	/**
	 * Runs and returns the block (group header) query for the list: one row per distinct
	 * _blockName with its _numberInTheBlock count, under the same filters and sort rules as
	 * findPreparedInventoryFiltered. The caller owns the returned Cursor and must close it.
	 */
	public static Cursor findBlocksFiltered(SQLiteDatabase db, Set<String> stateFilters, int horizon,
			String filterText, String sortByAttr, boolean sortOrderDescending, String sortByAttr2,
			boolean sortOrderDescending2, boolean onlyInConflict, String onlyAssignedToId,
			String[] onlyAssignedToStates) {
		String froms = "preparedInventory AS _pi";
		if (filterText != null && filterText.length() > 0) {
			froms += " LEFT JOIN warehouse AS _w ON _pi.wareHouseId = _w.id";
		}
		QueryBuilder builder = new QueryBuilder();

		boolean performSecondarySort = sortByAttr2 != null && sortByAttr2.length() > 0;
		String sortAttrValueList2 = null;
		Boolean sortAttr2IsAnEntity = isAttributeAnEntity(sortByAttr2);
		if (sortAttr2IsAnEntity == null) {
			performSecondarySort = false;
		} else {
			CustomDetail customizationAttr2 = CustomDetailDAO.getCustom(db, sortByAttr2,
					EntityType.PREPAREDINVENTORY);
			if (customizationAttr2 != null && customizationAttr2.valueList != null
					&& customizationAttr2.valueList.length() > 0) {
				sortAttrValueList2 = customizationAttr2.valueList;
			}
		}

		int sortOption = SORT_OPTION_NONE;
		if (sortByAttr != null) {
			sortOption = SORT_OPTION_ATTRIBUTE;
		}

		String[] fields;
		// Column slots are _sortcol1, _blockName, the count and the optional _sortcol2; no
		// inventory columns are selected because rows are aggregated.
		if (sortOption == SORT_OPTION_ATTRIBUTE) {
			int index = 0;
			// sort column, block name, block count and optional secondary sort column
			fields = new String[(1 + 1 + 1 + (performSecondarySort ? 1 : 0))];

			// An unknown primary attribute yields placeholder columns and is downgraded to NONE,
			// so no GROUP BY is added and the query returns a single row counting all matches.
			Boolean sortAttrIsAnEntity = isAttributeAnEntity(sortByAttr);
			if (sortAttrIsAnEntity == null) {
				fields[index++] = "1";
				fields[index++] = "\'\'";
				sortOption = SORT_OPTION_NONE; // noSort sort option has less precedence than unknown attribute
			} else {

				String sortAttrValueList = null;
				CustomDetail customizationAttr = CustomDetailDAO.getCustom(db, sortByAttr, EntityType.PREPAREDINVENTORY);
				if (customizationAttr != null && customizationAttr.valueList != null
						&& customizationAttr.valueList.length() > 0) {
					sortAttrValueList = customizationAttr.valueList;
				}

				// The sort column is built the same way as in findPreparedInventoryFiltered,
				// including the multi-warehouse fallback, so block order matches the order of the
				// list rows.
				if (sortAttrValueList != null) {
					fields[index++] = "_v1.ordering AS _sortcol1";
				} else { // well known attributes
					String sortAttribute = null;
					if (sortAttrIsAnEntity) {
						String entityDescription = getEntityDescriptionOrCodeSQL("_entity1", sortByAttr);
						// Include all warehouses involved in the inventory
						if (PreparedInventoryDTOField.valueOf(sortByAttr).getDomain() == FieldType.WAREHOUSE ) {
							
							QueryBuilder whCodes = new QueryBuilder().openBracket().select(new String [] {"DISTINCT _w3.code"});
							whCodes.from("warehouse AS _w3");
							whCodes.addString(" INNER JOIN preparedInventoryLine AS _pil ON _w3.id = _pil.warehouse");
							whCodes.where("_pil.preparedInventory", "_pi.id");
							whCodes.orderby("_w3.code", false);
							whCodes.closeBracket();
							
							QueryBuilder sqlMultiWH = new QueryBuilder().openBracket().select(new String []{
									"GROUP_CONCAT(code, '-')"}).from(whCodes.toString()).closeBracket();
							
							entityDescription = "(CASE WHEN NULLIF("+ entityDescription+",'') IS NULL THEN "+sqlMultiWH.toString() + " ELSE " + entityDescription + " END)";
						}
						sortAttribute = entityDescription;
					} else {
						sortAttribute = "_pi." + sortByAttr ;
					}
					fields[index++] = sortAttribute + " AS _sortcol1";
				}
				// Block names here must match those produced by the list query, because grouping
				// is done on _blockName and the list relies on the same labels.
				if (!"description".equals(sortByAttr)) {
					if (PreparedInventoryDTOField.valueOf(sortByAttr).getDomain() == FieldType.WAREHOUSE ) {
						// Nom du multi w.h
						fields[index] = fields[index-1].replace("_sortcol1", "_blockName");
						index++;
					} else {
						fields[index++] = generateBlockNameExpression("_pi.", sortOption, sortAttrValueList, sortByAttr)
							+ " AS _blockName";
					}
					
				} else {
					// Without a GROUP BY (see below) all rows fall in this single unnamed block.
					fields[index++] = "''"; // do not need block names when all rows have the same name
				}
				if (sortAttrIsAnEntity) {
					froms += getJoinFromSortAttribute(sortByAttr, "_entity1", "_pi.");
				}
				if (sortAttrValueList != null) {
					froms += " LEFT JOIN value AS _v1 ON _v1.code = ";
					if (sortAttrIsAnEntity) {
						froms += "_entity1.code";
					} else {
						froms += "_pi." + sortByAttr;
					}
					froms += " AND _v1.value_list = " + DBUtils.quote(sortAttrValueList);
				}
			}
			// Aggregate count per block; with GROUP BY _blockName it counts the inventories
			// carrying each name.
			fields[index++] = " COUNT(_pi.id) as _numberInTheBlock";

			// The secondary sort column here is the raw entity code, not the label-or-code used by
			// the list query.
			if (performSecondarySort) {
				if (sortAttrValueList2 != null) {
					fields[index++] = "_v2.ordering AS _sortcol2";
				} else { // well known attributes
					if (sortAttr2IsAnEntity) {
						// Without a GROUP BY on this column, SQLite takes _sortcol2 from one of
						// the grouped rows.
						fields[index++] = "_entity2.code AS _sortcol2";
					} else {
						fields[index++] = "_pi." + sortByAttr2 + " AS _sortcol2";
					}
				}
				if (sortAttr2IsAnEntity) {
					froms += getJoinFromSortAttribute(sortByAttr2, "_entity2", "_pi.");
				}
				if (sortAttrValueList2 != null) {
					froms += " LEFT JOIN value AS _v2 ON _v2.code = ";
					if (sortAttr2IsAnEntity) {
						froms += "_entity2.code";
					} else {
						froms += "_pi." + sortByAttr2;
					}
					froms += " AND _v2.value_list = " + DBUtils.quote(sortAttrValueList2);
				}
			}

		} else {
			// noSort
			fields = new String[1];
			int index = 0;
			fields[index++] = "COUNT(*) AS _numberInTheBlock";
		}

		// Filters are appended after select and from so the WHERE clause follows the complete FROM
		// with all joins.
		builder.select(fields).from(froms);
		builder = addGeneralConditions(stateFilters, onlyInConflict, builder, "_pi.", horizon, filterText,
				onlyAssignedToId, onlyAssignedToStates);

		// Sorting by description skips grouping, because every row would otherwise form its own
		// block.
		if (sortOption == SORT_OPTION_ATTRIBUTE && !"description".equals(sortByAttr)) {
			builder.groupBy("_blockName");
		}
		if (sortOption == SORT_OPTION_ATTRIBUTE) {
			builder.orderby("_sortcol1", sortOrderDescending);
		}
		if (performSecondarySort) {
			builder.orderby("_sortcol2", sortOrderDescending2);
		}

		String sql = builder.toString();
		// The cursor is returned open; closing it is the caller's responsibility.
		return db.rawQuery(sql, null);

	}

	/**
	 * Insert or replace a preparedInventory into the DB
	 * 
	 * @param preparedInventory
	 * @return the PK of the preparedInventory (id)
	 */
	public static String insertOrReplacePreparedInventory(SQLiteDatabase db, PreparedInventory preparedInventory) {

		// A new inventory without an id gets one from IDGeneration, and that id is returned.
		if (preparedInventory.id == null) {
			preparedInventory.id = IDGeneration.getNextId();
		}

		// If status is completed or refused then we do not need to read it anymore
		if ("completed".equals(preparedInventory.status)
				|| "refused".equals(preparedInventory.status)) {
			// Completed or refused inventories are forced to read so that they do not show as
			// unread.
			preparedInventory.read = true;
		}
		/*
		 * Created by
		 */
		Actor createdBy = (Actor) preparedInventory.createdBy;
		// When the related actor object is present its code is resolved, or a new actor is
		// created, through ActorDAO and the resulting id wins over the stored createdById;
		// otherwise the stored id is kept.
		String savedCreatedById = preparedInventory.createdById;
		if (createdBy != null) {
			// The same find-or-create by code is applied to the supervisor and the assignee below.
			Actor foundCreatedBy = ActorDAO.findOrcreateActor(db, createdBy.code);			
			savedCreatedById = foundCreatedBy.id;
		}

		/*
		 * Supervisor
		 */
		Actor supervisor = (Actor) preparedInventory.supervisor;
		String savedSupervisorId = preparedInventory.supervisorId;
		if (supervisor != null) {
			Actor foundSupervisor = ActorDAO.findOrcreateActor(db, supervisor.code);
			savedSupervisorId = foundSupervisor.id;
		}

		/*
		 * Assigned to
		 */
		Actor assignedTo = (Actor) preparedInventory.assignedTo;
		String savedAssignedToId = preparedInventory.assignedToId;
		if (assignedTo != null) {
			Actor foundAssignedTo = ActorDAO.findOrcreateActor(db, assignedTo.code);
			savedAssignedToId = foundAssignedTo.id;
		}

		/*
		 * Centre de cout
		 */
		CostCenter costCenter = (CostCenter) preparedInventory.costCenter;
		// Cost center, site and warehouse objects, when present, are saved first and the returned
		// key is used as the foreign key.
		String savedCostCenterId = preparedInventory.costCenterId;
		if(costCenter != null){
			// Saving the related object before the inventory row means the stored id refers to a
			// row already written.
			savedCostCenterId = CostCenterDAO.insertOrReplaceCostCenter(db, costCenter);
		}

		/*
		 * Site
		 */
		ExternalEntity site = (ExternalEntity) preparedInventory.site;
		String savedExternalEntityId = preparedInventory.siteId;
		if(site != null){
			savedExternalEntityId = ExternalEntityDAO.insertOrReplaceExternalEntity(db, site);
		}

		// The movement type is not saved here; only its id is taken from the object when present,
		// otherwise the stored movementTypeId.
		Warehouse wh = (Warehouse) preparedInventory.warehouse;
		String savedWarehouseId = preparedInventory.warehouseId;
		if(wh != null){
			savedWarehouseId = WarehouseDAO.insertOrReplaceWarehouse(db, wh);
		}
		/*
		 * Insertion de la preparedInventory
		 * 
		 */
		String sql = "INSERT OR REPLACE INTO preparedInventory" 
				+ "(id," 
				+ "version," 
				+ "description," 
				+ "status,"
				+ "creationDate," 
				+ "startDate," 
				+ "completionDate," 
				+ "createdById,"
				+ "supervisorId," 
				+ "assignedToId," 
				+ "comment," 
				+ "siteId," 
				+ "costCenterId," 
				+ "read," 
				+ "code,"
				+ "xtraTxt01," 
				+ "xtraTxt02,"
				+ "xtraTxt03," 
				+ "xtraTxt04," 
				+ "xtraTxt05," 
				+ "xtraTxt06," 
				+ "xtraTxt07,"  
				+ "xtraTxt08," 
				+ "xtraTxt09," 
				+ "xtraTxt10," 
				+ "xtraDate01," 
				+ "xtraDate02," 
				+ "xtraDate03," 
				+ "xtraNum01," 
				+ "xtraNum02," 
				+ "xtraNum03," 
				+ "xtraBool01," 
				+ "xtraBool02," 
				+ "xtraBool03," 
				+ "to_delete,"    
				+ "execComment," 
				+ "expExecutionDate,"
				+ "nbQuantifiedLines,"
				+ "nbInventoriedItems,"
				+ "nbGapQtyLines,"
				+ "gapValorisation,"
				+ "nbInventoriedLocations,"
				+ "totalInventoryLines,"
				+ "statusDesc,"
				+ "readOnly,"
				+ "readDate,"
				+ "takeDate,"
				+ "refusedDate,"
				+ "pauseDate,"
				+ "autoPause,"
				+ "pauseReason,"
				+ "inventoryId,"
				+ "inventoryCtrl,"
				+ "movementTypeId,"
				+ "wareHouseId" 
				+ ") values (" + DBUtils.quote(preparedInventory.id) + "," + preparedInventory.version
				+ "," + DBUtils.quote(preparedInventory.description) + ","
				+ DBUtils.quote(preparedInventory.status) + "," + preparedInventory.creationDate + "," + preparedInventory.startDate
				+ "," + preparedInventory.completionDate + "," + DBUtils.quote(savedCreatedById) + ","
				+ DBUtils.quote(savedSupervisorId) + "," + DBUtils.quote(savedAssignedToId) + ","
				+ DBUtils.quote(preparedInventory.comment) + "," + DBUtils.quote(savedExternalEntityId) + ","
				+ DBUtils.quote(savedCostCenterId) + "," + DBUtils.bool(preparedInventory.read) + ","
				+ DBUtils.quote(preparedInventory.code) + "," + DBUtils.quote(preparedInventory.xtraTxt01) + ","
				+ DBUtils.quote(preparedInventory.xtraTxt02) + "," + DBUtils.quote(preparedInventory.xtraTxt03) + ","
				+ DBUtils.quote(preparedInventory.xtraTxt04) + "," + DBUtils.quote(preparedInventory.xtraTxt05) + ","
				+ DBUtils.quote(preparedInventory.xtraTxt06) + "," + DBUtils.quote(preparedInventory.xtraTxt07) + ","
				+ DBUtils.quote(preparedInventory.xtraTxt08) + "," + DBUtils.quote(preparedInventory.xtraTxt09) + ","
				+ DBUtils.quote(preparedInventory.xtraTxt10) + "," + preparedInventory.xtraDate01 + ","
				+ preparedInventory.xtraDate02 + "," + preparedInventory.xtraDate03 + "," 
				+ preparedInventory.xtraNum01 + "," + preparedInventory.xtraNum02 + ","
				+ preparedInventory.xtraNum03 + "," + DBUtils.bool(preparedInventory.xtraBool01) + "," 
				+ DBUtils.bool(preparedInventory.xtraBool02) + "," 
				+ DBUtils.bool(preparedInventory.xtraBool03) + "," 
				+ DBUtils.bool(preparedInventory.toDelete) + ","
				+ DBUtils.quote(preparedInventory.execComment) + "," + preparedInventory.expExecutionDate + ","
				+ preparedInventory.nbQuantifiedLines + "," + preparedInventory.nbInventoriedItems + ","
				+ preparedInventory.nbGapQtyLines + "," + preparedInventory.gapValorisation + ","
				+ preparedInventory.nbInventoriedLocations + ","
				+ preparedInventory.totalInventoryLines + "," + DBUtils.quote(preparedInventory.statusDesc) + "," 
				+ DBUtils.bool(preparedInventory.readOnly) + "," + preparedInventory.readDate + "," 
				+ preparedInventory.takeDate + "," + preparedInventory.refuseDate + "," + preparedInventory.pauseDate + ","
				+ DBUtils.bool(preparedInventory.autoPause) + ","
				+ DBUtils.quote(preparedInventory.pauseReason) + ","
				+ DBUtils.quote(preparedInventory.inventoryId) + ","
				+ DBUtils.bool(preparedInventory.inventoryCtrl) + ","
				+ DBUtils.quote(preparedInventory.movementType != null ? preparedInventory.movementType.id : preparedInventory.movementTypeId) + ","
				+ DBUtils.quote(savedWarehouseId) + ");";

		// INSERT OR REPLACE rewrites the whole row, so every column must be listed with its value
		// in the same order; a column left out would fall back to its default on replace.
		db.execSQL(sql);
		// Documents are written after the header, linked by the inventory id and entity type.
		List<Document> docs = preparedInventory.getDocuments();

		if (docs != null) {
			for (Document doc : docs) {
				DocumentDAO.insertOrReplaceDocument(db, doc, preparedInventory.id, 
						EntityType.PREPAREDINVENTORY);
			}
		}
		
		
		// Lines are then saved one by one with their own data.
		List<PreparedInventoryLine> prepInvLines = preparedInventory.getLines();
		if(prepInvLines != null){
			for(PreparedInventoryLine prepInvLine : prepInvLines){
				PreparedInventoryLineDAO.insertOrReplacePreparedInventoryLine(db, prepInvLine);
			}
		}

		// Cache reset and count refresh run only after the header, documents and lines are all
		// written.
		TouchApplication.getInstance().resetEntityDatas(EntityType.PREPAREDINVENTORY,null);
		TouchApplication.getInstance().askForRefreshEntityCounts(EntityType.PREPAREDINVENTORY);
		return preparedInventory.id;
	}

	/**
	 * Returns the warehouses referenced by the batch search results for the given prepared
	 * inventory, each at most once. A null id is rejected with an IllegalArgumentException.
	 */
	public static List<Warehouse> findMultiWarehouse(SQLiteDatabase db, String pivid) {
		if (pivid == null) {
			throw new IllegalArgumentException("Erreur technique, ce cas ne devrait pas arriver");
		}
		// The search parameters are narrowed to this prepared inventory before the batch search
		// runs.
		SearchResultDAO.SearchParameters searchParameters = new SearchResultDAO.SearchParameters(null);
		searchParameters.setPreparedInventoryId(pivid);
		List<SearchBatchResult> searchres = BatchDAO.findDetailBatchesForPreparedInventoryLine(db, searchParameters, null);
		// A HashSet drops repeated warehouse ids, so a warehouse used by many batches is fetched
		// once.
		Set<String> warehousesIds = new HashSet<String>();
		for (SearchBatchResult sbr : searchres) {
			warehousesIds.add(sbr.warehouseId);
		}
        // The final lookup is delegated to WarehouseDAO with the set of ids as its only filter.
        WarehouseDAO.WarehouseParameters parameters = new WarehouseDAO.WarehouseParameters();

        parameters.setWarehouseSetIds(warehousesIds);
		return WarehouseDAO.findWarehouses(db, parameters);
	}

	/**
	 * Re-saves only the inventory's documents, each linked by the inventory id and entity type;
	 * the inventory row, its lines and the cached data are left untouched.
	 */
	public static void saveOrUpdateDocumentList(SQLiteDatabase db, PreparedInventory preparedInventory, Context ctx) {
		List<Document> docs = preparedInventory.getDocuments();
		if (docs != null) {
			for (Document doc : docs) {
				DocumentDAO.insertOrReplaceDocument(db, doc, preparedInventory.id, 
						EntityType.PREPAREDINVENTORY);
			}
		}
	}

}
