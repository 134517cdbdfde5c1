/*
 * Carries a single level string in JSON, appended after the CARLDTO base fields and read back
 * under the same "level" key.
 */
package com.zallevia.touch.dto;

import org.json.JSONException;
import org.json.JSONObject;

public class ReinitRequiredDTO extends CARLDTO {

	public String level;

	@Override
	public JSONObject toJSONObject() throws JSONException {
		JSONObject result = super.toJSONObject();
		result.put("level", level);
		return result;
	}

	@Override
	public ReinitRequiredDTO fromJSONObject(JSONObject jsonObject) throws JSONException {
		super.fromJSONObject(jsonObject);
		level = JSONUtils.getString(jsonObject, "level");
		return this;
	}

	/**
	 * The level field stays a plain string; nothing in this class converts it to or from
	 * LevelType.
	 */
	public enum LevelType {
		MANDATORY, ADVICED;
	}

}
