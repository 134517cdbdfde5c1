/*
 * Base of the search result classes: it holds a category (count, code, description), the row's
 * code and description, and two extra text slots, serialised after the CARLDTO fields. Subclasses
 * call these methods first and then add their own keys. getSearchDTO falls back to this class for
 * search types with no dedicated result.
 */
package com.zallevia.touch.dto;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultDTO extends CARLDTO {

	/**
	 * Boxed Integer, so a null count is omitted by put rather than written as null.
	 */
	public Integer categoryNbElts;
	public String categoryCode;
	public String categoryDesc;

	public String code;
	public String description;
	public String xtraTxt01;
	public String xtraTxt02;

	@Override
	public JSONObject toJSONObject() throws JSONException {
		JSONObject result = super.toJSONObject();
		result.put("categoryNbElts", categoryNbElts);
		result.put("categoryCode", categoryCode);
		result.put("categoryDesc", categoryDesc);
		result.put("code", code);
		result.put("description", description);
		result.put("xtraTxt01", xtraTxt01);
		result.put("xtraTxt02", xtraTxt02);
		return result;
	}

	@Override
	public SearchResultDTO fromJSONObject(JSONObject jsonObject) throws JSONException {
		super.fromJSONObject(jsonObject);
		categoryNbElts = JSONUtils.getInteger(jsonObject, "categoryNbElts");
		categoryCode = JSONUtils.getString(jsonObject, "categoryCode");
		categoryDesc = JSONUtils.getString(jsonObject, "categoryDesc");
		code = JSONUtils.getString(jsonObject, "code");
		description = JSONUtils.getString(jsonObject, "description");
		xtraTxt01 = JSONUtils.getString(jsonObject, "xtraTxt01");
		xtraTxt02 = JSONUtils.getString(jsonObject, "xtraTxt02");
		return this;
	}

}
