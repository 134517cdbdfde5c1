package com.zallevia.touch.dto;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of every object exchanged with the server as JSON, and of the domain classes that extend
 * the DTOs. Subclasses call super first in both methods, then add their own keys, so "id" and
 * "version" are always written and read. Serializable, so any DTO can travel in an Intent extra.
 */
public abstract class CARLDTO implements Serializable {

	public String id;
	public Long version;

	public JSONObject toJSONObject() throws JSONException {
		JSONObject jsonO = new JSONObject();
		jsonO.put("id", id);
		jsonO.put("version", version);
		return jsonO;
	}

	/**
	 * Fills this instance in place and returns it. An absent key or a JSON null gives null.
	 */
	public CARLDTO fromJSONObject(JSONObject jsonO) throws JSONException {
		id = JSONUtils.getString(jsonO, "id");
		version = JSONUtils.getLong(jsonO, "version");
		return this;
	}

}
