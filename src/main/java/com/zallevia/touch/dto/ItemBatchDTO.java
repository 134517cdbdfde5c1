/*
 * Describes a stock batch by warehouse, location, quantity and unit, and converts it to and from
 * org.json objects after the CARLDTO base fields.
 */
package com.zallevia.touch.dto;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemBatchDTO extends CARLDTO {

	public String warehouseId = null;
	public String locationId = null;
	public Double quantity = null;
	public String unit = null;
	
	@Override
	public JSONObject toJSONObject() throws JSONException {
		JSONObject obj =  super.toJSONObject();
		// The field is warehouseId but the key is "warehouse". fromJSONObject reads that same key,
		// so both sides must change together.
		obj.put("warehouse", this.warehouseId);
		obj.put("locationId", this.locationId);
		obj.put("quantity", this.quantity);
		obj.put("unit", this.unit);
		return obj;
	}

	@Override
	public ItemBatchDTO fromJSONObject(JSONObject obj) throws JSONException {
		super.fromJSONObject(obj);
		this.warehouseId = JSONUtils.getString(obj, "warehouse");
		this.locationId = JSONUtils.getString(obj, "locationId");
		this.quantity = JSONUtils.getDouble(obj, "quantity");
		this.unit = JSONUtils.getString(obj, "unit");
		return this;
	}
	
}
