/*
 * Extends the task-history result with a status and the item id, code and description. Each method
 * runs the SearchHistoTaskResultDTO step, and through it the base search step, before handling
 * these four keys. getSearchDTO picks this class for TASK.
 */
package com.zallevia.touch.dto;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchTaskResultDTO extends SearchHistoTaskResultDTO {
	public String status;
	public String itemId;
	public String itemCode;
	public String itemDesc;

	@Override
	public JSONObject toJSONObject() throws JSONException {
		JSONObject result = super.toJSONObject();
		result.put("status", status);
		result.put("itemId", itemId);
		result.put("itemCode", itemCode);
		result.put("itemDesc", itemDesc);
		return result;
	}

	@Override
	public SearchResultDTO fromJSONObject(JSONObject jsonObject) throws JSONException {
		super.fromJSONObject(jsonObject);
		status = JSONUtils.getString(jsonObject, "status");
		itemId = JSONUtils.getString(jsonObject, "itemId");
		itemCode = JSONUtils.getString(jsonObject, "itemCode");
		itemDesc = JSONUtils.getString(jsonObject, "itemDesc");
		return this;
	}

}
