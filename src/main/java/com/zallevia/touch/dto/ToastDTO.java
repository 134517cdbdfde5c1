/*
 * Carries a single message string to and from a JSONObject, written and read after the base
 * class's own keys.
 */
package com.zallevia.touch.dto;

import org.json.JSONException;
import org.json.JSONObject;

public class ToastDTO extends CARLDTO {

	public String message;

	public ToastDTO() {
		super();
	}

	public JSONObject toJSONObject() throws JSONException {
		JSONObject result = super.toJSONObject();
		result.put("message", this.message);
		return result;
	}

	public ToastDTO fromJSONObject(JSONObject data) throws JSONException {
		super.fromJSONObject(data);
		this.message = JSONUtils.getString(data, "message");
		return this;
	}
}
