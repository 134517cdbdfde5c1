/*
 * Records a consumption on a task, with item, warehouse, location and material references plus
 * batch, comment and quantities, exchanged as JSON. toJSONObject writes the CARLDTO keys and then
 * these, turning each nested DTO into its own JSON object through JSONUtils. fromJSONObject
 * rebuilds those nested objects by passing the expected class to JSONUtils.getObject, so each key
 * must map to the same DTO type in both directions.
 */
package com.zallevia.touch.dto;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsumptionDTO extends CARLDTO {
	
	public String taskId;
	/**
	 * Serialized under "item" as a nested object; warehouse, location and material follow the same
	 * pattern.
	 */
	public ItemDTO item;
	public WarehouseDTO warehouse;
	public LocationDTO location;
	public MaterialDTO material;
	public String batchNum;
	public String comment;
	public Double quantity;
	public Double reserveQuantity;
	
	public JSONObject toJSONObject() throws JSONException {
		JSONObject jsonO = super.toJSONObject();
		
		jsonO.put("taskId", taskId);
		jsonO.put("item", JSONUtils.toJSONObject(item));
		jsonO.put("warehouse", JSONUtils.toJSONObject(warehouse));
		jsonO.put("location", JSONUtils.toJSONObject(location));
		jsonO.put("material", JSONUtils.toJSONObject(material));
		jsonO.put("batchNum", batchNum);
		jsonO.put("comment", comment);
		jsonO.put("quantity", quantity);
		jsonO.put("reserveQuantity", reserveQuantity);
		
		return jsonO;
	}

	public ConsumptionDTO fromJSONObject(JSONObject jsonO) throws JSONException {
		super.fromJSONObject(jsonO);
		
		this.taskId = JSONUtils.getString(jsonO, "taskId");
		this.item = JSONUtils.getObject(jsonO, "item", ItemDTO.class);
		this.warehouse = JSONUtils.getObject(jsonO, "warehouse", WarehouseDTO.class);
		this.location = JSONUtils.getObject(jsonO, "location", LocationDTO.class);
		this.material = JSONUtils.getObject(jsonO, "material", MaterialDTO.class);
		this.batchNum = JSONUtils.getString(jsonO, "batchNum");
		this.comment = JSONUtils.getString(jsonO, "comment");
		this.quantity = JSONUtils.getDouble(jsonO, "quantity");
		this.reserveQuantity = JSONUtils.getDouble(jsonO, "reserveQuantity");
		
		return this;
	}
	
}
