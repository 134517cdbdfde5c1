/*
 * Holds eight boxed Boolean flags, one per named entry, and writes and reads each under a key
 * equal to its field name, after CARLDTO's own part.
 */
package com.zallevia.touch.dto;

import org.json.JSONException;
import org.json.JSONObject;

public class MenuDTO extends CARLDTO {
	/**
	 * Boxed, so a flag can be null as well as true or false; org.json's put removes a key whose
	 * value is null, so unset flags are left out of the written JSON.
	 */
	public Boolean entry;
	public Boolean inventory;
	public Boolean issue;
	public Boolean locationBox;
	public Boolean locationChange;
	public Boolean material;
	public Boolean task;
	public Boolean preparedInventory;

	public MenuDTO() {
		super();
	}

	@Override
	public JSONObject toJSONObject() throws JSONException {
		JSONObject jSONObject = super.toJSONObject();
		jSONObject.put("entry", entry);
		jSONObject.put("inventory", inventory);
		jSONObject.put("issue", issue);
		jSONObject.put("locationBox", locationBox);
		jSONObject.put("locationChange", locationChange);
		jSONObject.put("material", material);
		jSONObject.put("task", task);
		jSONObject.put("preparedInventory", preparedInventory);
		return jSONObject;
	}

	@Override
	public MenuDTO fromJSONObject(JSONObject jSONObject) throws JSONException {
		// Reads back the same eight keys written by toJSONObject; adding a flag means adding it to
		// both methods.
		super.fromJSONObject(jSONObject);
		entry = JSONUtils.getBoolean(jSONObject, "entry");
		inventory = JSONUtils.getBoolean(jSONObject, "inventory");
		issue = JSONUtils.getBoolean(jSONObject, "issue");
		locationBox = JSONUtils.getBoolean(jSONObject, "locationBox");
		locationChange = JSONUtils.getBoolean(jSONObject, "locationChange");
		material = JSONUtils.getBoolean(jSONObject, "material");
		task = JSONUtils.getBoolean(jSONObject, "task");
		preparedInventory = JSONUtils.getBoolean(jSONObject, "preparedInventory");
		return this;
	}

}
