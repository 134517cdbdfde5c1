/*
 * Pairs an hour type with a Boolean default flag and converts both to and from a JSONObject after
 * the base class's own keys, nesting the hour type through JSONUtils.
 */
package com.zallevia.touch.dto;

import org.json.JSONException;
import org.json.JSONObject;

public class TechHourTypeDTO extends CARLDTO {

	public HourTypeDTO hourType;
	/**
	 * Boxed, so the flag may be null, in which case put omits the key.
	 */
	public Boolean defaultHourType;

	public TechHourTypeDTO() {
		super();
	}

	public JSONObject toJSONObject() throws JSONException {
		JSONObject result = super.toJSONObject();
		result.put("hourType", JSONUtils.toJSONObject(this.hourType));
		result.put("defaultHourType", this.defaultHourType);
		return result;
	}

	public TechHourTypeDTO fromJSONObject(JSONObject data) throws JSONException {
		super.fromJSONObject(data);
		this.hourType = JSONUtils.getObject(data, "hourType", HourTypeDTO.class);
		this.defaultHourType = JSONUtils.getBoolean(data, "defaultHourType");
		return this;
	}
}
