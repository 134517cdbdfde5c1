/*
 * Holds one prepared-inventory line and converts it to and from org.json. toJSONObject starts from
 * the superclass's object and adds each field under its own name, turning nested DTOs into objects
 * through JSONUtils, and fromJSONObject reads the same keys back, so the two methods must keep
 * matching key names.
 */
package com.zallevia.touch.dto;

import org.json.JSONException;
import org.json.JSONObject;

public class PreparedInventoryLineDTO extends CARLDTO {

	public ActorDTO			actor;
	public String			batchNum;
	public String			comment;
	public ItemDTO			item;
	public LocationDTO		location;
	public MaterialDTO		materialMoved;
	public Long				movementDate;				// utiliser une indictation de datatype ?
	public Double			movementQuantity;
	public String			unit;
	public Long				peremption;					// utiliser une indictation de datatype ?
	public WarehouseDTO		warehouse;

	/**
	 * Nested StockMovementDTO, written and read under the "inventory" key.
	 */
	public StockMovementDTO	inventory;

	/* (non-Javadoc)
	 * @see com.zallevia.touch.dto.CARLDTO#toJSONObject()
	 */
	@Override
	public JSONObject toJSONObject() throws JSONException {
		// The superclass fills its keys first, so a key added here with the same name would
		// replace the inherited value.
		JSONObject jsonObject = super.toJSONObject();

		jsonObject.put("actor", JSONUtils.toJSONObject(actor));
		jsonObject.put("batchNum", batchNum);
		jsonObject.put("comment", comment);
		jsonObject.put("item", JSONUtils.toJSONObject(item));
		jsonObject.put("location", JSONUtils.toJSONObject(location));
		jsonObject.put("materialMoved", JSONUtils.toJSONObject(materialMoved));
		// org.json's put removes the key when the value is null, so an unset date or quantity
		// leaves no key in the output.
		jsonObject.put("movementDate", movementDate);
		jsonObject.put("movementQuantity", movementQuantity);
		jsonObject.put("unit", unit);
		jsonObject.put("peremption", peremption);
		jsonObject.put("warehouse", JSONUtils.toJSONObject(warehouse));

		jsonObject.put("inventory", JSONUtils.toJSONObject(inventory));

		return jsonObject;
	}

	/* (non-Javadoc)
	 * @see com.zallevia.touch.dto.CARLDTO#fromJSONObject(org.json.JSONObject)
	 */
	@Override
	public PreparedInventoryLineDTO fromJSONObject(JSONObject jsonObject) throws JSONException {
		// Base fields are restored first; the method returns this so the call can be chained after
		// construction.
		super.fromJSONObject(jsonObject);

		actor = JSONUtils.getObject(jsonObject, "actor", ActorDTO.class);
		batchNum = JSONUtils.getString(jsonObject, "batchNum");
		comment = JSONUtils.getString(jsonObject, "comment");
		item = JSONUtils.getObject(jsonObject, "item", ItemDTO.class);
		location = JSONUtils.getObject(jsonObject, "location", LocationDTO.class);
		materialMoved = JSONUtils.getObject(jsonObject, "materialMoved", MaterialDTO.class);
		movementDate = JSONUtils.getLong(jsonObject, "movementDate");
		movementQuantity = JSONUtils.getDouble(jsonObject, "movementQuantity");
		unit = JSONUtils.getString(jsonObject, "unit");
		peremption = JSONUtils.getLong(jsonObject, "peremption");
		warehouse = JSONUtils.getObject(jsonObject, "warehouse", WarehouseDTO.class);

		// The key read here must match the one written in toJSONObject.
		inventory = JSONUtils.getObject(jsonObject, "inventory", StockMovementDTO.class);

		return this;
	}

}
