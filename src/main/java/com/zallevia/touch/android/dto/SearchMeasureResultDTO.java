/*
 * Extends the base search result with measure data: previous value, unit, equipment code and
 * description, minimum and maximum, a decrease flag and decimale. Each put in toJSONObject has a
 * matching read in fromJSONObject under the same key, so a round trip keeps these fields.
 */
package com.zallevia.touch.android.dto;

import com.zallevia.touch.dto.JSONUtils;
import com.zallevia.touch.dto.SearchResultDTO;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchMeasureResultDTO extends SearchResultDTO {

	public Double previousValue;

	public String unit;

	public String equipmentCode;

	public String equipmentDescription;

	public Double valMini;

	public Double valMaxi;

	public boolean decreaseProhibits;

	public int decimale;

	@Override
	public JSONObject toJSONObject() throws JSONException {
		final JSONObject jsonObject = super.toJSONObject();
		// org.json removes a key when put is given null, so null Double and String fields are left
		// out of the JSON rather than written as null.
		jsonObject.put("previousValue", this.previousValue);
		jsonObject.put("unit", this.unit);
		jsonObject.put("equipmentCode", this.equipmentCode);
		jsonObject.put("equipmentDescription", this.equipmentDescription);
		jsonObject.put("valMini", this.valMini);
		jsonObject.put("valMaxi", this.valMaxi);
		jsonObject.put("decreaseProhibits", this.decreaseProhibits);
		jsonObject.put("decimale", this.decimale);
		return jsonObject;
	}

	@Override
	public SearchResultDTO fromJSONObject(final JSONObject jsonObject) throws JSONException {
		super.fromJSONObject(jsonObject);
		this.previousValue = JSONUtils.getDouble(jsonObject, "previousValue");
		this.unit = JSONUtils.getString(jsonObject, "unit");
		this.equipmentCode = JSONUtils.getString(jsonObject, "equipmentCode");
		this.equipmentDescription = JSONUtils.getString(jsonObject, "equipmentDescription");
		this.valMini = JSONUtils.getDouble(jsonObject, "valMini");
		this.valMaxi = JSONUtils.getDouble(jsonObject, "valMaxi");
		this.decreaseProhibits = JSONUtils.getBoolean(jsonObject, "decreaseProhibits");
		this.decimale = JSONUtils.getInteger(jsonObject, "decimale");
		// Returns this after filling it in place.
		return this;
	}
}
