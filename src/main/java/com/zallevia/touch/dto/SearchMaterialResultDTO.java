/*
 * Adds item id, code and description to a generic search result for material searches, handling
 * them after the SearchResultDTO keys under matching key names; getSearchDTO returns this class
 * for MATERIAL and MATERIALNOTINSTOCK.
 */
package com.zallevia.touch.dto;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchMaterialResultDTO extends SearchResultDTO {

	public String itemId;
	public String itemCode;
	public String itemDesc;

	@Override
	public JSONObject toJSONObject() throws JSONException {
		JSONObject result = super.toJSONObject();
		result.put("itemId", itemId);
		result.put("itemCode", itemCode);
		result.put("itemDesc", itemDesc);
		return result;
	}

	@Override
	public SearchResultDTO fromJSONObject(JSONObject jsonObject) throws JSONException {
		super.fromJSONObject(jsonObject);
		itemId = JSONUtils.getString(jsonObject, "itemId");
		itemCode = JSONUtils.getString(jsonObject, "itemCode");
		itemDesc = JSONUtils.getString(jsonObject, "itemDesc");
		return this;
	}

}
