/*
 * Names the kinds of entity a setting can apply to, each with the string form used in JSON.
 */
package com.zallevia.touch.dto;

public enum EntityType {

	TASK("task"), MATERIAL("material"), LOCATION_BOX("locationBox"), ITEM("item"), PATTERN(
			"pattern"), MATERIAL_FILTER("material_filter"), STOCKMOVEMENT(
			"stockMovement"), PREPAREDINVENTORY("preparedInventory"), PREPAREDINVENTORYLINE(
			"preparedInventoryLine");

	public final String value;

	EntityType(String value) {
		this.value = value;
	}

	public String getValue() {
		return this.value;
	}

	public static EntityType getEntityType(String value) {
		if (value == null) {
			return null;
		}
		// Checked before the loop so that the constant name "LOCATION_BOX", in any case, is
		// accepted as well as "locationBox"; other constants match only their value, e.g.
		// "STOCKMOVEMENT" gives STOCKMOVEMENT, and an unmatched string gives null.
		if (LOCATION_BOX.toString().equalsIgnoreCase(value)) {
			return LOCATION_BOX;
		}
		for (EntityType et : values()) {
			if (value.equalsIgnoreCase(et.getValue())) {
				return et;
			}
		}
		return null;
	}

}
