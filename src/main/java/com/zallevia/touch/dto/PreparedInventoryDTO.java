/*
 * Holds a prepared inventory record as public fields and converts it to and from org.json objects,
 * using one JSON key per field with the field's own name. toJSONObject starts from the object the
 * base class builds and adds every field to it. fromJSONObject lets the base class read its part
 * first, then reads each key back into this same instance and returns it. Nested records and lists
 * go through JSONUtils helpers that take an explicit target class, while plain values use the
 * typed getters. The STATE_ and LEVEL_ constants name six status strings and give each one a
 * number.
 */
package com.zallevia.touch.dto;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PreparedInventoryDTO extends CARLDTO {

	/**
	 * Statuses.
	 */
	public static final String STATE_UNASSIGNED = "unassigned";
	public static final String STATE_ASSIGNED = "assigned";
	public static final String STATE_STARTED = "started";
	public static final String STATE_PAUSED = "paused";
	public static final String STATE_COMPLETED = "completed";
	public static final String STATE_REFUSED = "refused";

	/**
	 * Related level.
	 */
	public static final int LEVEL_STATE_UNASSIGNED = 0;
	/**
	 * Each level pairs by name with the status above, numbered 0 to 5 in the same order. For
	 * example, STATE_PAUSED matches LEVEL_STATE_PAUSED, which is 3.
	 */
	public static final int LEVEL_STATE_ASSIGNED = 1;
	public static final int LEVEL_STATE_STARTED = 2;
	public static final int LEVEL_STATE_PAUSED = 3;
	public static final int LEVEL_STATE_COMPLETED = 4;
	public static final int LEVEL_STATE_REFUSED = 5;

	public CostCenterDTO costCenter;
	public ActorDTO createdBy;
	/**
	 * The wildcard lets these fields hold lists of DocumentDTO or PreparedInventoryLineDTO
	 * subclasses. It also means no element other than null can be added to a list through these
	 * fields.
	 */
	public List<? extends DocumentDTO> documents;
	public List<? extends PreparedInventoryLineDTO> preparedInventoryLines;
	public MovementTypeDTO movementType;
	public WarehouseDTO warehouse;
	public ExternalEntityDTO site;
	public ActorDTO supervisor;
	public String code;
	public String description;
	public String inventoryId;
	public Boolean readOnly;
	public Long creationDate;
	public ActorDTO assignedTo;
	public Long expExecutionDate;
	public Integer nbQuantifiedLines;
	public Integer nbInventoriedItems;
	public Integer nbGapQtyLines;
	public Double gapValorisation;
	public Integer nbInventoriedLocations;
	public Boolean inventoryCtrl;
	public String comment;
	public String execComment;
	public String statusDesc;
	public Integer totalInventoryLines;
	public Double totalStockCost;
	public Double qtyGapLinesPercent;
	public Double gapAmountPercent;
	/**
	 * The current status of this prepared inventory.
	 */
	public String status;
	/**
	 * Extra fields.
	 */
	public String xtraTxt01;
	/**
	 * Generic extra slots, grouped by type into ten texts, three numbers, three booleans and three
	 * dates. The dates use Long like the other date fields, and each slot is written and read
	 * under its own key name.
	 */
	public String xtraTxt02;
	public String xtraTxt03;
	public String xtraTxt04;
	public String xtraTxt05;
	public String xtraTxt06;
	public String xtraTxt07;
	public String xtraTxt08;
	public String xtraTxt09;
	public String xtraTxt10;
	public Double xtraNum01;
	public Double xtraNum02;
	public Double xtraNum03;
	public Boolean xtraBool01;
	public Boolean xtraBool02;
	public Boolean xtraBool03;
	public Long xtraDate01;
	public Long xtraDate02;
	public Long xtraDate03;

	@Override
	public JSONObject toJSONObject() throws JSONException {
		// The base class fills the object first, and every key below is added to it. With
		// org.json, putting a null value removes the key, so unset fields are left out of the
		// output. Putting a NaN or infinite Double makes put throw the declared JSONException.
		JSONObject json = super.toJSONObject();

		json.put("code", this.code);
		json.put("description", this.description);
		json.put("costCenter", JSONUtils.toJSONObject(this.costCenter));
		json.put("createdBy", JSONUtils.toJSONObject(this.createdBy));
		json.put("movementType", JSONUtils.toJSONObject(this.movementType));
		json.put("warehouse", JSONUtils.toJSONObject(this.warehouse));
		json.put("assignedTo", JSONUtils.toJSONObject(this.assignedTo));
		json.put("inventoryId", this.inventoryId);
		json.put("comment", this.comment);
		json.put("execComment", this.execComment);
		json.put("site", JSONUtils.toJSONObject(this.site));
		json.put("inventoryCtrl", this.inventoryCtrl);
		json.put("creationDate", this.creationDate);
		json.put("expExecutionDate", this.expExecutionDate);
		json.put("nbQuantifiedLines", this.nbQuantifiedLines);
		json.put("nbInventoriedItems", this.nbInventoriedItems);
		json.put("nbGapQtyLines", this.nbGapQtyLines);
		json.put("gapValorisation", this.gapValorisation);
		json.put("nbInventoriedLocations", this.nbInventoriedLocations);
		json.put("totalInventoryLines", this.totalInventoryLines);
		json.put("totalStockCost", this.totalStockCost);
		json.put("qtyGapLinesPercent", this.qtyGapLinesPercent);
		json.put("gapAmountPercent", this.gapAmountPercent);

		json.put("xtraTxt01", this.xtraTxt01);
		json.put("xtraTxt02", this.xtraTxt02);
		json.put("xtraTxt03", this.xtraTxt03);
		json.put("xtraTxt04", this.xtraTxt04);
		json.put("xtraTxt05", this.xtraTxt05);
		json.put("xtraTxt06", this.xtraTxt06);
		json.put("xtraTxt07", this.xtraTxt07);
		json.put("xtraTxt08", this.xtraTxt08);
		json.put("xtraTxt09", this.xtraTxt09);
		json.put("xtraTxt10", this.xtraTxt10);

		/**
		 * Extra numerics.
		 */
		json.put("xtraNum01", this.xtraNum01);
		json.put("xtraNum02", this.xtraNum02);
		json.put("xtraNum03", this.xtraNum03);

		/**
		 * Extra dates.
		 */
		json.put("xtraDate01", this.xtraDate01);
		json.put("xtraDate02", this.xtraDate02);
		json.put("xtraDate03", this.xtraDate03);

		/**
		 * Extra booleans.
		 */
		json.put("xtraBool01", this.xtraBool01);
		json.put("xtraBool02", this.xtraBool02);
		json.put("xtraBool03", this.xtraBool03);

		// Lists are written as JSON arrays through JSONUtils, so each element is converted by its
		// own DTO logic rather than by this class.
		json.put("preparedInventoryLines", JSONUtils.toJSONArray(this.preparedInventoryLines));
		json.put("documents", JSONUtils.toJSONArray(this.documents));

		json.put("supervisor", JSONUtils.toJSONObject(this.supervisor));

		// The status is written as the raw string. Its LEVEL_ number is not added to the JSON
		// here.
		json.put("status", this.status);
		json.put("statusDesc", this.statusDesc);
		json.put("readOnly", this.readOnly);

		return json;
	}

	@Override
	public PreparedInventoryDTO fromJSONObject(JSONObject json) throws JSONException {
		// The base class must read its own keys before the fields below are assigned. Returning
		// this at the end lets the call be chained onto a new instance.
		super.fromJSONObject(json);

		this.code = JSONUtils.getString(json, "code");
		this.description = JSONUtils.getString(json, "description");

		// Each nested object is rebuilt as the class passed in here, so a subclass that was
		// written out comes back as the base type named in the call.
		this.costCenter = JSONUtils.getObject(json, "costCenter", CostCenterDTO.class);
		this.createdBy = JSONUtils.getObject(json, "createdBy", ActorDTO.class);
		this.movementType = JSONUtils.getObject(json, "movementType", MovementTypeDTO.class);
		this.warehouse = JSONUtils.getObject(json, "warehouse", WarehouseDTO.class);
		this.assignedTo = JSONUtils.getObject(json, "assignedTo", ActorDTO.class);
		this.inventoryId = JSONUtils.getString(json, "inventoryId");
		this.comment = JSONUtils.getString(json, "comment");
		this.execComment = JSONUtils.getString(json, "execComment");
		this.site = JSONUtils.getObject(json, "site", ExternalEntityDTO.class);
		this.inventoryCtrl = JSONUtils.getBoolean(json, "inventoryCtrl");

		this.creationDate = JSONUtils.getLong(json, "creationDate");
		this.expExecutionDate = JSONUtils.getLong(json, "expExecutionDate");
		this.nbQuantifiedLines = JSONUtils.getInteger(json, "nbQuantifiedLines");
		this.nbInventoriedItems = JSONUtils.getInteger(json, "nbInventoriedItems");
		this.nbGapQtyLines = JSONUtils.getInteger(json, "nbGapQtyLines");
		this.gapValorisation = JSONUtils.getDouble(json, "gapValorisation");
		this.nbInventoriedLocations = JSONUtils.getInteger(json, "nbInventoriedLocations");
		this.totalInventoryLines = JSONUtils.getInteger(json, "totalInventoryLines");
		this.totalStockCost = JSONUtils.getDouble(json, "totalStockCost");
		this.qtyGapLinesPercent = JSONUtils.getDouble(json, "qtyGapLinesPercent");
		this.gapAmountPercent = JSONUtils.getDouble(json, "gapAmountPercent");

		/**
		 * Extra texts.
		 */
		this.xtraTxt01 = JSONUtils.getString(json, "xtraTxt01");
		this.xtraTxt02 = JSONUtils.getString(json, "xtraTxt02");
		this.xtraTxt03 = JSONUtils.getString(json, "xtraTxt03");
		this.xtraTxt04 = JSONUtils.getString(json, "xtraTxt04");
		this.xtraTxt05 = JSONUtils.getString(json, "xtraTxt05");
		this.xtraTxt06 = JSONUtils.getString(json, "xtraTxt06");
		this.xtraTxt07 = JSONUtils.getString(json, "xtraTxt07");
		this.xtraTxt08 = JSONUtils.getString(json, "xtraTxt08");
		this.xtraTxt09 = JSONUtils.getString(json, "xtraTxt09");
		this.xtraTxt10 = JSONUtils.getString(json, "xtraTxt10");

		/**
		 * Extra numerics.
		 */
		this.xtraNum01 = JSONUtils.getDouble(json, "xtraNum01");
		this.xtraNum02 = JSONUtils.getDouble(json, "xtraNum02");
		this.xtraNum03 = JSONUtils.getDouble(json, "xtraNum03");

		/**
		 * Extra dates.
		 */
		this.xtraDate01 = JSONUtils.getLong(json, "xtraDate01");
		this.xtraDate02 = JSONUtils.getLong(json, "xtraDate02");
		this.xtraDate03 = JSONUtils.getLong(json, "xtraDate03");

		/**
		 * Extra booleans.
		 */
		this.xtraBool01 = JSONUtils.getBoolean(json, "xtraBool01");
		this.xtraBool02 = JSONUtils.getBoolean(json, "xtraBool02");
		this.xtraBool03 = JSONUtils.getBoolean(json, "xtraBool03");

		// Both lists are read back with the base element class, which the wildcard field types
		// accept.
		this.preparedInventoryLines = JSONUtils.getArray(json, "preparedInventoryLines",
				PreparedInventoryLineDTO.class);
		this.documents = JSONUtils.getArray(json, "documents", DocumentDTO.class);

		this.supervisor = JSONUtils.getObject(json, "supervisor", ActorDTO.class);

		// The status is stored exactly as found in the JSON. It is not checked against the STATE_
		// constants.
		this.status = JSONUtils.getString(json, "status");
		this.statusDesc = JSONUtils.getString(json, "statusDesc");
		this.readOnly = JSONUtils.getBoolean(json, "readOnly");

		// The same instance is returned, with every field overwritten from the JSON, including any
		// values set before the call.
		return this;
	}

}
