/*
 * Carries one characteristic value of an entity, with its characteristic id and its mandatory and
 * copy flags, as JSON after the CARLDTO keys. fromJSONObject reads back exactly the four keys that
 * toJSONObject writes and returns this instance.
 */
package com.zallevia.touch.dto;

import org.json.JSONException;
import org.json.JSONObject;

public class EntityCharactDTO extends CARLDTO {

	public String value;
	public Boolean mandatory;
	public String charactId;
	public Boolean charactCopy;

	public JSONObject toJSONObject() throws JSONException {

		JSONObject jsonO = super.toJSONObject();

		jsonO.put("value", value);
		jsonO.put("mandatory", mandatory);
		jsonO.put("charactId", charactId);
		jsonO.put("charactCopy", charactCopy);

		return jsonO;

	}

	public EntityCharactDTO fromJSONObject(JSONObject jsonO)
			throws JSONException {
		super.fromJSONObject(jsonO);

		this.value = JSONUtils.getString(jsonO, "value");
		this.mandatory = JSONUtils.getBoolean(jsonO, "mandatory");
		this.charactId = JSONUtils.getString(jsonO, "charactId");
		this.charactCopy = JSONUtils.getBoolean(jsonO, "charactCopy");

		return this;

	}
}
