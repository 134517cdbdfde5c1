/*
 * Extends the generic search result with warehouse, location, material, stock quantity, unit,
 * batch number and decimal fields for batch searches. Each method calls the SearchResultDTO
 * version first, so the base category, code and description keys are handled before these.
 * fromJSONObject returns this, so callers receive the filled object typed as SearchResultDTO.
 */
package com.zallevia.touch.dto;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchBatchResultDTO extends SearchResultDTO {


	public String warehouseId;
	public String warehouseCode;
	public String warehouseDesc;
	public String locationId;
	public String locationCode;
	public String locationDesc;
	public String materialId;
	public String materialCode;
	public String materialDesc;
	public Double stockQuantity;
	public String unit;
	public String batchNum;
	public Integer decimal;

	@Override
	public JSONObject toJSONObject() throws JSONException {
		JSONObject result = super.toJSONObject();
		// warehouseId is written under the key "warehouse", not "warehouseId", and fromJSONObject
		// reads that same key, so both sides must change together if the key is renamed.
		result.put("warehouse", warehouseId);
		result.put("warehouseCode", warehouseCode);
		result.put("warehouseDesc", warehouseDesc);
		result.put("locationId", locationId);
		result.put("locationCode", locationCode);
		result.put("locationDesc", locationDesc);
		result.put("materialId", materialId);
		result.put("materialCode", materialCode);
		result.put("materialDesc", materialDesc);
		// stockQuantity and decimal are boxed, and org.json's put removes a key whose value is
		// null, so a null field leaves its key out of the output rather than writing null.
		result.put("stockQuantity", stockQuantity);
		result.put("unit", unit);
		result.put("batchNum", batchNum);
		result.put("decimal", decimal);
		return result;
	}

	@Override
	public SearchResultDTO fromJSONObject(JSONObject jsonObject) throws JSONException {
		super.fromJSONObject(jsonObject);
		warehouseId = JSONUtils.getString(jsonObject, "warehouse");
		warehouseCode = JSONUtils.getString(jsonObject, "warehouseCode");
		warehouseDesc = JSONUtils.getString(jsonObject, "warehouseDesc");
		locationId = JSONUtils.getString(jsonObject, "locationId");
		locationCode = JSONUtils.getString(jsonObject, "locationCode");
		locationDesc = JSONUtils.getString(jsonObject, "locationDesc");
		materialId = JSONUtils.getString(jsonObject, "materialId");
		materialCode = JSONUtils.getString(jsonObject, "materialCode");
		materialDesc = JSONUtils.getString(jsonObject, "materialDesc");
		stockQuantity = JSONUtils.getDouble(jsonObject, "stockQuantity");
		unit = JSONUtils.getString(jsonObject, "unit");
		batchNum = JSONUtils.getString(jsonObject, "batchNum");
		decimal = JSONUtils.getInteger(jsonObject, "decimal");
		return this;
	}

}
