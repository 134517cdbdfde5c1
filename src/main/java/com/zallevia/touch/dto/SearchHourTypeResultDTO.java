/*
 * Adds an hour type code and description to a generic search result, written and read under keys
 * of the same names after SearchResultDTO's own keys; fromJSONObject returns this for chaining.
 */
package com.zallevia.touch.dto;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchHourTypeResultDTO extends SearchResultDTO {


	public String hourTypeCode;
	public String hourTypeDesc;

	@Override
	public JSONObject toJSONObject() throws JSONException {
		JSONObject result = super.toJSONObject();
		result.put("hourTypeCode", hourTypeCode);
		result.put("hourTypeDesc", hourTypeDesc);
		return result;
	}

	@Override
	public SearchResultDTO fromJSONObject(JSONObject jsonObject) throws JSONException {
		super.fromJSONObject(jsonObject);
		hourTypeCode = JSONUtils.getString(jsonObject, "hourTypeCode");
		hourTypeDesc = JSONUtils.getString(jsonObject, "hourTypeDesc");
		return this;
	}

}
