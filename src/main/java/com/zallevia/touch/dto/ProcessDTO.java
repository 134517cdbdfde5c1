/*
 * Carries one process step (description, code, type, unit, evaluation and order) to and from JSON.
 * toJSONObject adds these keys on top of whatever the CARLDTO base writes. fromJSONObject lets the
 * base read its part first, then sets each field from the same key names and returns this for
 * chaining.
 */
package com.zallevia.touch.dto;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {
        description:
        code:
        type:"measure/choice/check" : voir constantes
        unit:
        evaluation:
        order:0 ou 1 ou 2 ...
    }

 */
public class ProcessDTO extends CARLDTO {

	/**
	 * The type field is a plain String; neither method checks it against these constants.
	 */
	public static final String PROCESS_TYPE_MEASURE = "measure";
	public static final String PROCESS_TYPE_CHOICE = "choice";
	public static final String PROCESS_TYPE_CHECK = "check";

	public String description;
	public String code;
	public String type;
	public String unit;
	public String evaluation;
	public int order;

	@Override
	public JSONObject toJSONObject() throws JSONException {
		JSONObject result = super.toJSONObject();
		result.put("description", description);
		result.put("code", code);
		result.put("type", type);
		result.put("unit", unit);
		result.put("evaluation", evaluation);
		result.put("order", order);
		return result;
	}

	@Override
	public ProcessDTO fromJSONObject(JSONObject jsonObject) throws JSONException {
		super.fromJSONObject(jsonObject);
		description = JSONUtils.getString(jsonObject, "description");
		code = JSONUtils.getString(jsonObject, "code");
		type = JSONUtils.getString(jsonObject, "type");
		unit = JSONUtils.getString(jsonObject, "unit");
		evaluation = JSONUtils.getString(jsonObject, "evaluation");
		order = JSONUtils.getInteger(jsonObject, "order");
		return this;
	}


}
