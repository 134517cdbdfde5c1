/*
 * Describes a measure point (code, description, unit, lower and upper values, decimal count,
 * previous value and a decrease flag) with optional links to an EquipmentDTO box and a
 * MaterialDTO. Every field is written to JSON and read back under a key equal to its name, after
 * CARLDTO's own part.
 */
package com.zallevia.touch.dto;

import org.json.JSONException;
import org.json.JSONObject;

public class MeasurePointDTO extends CARLDTO {
	
	public String code;
	public String description;
	public String unit;
	public Double valMini;
	public Double valMaxi;
	public Integer decimale;
	public EquipmentDTO box;
	/**
	 * MaterialDTO also holds MeasurePointDTO references, so the two classes can nest inside each
	 * other in JSON.
	 */
	public MaterialDTO material;
	public Double previousValue;
	/**
	 * A primitive boolean, unlike the boxed fields above, so it is never null and stays false
	 * until set or read from JSON.
	 */
	public boolean decreaseProhibits;

	@Override
	public JSONObject toJSONObject() throws JSONException {
		JSONObject jSONObject = super.toJSONObject();
		jSONObject.put("code", code);
		jSONObject.put("unit", unit);
		jSONObject.put("description", description);
		jSONObject.put("valMini", valMini);
		jSONObject.put("valMaxi", valMaxi);
		jSONObject.put("decimale", decimale);
		jSONObject.put("box", JSONUtils.toJSONObject(box));
		jSONObject.put("material", JSONUtils.toJSONObject(material));
		jSONObject.put("previousValue", previousValue);
		jSONObject.put("decreaseProhibits", decreaseProhibits);
		return jSONObject;
	}

	@Override
	public MeasurePointDTO fromJSONObject(JSONObject jSONObject) throws JSONException {
		super.fromJSONObject(jSONObject);
		code = JSONUtils.getString(jSONObject, "code");
		unit = JSONUtils.getString(jSONObject, "unit");
		description = JSONUtils.getString(jSONObject, "description");
		valMini = JSONUtils.getDouble(jSONObject, "valMini");
		valMaxi = JSONUtils.getDouble(jSONObject, "valMaxi");
		decimale = JSONUtils.getInteger(jSONObject, "decimale");
		box = JSONUtils.getObject(jSONObject, "box", EquipmentDTO.class);
		material = JSONUtils.getObject(jSONObject, "material", MaterialDTO.class);
		previousValue = JSONUtils.getDouble(jSONObject, "previousValue");
		decreaseProhibits = JSONUtils.getBoolean(jSONObject, "decreaseProhibits");
		return this;
	}

}
