/*
 * Holds one stock movement as public, nullable wrapper fields and converts it to and from an
 * org.json JSONObject, with each field under a key spelled exactly like the field. toJSONObject
 * and fromJSONObject both let the CARLDTO base handle its inherited data first, then walk this
 * class's fields in the same order. Nested references such as the actor, item, location or an
 * origin movement are handed to JSONUtils, which converts them through their own DTO classes,
 * while plain strings, numbers and flags are read and written directly.
 */
package com.zallevia.touch.dto;

import org.json.JSONException;
import org.json.JSONObject;

public class StockMovementDTO extends CARLDTO {

	public ActorDTO actor;

	public BatchDTO batch;

	public String batchNum;

	public EquipmentDTO box;

	public String comments;

	public CostCenterDTO costCenter;

	public CostCenterDTO costCenter2;

	public ActorDTO createdBy;

	public String description;

	public Boolean dontCheckMovementDate;

	public String entryID;

	public Double externCost;

	public Boolean fromBatch;

	public String inventoryID;

	public ItemDTO item;

	public LocationDTO location;

	public MaterialDTO material;

	public MaterialDTO materialMoved;

	public Long movementDate;

	public Double movementQuantity;

	public MovementTypeDTO movementType;

	/**
	 * Another movement of this same class, so a movement can carry a chain of origins;
	 * fromJSONObject asks JSONUtils for a StockMovementDTO here, so the depth rebuilt follows
	 * whatever nesting the JSON holds.
	 */
	public StockMovementDTO origin;

	public Long peremption;

	public Double stockCost;

	public TaskDTO task;

	public Boolean transfert;

	public String unit;

	public Long valorisationDate;

	public WarehouseDTO warehouse;

	public Boolean deleteItemLocation;

	public Double permanentInventoryQuantity;

	public LocationDTO locationOrigin;

	@Override
	public JSONObject toJSONObject() throws JSONException {
		// The base class creates the object and writes the inherited keys; the puts below add to
		// it, and since org.json put replaces an existing key, reusing an inherited key name here
		// would overwrite the inherited value.
		JSONObject json = super.toJSONObject();
		json.put("actor", JSONUtils.toJSONObject(actor));
		json.put("batch", JSONUtils.toJSONObject(batch));
		json.put("batchNum", batchNum);
		json.put("box", JSONUtils.toJSONObject(box));
		json.put("comments", comments);
		json.put("costCenter", JSONUtils.toJSONObject(costCenter));
		json.put("costCenter2", JSONUtils.toJSONObject(costCenter2));
		json.put("createdBy", JSONUtils.toJSONObject(createdBy));
		json.put("description", description);
		// Boolean, Double and Long fields bind to the put(String, Object) overload, because Java
		// prefers an exact reference match over unboxing, so a null value is never unboxed;
		// org.json treats a null value as removal, leaving that key absent from the output.
		json.put("dontCheckMovementDate", dontCheckMovementDate);
		json.put("entryID", entryID);
		json.put("externCost", externCost);
		json.put("fromBatch", fromBatch);
		json.put("inventoryID", inventoryID);
		json.put("item", JSONUtils.toJSONObject(item));
		json.put("location", JSONUtils.toJSONObject(location));
		json.put("material", JSONUtils.toJSONObject(material));
		json.put("materialMoved", JSONUtils.toJSONObject(materialMoved));
		json.put("movementDate", movementDate);
		json.put("movementQuantity", movementQuantity);
		json.put("movementType", JSONUtils.toJSONObject(movementType));
		json.put("origin", JSONUtils.toJSONObject(origin));
		json.put("peremption", peremption);
		json.put("stockCost", stockCost);
		json.put("task", JSONUtils.toJSONObject(task));
		json.put("transfert", transfert);
		json.put("unit", unit);
		json.put("valorisationDate", valorisationDate);
		json.put("warehouse", JSONUtils.toJSONObject(warehouse));
		json.put("deleteItemLocation", this.deleteItemLocation);
		json.put("permanentInventoryQuantity", this.permanentInventoryQuantity);
		json.put("locationOrigin", JSONUtils.toJSONObject(locationOrigin));
		return json;
	}

	@Override
	public StockMovementDTO fromJSONObject(JSONObject json) throws JSONException {
		// Inherited fields are read before these, mirroring the write order, and the values are
		// stored into this instance rather than into a new object.
		super.fromJSONObject(json);
		actor = JSONUtils.getObject(json, "actor", ActorDTO.class);
		batch = JSONUtils.getObject(json, "batch", BatchDTO.class);
		batchNum = JSONUtils.getString(json, "batchNum");
		box = JSONUtils.getObject(json, "box", EquipmentDTO.class);
		comments = JSONUtils.getString(json, "comments");
		costCenter = JSONUtils.getObject(json, "costCenter", CostCenterDTO.class);
		costCenter2 = JSONUtils.getObject(json, "costCenter2", CostCenterDTO.class);
		createdBy = JSONUtils.getObject(json, "createdBy", ActorDTO.class);
		description = JSONUtils.getString(json, "description");
		dontCheckMovementDate = JSONUtils.getBoolean(json, "dontCheckMovementDate");
		entryID = JSONUtils.getString(json, "entryID");
		externCost = JSONUtils.getDouble(json, "externCost");
		fromBatch = JSONUtils.getBoolean(json, "fromBatch");
		inventoryID = JSONUtils.getString(json, "inventoryID");

		item = JSONUtils.getObject(json, "item", ItemDTO.class);
		location = JSONUtils.getObject(json, "location", LocationDTO.class);
		material = JSONUtils.getObject(json, "material", MaterialDTO.class);
		materialMoved = JSONUtils.getObject(json, "materialMoved", MaterialDTO.class);
		movementDate = JSONUtils.getLong(json, "movementDate");
		movementQuantity = JSONUtils.getDouble(json, "movementQuantity");
		movementType = JSONUtils.getObject(json, "movementType",MovementTypeDTO.class);
		origin = JSONUtils.getObject(json, "origin", StockMovementDTO.class);
		peremption = JSONUtils.getLong(json, "peremption");
		stockCost = JSONUtils.getDouble(json, "stockCost");
		task = JSONUtils.getObject(json, "task", TaskDTO.class);
		transfert = JSONUtils.getBoolean(json, "transfert");
		unit = JSONUtils.getString(json, "unit");
		valorisationDate = JSONUtils.getLong(json, "valorisationDate");
		warehouse = JSONUtils.getObject(json, "warehouse", WarehouseDTO.class);
		this.deleteItemLocation = JSONUtils.getBoolean(json, "deleteItemLocation");
		this.permanentInventoryQuantity = JSONUtils.getDouble(json, "permanentInventoryQuantity");
		this.locationOrigin = JSONUtils.getObject(json, "locationOrigin", LocationDTO.class);
		// Returning this lets a caller build and fill a movement in one expression, such as new
		// StockMovementDTO().fromJSONObject(json).
		return this;
	}
}
