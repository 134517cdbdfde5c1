/*
 * Describes one conflict: a typed entity with its id, an attribute with its id, a reason, a DBId
 * and a Long conflictDate. It converts to and from a JSONObject, using keys equal to the field
 * names, after the CARLDTO parent handles its own part.
 */
package com.zallevia.touch.dto;

import org.json.JSONException;
import org.json.JSONObject;

public class ConflictDTO extends CARLDTO {


	public EntityType entity;
	public String entityId;
	public String attribute;
	public String attributeId;
	public String reason;
	public String DBId;
	public Long conflictDate;

	@Override
	public JSONObject toJSONObject() throws JSONException {
		JSONObject jsonObject = super.toJSONObject();
		jsonObject.put("entity", entity);
		jsonObject.put("entityId", entityId);
		jsonObject.put("attribute", attribute);
		jsonObject.put("attributeId", attributeId);
		jsonObject.put("reason", reason);
		jsonObject.put("DBId", DBId);
		jsonObject.put("conflictDate", conflictDate);
		return jsonObject;
	}
	
	@Override
	public ConflictDTO fromJSONObject(JSONObject jsonObject) throws JSONException {
		super.fromJSONObject(jsonObject);
		// entity is decoded through JSONUtils.getEntityType rather than read as a plain string, so
		// its JSON form must be one that this helper accepts.
		entity = JSONUtils.getEntityType(jsonObject, "entity");
		entityId = JSONUtils.getString(jsonObject, "entityId");
		attribute = JSONUtils.getString(jsonObject, "attribute");
		attributeId = JSONUtils.getString(jsonObject, "attributeId");
		reason = JSONUtils.getString(jsonObject, "reason");
		DBId = JSONUtils.getString(jsonObject, "DBId");
		conflictDate = JSONUtils.getLong(jsonObject, "conflictDate");
		return this;
	}
}
