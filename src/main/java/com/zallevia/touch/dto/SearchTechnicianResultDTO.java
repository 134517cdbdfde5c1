/*
 * Adds a technician code and description to a generic search result, written and read under keys
 * of the same names after SearchResultDTO's keys; fromJSONObject returns this.
 */
package com.zallevia.touch.dto;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchTechnicianResultDTO extends SearchResultDTO {

	public String technicianCode;
	public String technicianDesc;

	@Override
	public JSONObject toJSONObject() throws JSONException {
		JSONObject result = super.toJSONObject();
		result.put("technicianCode", technicianCode);
		result.put("technicianDesc", technicianDesc);
		return result;
	}

	@Override
	public SearchResultDTO fromJSONObject(JSONObject jsonObject) throws JSONException {
		super.fromJSONObject(jsonObject);
		technicianCode = JSONUtils.getString(jsonObject, "technicianCode");
		technicianDesc = JSONUtils.getString(jsonObject, "technicianDesc");
		return this;
	}

}
