/*
 * Adds a code and a description after the CARLDTO keys, and fromJSONObject reads those two keys
 * back into this instance and returns it for chaining.
 */
package com.zallevia.touch.dto;

import org.json.JSONException;
import org.json.JSONObject;

public class EvaluationDTO extends CARLDTO {
	
	public String code;
	public String description;
	
	public JSONObject toJSONObject() throws JSONException {
		JSONObject jsonO = super.toJSONObject();
		
		jsonO.put("code", code);
		jsonO.put("description", description);
		
		return jsonO;
	}

	public EvaluationDTO fromJSONObject(JSONObject jsonO) throws JSONException {
		super.fromJSONObject(jsonO);
		
		this.code = JSONUtils.getString(jsonO, "code");
		this.description = JSONUtils.getString(jsonO, "description");
		
		return this;
	}
	
}
