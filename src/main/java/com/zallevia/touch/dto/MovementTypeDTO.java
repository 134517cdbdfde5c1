/*
 * Describes a movement type by code, category, description, a default flag and an optional
 * CostCenterDTO, and maps these to and from JSON under keys equal to the field names, after
 * CARLDTO's part.
 */
package com.zallevia.touch.dto;

import org.json.JSONException;
import org.json.JSONObject;

public class MovementTypeDTO extends CARLDTO {

	public String code;
	public String category;
	public CostCenterDTO costCenter;
	public Boolean defaultMovement;
	public String description;

	public MovementTypeDTO() {
		super();
	}

	public JSONObject toJSONObject() throws JSONException {
		JSONObject jSONObject = super.toJSONObject();
		jSONObject.put("code", code);
		jSONObject.put("category", category);
		jSONObject.put("costCenter", JSONUtils.toJSONObject(costCenter));
		jSONObject.put("defaultMovement", defaultMovement);
		jSONObject.put("description", description);
		return jSONObject;
	}

	public MovementTypeDTO fromJSONObject(JSONObject jSONObject) throws JSONException {
		super.fromJSONObject(jSONObject);
		code = JSONUtils.getString(jSONObject, "code");
		category = JSONUtils.getString(jSONObject, "category");
		costCenter = JSONUtils.getObject(jSONObject, "costCenter", CostCenterDTO.class);
		defaultMovement = JSONUtils.getBoolean(jSONObject, "defaultMovement");
		description = JSONUtils.getString(jSONObject, "description");
		return this;
	}

}
