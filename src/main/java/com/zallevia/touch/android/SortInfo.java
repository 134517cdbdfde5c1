/*
 * Builds the ordered arrays of sort options offered on the task, material, location box, stock
 * movement and prepared inventory lists. Each factory reads one optional user-configured primary
 * sort (attribute, description, descending flag) from Prefs and places it after a fixed set of
 * built-in entries whose labels come from Prefs.label. The primary entry is added only when its
 * stored attribute is non-empty. Proximity entries carry a shared marker attribute instead of a
 * field name, and a distance table is kept beside them.
 */
package com.zallevia.touch.android;

import android.content.Context;
import android.text.TextUtils;

import com.zallevia.touch.dto.LocationBoxDTOField;
import com.zallevia.touch.dto.MaterialDTOField;
import com.zallevia.touch.dto.PreparedInventoryDTOField;
import com.zallevia.touch.dto.StockMovementDTOField;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SortInfo {

	/** The sorting technical key. */
	public String key;

	/** The sorted attribute. */
	public String attribute;

	/** If the order is descending. */
	public boolean orderDesc;

	/** Translated cue. */
	public String label;

	/** Distance steps used by the proximity sort. */
	public static Map<Integer, Double> STEPS_DISTANCE = new TreeMap<>();
	/**
	 * Used as the attribute of every proximity entry built here, in place of a field name, so
	 * these entries can be told apart from field-based sorts.
	 */
	public static final String PROXIMITY_SORT_ATTRIBUTE = "_proximity_";
	static {
		// TreeMap keeps the keys in ascending order (10 to 90 by tens, then 100 to 500 by
		// fifties), whatever order they are put in; the map is public and mutable.
		STEPS_DISTANCE.put(10, 0.0080946);
		STEPS_DISTANCE.put(20, 0.03236401);
		STEPS_DISTANCE.put(30, 0.07279204);
		STEPS_DISTANCE.put(40, 0.12938409);
		STEPS_DISTANCE.put(50, 0.20223009);
		STEPS_DISTANCE.put(60, 0.29116816);
		STEPS_DISTANCE.put(70, 0.39627025);
		STEPS_DISTANCE.put(80, 0.51624225);
		STEPS_DISTANCE.put(90, 0.65512836);
		STEPS_DISTANCE.put(100, 0.80910025);
		STEPS_DISTANCE.put(150, 1.8198901);
		STEPS_DISTANCE.put(200, 3.236401);
		STEPS_DISTANCE.put(250, 5.053504);
		STEPS_DISTANCE.put(300, 7.279204);
		STEPS_DISTANCE.put(350, 9.909904);
		STEPS_DISTANCE.put(400, 12.938409);
		STEPS_DISTANCE.put(450, 16.378209);
		STEPS_DISTANCE.put(500, 20.223009);
	}

	/**
	 * Construct a sort item.
	 * 
	 * @param key
	 * @param attribute
	 * @param orderDesc
	 * @param label
	 */
	public SortInfo(final String key, final String attribute, final boolean orderDesc, final String label) {
		super();
		this.key = key;
		this.attribute = attribute;
		this.orderDesc = orderDesc;
		this.label = label;
	}

	/**
	 * Returns 3 or 4 entries: priority and date (both descending), proximity (ascending), then the
	 * optional primary sort. For example, a null or "" attribute makes TextUtils.isEmpty true, so
	 * nb stays 3 and no primary slot exists.
	 */
	public static SortInfo[] fromPrefsTask(final Context ctx) {
		final String primarySortAttribute = Prefs.taskPrimarySortAttribute();
		final String primarySortDescription = Prefs.taskPrimarySortDescription();
		final boolean primarySortOrderDesc = Prefs.taskPrimarySortOrderDesc();

		// nb must equal the number of fixed slots filled below; a mismatch would leave a null slot
		// or throw ArrayIndexOutOfBoundsException.
		int nb = 3;
		if (!TextUtils.isEmpty(primarySortAttribute)) {
			nb++;
		}

		final SortInfo sorts[] = new SortInfo[nb];

		// Priority
		sorts[0] = new SortInfo("priority", "workPriority", true, Prefs.label(R.string.sort_by_priority));

		// Date
		sorts[1] = new SortInfo("date", "taskBegin", true, Prefs.label(R.string.sort_by_date));

		// Proximity
		sorts[2] = new SortInfo("proximity", PROXIMITY_SORT_ATTRIBUTE, false, Prefs.label(R.string.sort_by_proximity));

		// Primary sort (optional)
		if (nb > 3) {
			// The stored description is used as the label as is, not looked up as a string
			// resource, and the primary entry is always last.
			sorts[3] = new SortInfo("primary", primarySortAttribute, primarySortOrderDesc, primarySortDescription);
		}

		return sorts;
	}

	/**
	 * Four fixed entries, all ascending, whose attributes are MaterialDTOField constant names, so
	 * the result holds 4 or 5 entries with the primary one at index 4.
	 */
	public static SortInfo[] fromPrefsMaterial(final Context ctx) {
		final String primarySortAttribute = Prefs.matPrimarySortAttribute();
		final String primarySortDescription = Prefs.matPrimarySortDescription();
		final boolean primarySortOrderDesc = Prefs.matPrimarySortOrderDesc();

		int nb = 4;
		if (!TextUtils.isEmpty(primarySortAttribute)) {
			nb++;
		}

		final SortInfo sorts[] = new SortInfo[nb];

		// Equipment type
		sorts[0] = new SortInfo("eqptType", MaterialDTOField.eqptType.toString(), false,
				Prefs.label(R.string.sort_by_eqpt_type));

		// Location
		sorts[1] = new SortInfo("locationBox", MaterialDTOField.locationBoxLink.toString(), false,
				Prefs.label(R.string.sort_by_location));

		// Proximity
		sorts[2] = new SortInfo("proximity", PROXIMITY_SORT_ATTRIBUTE, false,
				Prefs.label(R.string.sort_by_proximity));

		// Item
		sorts[3] = new SortInfo("item", MaterialDTOField.item.toString(), false, Prefs.label(R.string.sort_by_model));

		// Primary sort (optional)
		if (nb > 4) {
			// Only reached when nb was raised to 5 by a non-empty primary attribute.
			sorts[4] = new SortInfo("primary", primarySortAttribute, primarySortOrderDesc, primarySortDescription);
		}

		return sorts;
	}

	/**
	 * Same pattern as the task factory, but proximity comes first here, followed by equipment type
	 * and site from LocationBoxDTOField; the result holds 3 or 4 entries.
	 */
	public static SortInfo[] fromPrefsLocationBox(final Context ctx) {
		final String primarySortAttribute = Prefs.locationBoxPrimarySortAttribute();
		final String primarySortDescription = Prefs.locationBoxPrimarySortDescription();
		final boolean primarySortOrderDesc = Prefs.locationBoxPrimarySortOrderDesc();

		int nb = 3;
		if (!TextUtils.isEmpty(primarySortAttribute)) {
			nb++;
		}

		final SortInfo sorts[] = new SortInfo[nb];

		// Proximity
		sorts[0] = new SortInfo("proximity", PROXIMITY_SORT_ATTRIBUTE, false,
				Prefs.label(R.string.sort_by_proximity));

		// Equipment type
		sorts[1] = new SortInfo("eqptType", LocationBoxDTOField.eqptType.toString(), false,
				Prefs.label(R.string.sort_by_eqpt_type));

		// Site
		sorts[2] = new SortInfo("site", LocationBoxDTOField.site.toString(), false, Prefs.label(R.string.sort_by_site));

		// Primary sort (optional)
		if (nb > 3) {
			sorts[3] = new SortInfo("primary", primarySortAttribute, primarySortOrderDesc, primarySortDescription);
		}

		return sorts;

	}

	/**
	 * The date entry uses a literal attribute name and is descending, while movement type and item
	 * come from StockMovementDTOField; the result holds 3 or 4 entries.
	 */
	public static SortInfo[] fromPrefsStockMovement(final Context ctx) {
		final String primarySortAttribute = Prefs.stockMovementPrimarySortAttribute();
		final String primarySortDescription = Prefs.stockMovementPrimarySortDescription();
		final boolean primarySortOrderDesc = Prefs.stockMovementPrimarySortOrderDesc();

		int nb = 3;
		if (!TextUtils.isEmpty(primarySortAttribute)) {
			nb++;
		}

		final SortInfo sorts[] = new SortInfo[nb];

		// Feature date
		sorts[0] = new SortInfo("date", "movementDate", true, Prefs.label(R.string.sort_by_mvt_date));

		// Movement Type
		sorts[1] = new SortInfo("movementType", StockMovementDTOField.movementType.toString(), false,
				Prefs.label(R.string.sort_by_mvt_type));

		// Item
		sorts[2] = new SortInfo("item", StockMovementDTOField.item.toString(), false, Prefs.label(R.string.sort_by_item));

		// Primary sort (optional)
		if (nb > 3) {
			sorts[3] = new SortInfo("primary", primarySortAttribute, primarySortOrderDesc, primarySortDescription);
		}

		return sorts;

	}

	/**
	 * Builds a list instead of a pre-sized array, so no entry count has to be kept in step; the
	 * result holds 2 entries, or 3 when a primary attribute is set.
	 */
	public static SortInfo[] fromPrefsPreparedInventory(final Context ctx) {
		final String primarySortAttribute = Prefs.preparedInventoryPrimarySortAttribute();
		final String primarySortDescription = Prefs.preparedInventoryPrimarySortDescription();
		final boolean primarySortOrderDesc = Prefs.preparedInventoryPrimarySortOrderDesc();

		final List<SortInfo> sorts = new ArrayList<>();

		// Expected date
		sorts.add(new SortInfo("date", "expExecutionDate", true,
				Prefs.label(R.string.sort_by_ip_execution_date)));

		// Warehouse
		sorts.add(new SortInfo("warehouse", PreparedInventoryDTOField.warehouse.toString(), false,
				Prefs.label(R.string.sort_by_ip_warehouse)));

		// Primary sort (optional)
		if (!TextUtils.isEmpty(primarySortAttribute)) {
			sorts.add(new SortInfo("primary", primarySortAttribute, primarySortOrderDesc, primarySortDescription));
		}

		// Passing a zero-length array lets toArray allocate an array of exactly the list's size.
		return sorts.toArray(new SortInfo[0]);
	}
}
