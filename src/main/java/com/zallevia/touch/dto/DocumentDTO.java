/*
 * Describes a document attached to a record, either stored as a file or referenced by URL, and
 * exchanges it as JSON after the CARLDTO keys. toJSONObject and fromJSONObject use the same seven
 * keys, with the dates carried as Long values.
 */
package com.zallevia.touch.dto;

import org.json.JSONException;
import org.json.JSONObject;

public class DocumentDTO extends CARLDTO {

	/**
	 * These are the two values the type field is meant to hold; fromJSONObject copies the number
	 * as read, without checking it against them.
	 */
	public static final int TYPE_STORED = 0;
	
	public static final int TYPE_URL = 1;

	public int type; // 0:stocké / 1:url
	public String name; // name (visible sur l'interface)
	public String fileName; // nom du fichier (si stocké)
	public String path; // URL ou chemin (si stocké)
	public String creator; // auteur
	public Long creationDate; // date de création
	public Long updateDate; // date de mise à jour

	public JSONObject toJSONObject() throws JSONException {
		
		JSONObject jsonO = super.toJSONObject();

		jsonO.put("type", type);
		jsonO.put("name", name);
		jsonO.put("fileName", fileName);
		jsonO.put("path", path);
		jsonO.put("creator", creator);
		jsonO.put("creationDate", creationDate);
		jsonO.put("updateDate", updateDate);

		return jsonO;
		
	}

	public DocumentDTO fromJSONObject(JSONObject jsonO) throws JSONException {
		
		super.fromJSONObject(jsonO);

		this.type = JSONUtils.getInteger(jsonO, "type");
		this.name = JSONUtils.getString(jsonO, "name");
		this.fileName = JSONUtils.getString(jsonO, "fileName");
		this.path = JSONUtils.getString(jsonO, "path");
		this.creator = JSONUtils.getString(jsonO, "creator");
		this.creationDate = JSONUtils.getLong(jsonO, "creationDate");
		this.updateDate = JSONUtils.getLong(jsonO, "updateDate");

		return this;
		
	}
	
}
