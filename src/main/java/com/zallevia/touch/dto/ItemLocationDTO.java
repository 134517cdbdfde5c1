/*
 * Ties an item to a storage location, with a description and a last inventory value, and converts
 * the record to and from org.json objects after the CARLDTO base fields.
 */
package com.zallevia.touch.dto;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemLocationDTO extends CARLDTO {

	public String description;
	public ItemDTO item;
	public Long lastInventory;
	public LocationDTO location;

	@Override
	public JSONObject toJSONObject() throws JSONException {
		JSONObject obj = super.toJSONObject();
		obj.put("description", description);
		// The item and the location are nested as sub-objects through JSONUtils and read back as
		// ItemDTO and LocationDTO.
		obj.put("item", JSONUtils.toJSONObject(item));
		obj.put("lastInventory", lastInventory);
		obj.put("location", JSONUtils.toJSONObject(location));
		return obj;
	}

	@Override
	public ItemLocationDTO fromJSONObject(JSONObject obj) throws JSONException {
		super.fromJSONObject(obj);
		this.description = JSONUtils.getString(obj, "description");
		this.item = JSONUtils.getObject(obj, "item", ItemDTO.class);
		this.lastInventory = JSONUtils.getLong(obj, "lastInventory");
		this.location = JSONUtils.getObject(obj, "location", LocationDTO.class);
		return this;
	}

}
