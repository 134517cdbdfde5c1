/*
 * Builds on the batch search result, so its JSON holds the base search keys, then the batch keys,
 * then item id, code, description and the reserved and consumed quantities. Each method defers to
 * SearchBatchResultDTO first. getSearchDTO selects this class for both consumption and reservation
 * searches.
 */
package com.zallevia.touch.dto;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchConsumptionResultDTO extends SearchBatchResultDTO {

	public String itemId;
	public String itemCode;
	public String itemDesc;
	public Double reservedQuantity;
	public Double consumptionQuantity;

	@Override
	public JSONObject toJSONObject() throws JSONException {
		JSONObject result = super.toJSONObject();
		result.put("itemId", itemId);
		result.put("itemCode", itemCode);
		result.put("itemDesc", itemDesc);
		// Null quantities are left out of the output, since org.json's put removes a key whose
		// value is null.
		result.put("reservedQuantity", reservedQuantity);
		result.put("consumptionQuantity", consumptionQuantity);
		return result;
	}

	@Override
	public SearchResultDTO fromJSONObject(JSONObject jsonObject) throws JSONException {
		super.fromJSONObject(jsonObject);
		itemId = JSONUtils.getString(jsonObject, "itemId");
		itemCode = JSONUtils.getString(jsonObject, "itemCode");
		itemDesc = JSONUtils.getString(jsonObject, "itemDesc");
		reservedQuantity = JSONUtils.getDouble(jsonObject, "reservedQuantity");
		consumptionQuantity = JSONUtils.getDouble(jsonObject, "consumptionQuantity");
		return this;
	}

}
