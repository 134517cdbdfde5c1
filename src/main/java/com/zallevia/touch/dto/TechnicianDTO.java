/*
 * Describes a technician by code, description, a list of hour-type entries and an actor. It
 * converts these to and from a JSONObject after the base class's own keys are handled.
 */
package com.zallevia.touch.dto;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TechnicianDTO extends CARLDTO {

	public String code;
	public String description;
	/**
	 * Written with JSONUtils.toJSONArray and rebuilt with getArray, using TechHourTypeDTO as the
	 * element class.
	 */
	public List<? extends TechHourTypeDTO> hourTypes;
	public ActorDTO actor;
	

	public TechnicianDTO() {
		super();
	}

	public JSONObject toJSONObject() throws JSONException {
		JSONObject result = super.toJSONObject();
		result.put("code", this.code);
		result.put("description", this.description);
		result.put("hourTypes", JSONUtils.toJSONArray(this.hourTypes));
		result.put("actor", JSONUtils.toJSONObject(this.actor));

		return result;
	}

	public TechnicianDTO fromJSONObject(JSONObject data) throws JSONException {
		super.fromJSONObject(data);
		this.code = JSONUtils.getString(data, "code");
		this.description = JSONUtils.getString(data, "description");
		this.hourTypes = JSONUtils.getArray(data, "hourTypes", TechHourTypeDTO.class);
		this.actor = JSONUtils.getObject(data, "actor", ActorDTO.class);
		return this;
	}
}
