/*
 * Pairs a code with its description and maps both to and from org.json objects, after the CARLDTO
 * base fields, under keys with the same names as the fields.
 */
package com.zallevia.touch.dto;

import org.json.JSONException;
import org.json.JSONObject;

public class HourTypeDTO extends CARLDTO {

	public String code = null;
	public String description = null;

	@Override
	public JSONObject toJSONObject() throws JSONException {
		JSONObject obj = super.toJSONObject();
		obj.put("code", code);
		obj.put("description", description);
		return obj;
	}

	@Override
	public HourTypeDTO fromJSONObject(JSONObject obj) throws JSONException {
		super.fromJSONObject(obj);
		this.code = JSONUtils.getString(obj, "code");
		this.description = JSONUtils.getString(obj, "description");
		return this;
	}

}
