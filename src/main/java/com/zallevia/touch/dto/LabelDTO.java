package com.zallevia.touch.dto;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A label sent by the server: the name of a string resource and the text that replaces it.
 */
public class LabelDTO extends CARLDTO {

	public String name;
	public String value;

	@Override
	public JSONObject toJSONObject() throws JSONException {
		JSONObject jsonO = super.toJSONObject();
		jsonO.put("name", name);
		jsonO.put("value", value);
		return jsonO;
	}

	@Override
	public LabelDTO fromJSONObject(JSONObject jsonO) throws JSONException {
		super.fromJSONObject(jsonO);
		name = JSONUtils.getString(jsonO, "name");
		value = JSONUtils.getString(jsonO, "value");
		return this;
	}

}
