/*
 * Holds thirteen tri-state permission flags and converts them to and from org.json objects after
 * the CARLDTO base fields. Each flag travels under a key spelled exactly like its field, including
 * the lowercase "taskcreate". Renaming a field therefore means updating its key in both methods.
 */
package com.zallevia.touch.dto;

import org.json.JSONException;
import org.json.JSONObject;

public class FunctPrivDTO extends CARLDTO {

	/**
	 * Boxed Booleans keep "not sent" apart from false. With org.json, putting a null value drops
	 * the key, so unset flags are absent from the output.
	 */
	public Boolean costCenterEntry = null;
	public Boolean costCenterIssue = null;
	public Boolean equipmentIssue = null;
	public Boolean equipmentEntry = null;
	public Boolean inventoryCreate = null;
	public Boolean locationBoxCreate = null;
	public Boolean materialCreate = null;
	public Boolean noCostCenterEntry = null;
	public Boolean noCostCenterIssue = null;
	public Boolean permanentInventory = null;
	public Boolean taskcreate = null;
	public Boolean woEntry = null;
	public Boolean woIssue = null;

	@Override
	public JSONObject toJSONObject() throws JSONException {
		JSONObject obj = super.toJSONObject();
		obj.put("costCenterEntry", costCenterEntry);
		obj.put("costCenterIssue", costCenterIssue);
		obj.put("equipmentIssue", equipmentIssue);
		obj.put("equipmentEntry", equipmentEntry);
		obj.put("inventoryCreate", inventoryCreate);
		obj.put("locationBoxCreate", locationBoxCreate);
		obj.put("materialCreate", materialCreate);
		obj.put("noCostCenterEntry", noCostCenterEntry);
		obj.put("noCostCenterIssue", noCostCenterIssue);
		obj.put("permanentInventory", permanentInventory);
		obj.put("taskcreate", taskcreate);
		obj.put("woEntry", woEntry);
		obj.put("woIssue", woIssue);
		return obj;
	}

	@Override
	public FunctPrivDTO fromJSONObject(JSONObject obj) throws JSONException {
		// Base fields are read first. Then each flag is read through JSONUtils.getBoolean under
		// the same key that toJSONObject writes.
		super.fromJSONObject(obj);
		this.costCenterEntry = JSONUtils.getBoolean(obj, "costCenterEntry");
		this.costCenterIssue = JSONUtils.getBoolean(obj, "costCenterIssue");
		this.equipmentIssue = JSONUtils.getBoolean(obj, "equipmentIssue");
		this.equipmentEntry = JSONUtils.getBoolean(obj, "equipmentEntry");
		this.inventoryCreate = JSONUtils.getBoolean(obj, "inventoryCreate");
		this.locationBoxCreate = JSONUtils.getBoolean(obj, "locationBoxCreate");
		this.materialCreate = JSONUtils.getBoolean(obj, "materialCreate");
		this.noCostCenterEntry = JSONUtils.getBoolean(obj, "noCostCenterEntry");
		this.noCostCenterIssue = JSONUtils.getBoolean(obj, "noCostCenterIssue");
		this.permanentInventory = JSONUtils.getBoolean(obj, "permanentInventory");
		this.taskcreate = JSONUtils.getBoolean(obj, "taskcreate");
		this.woEntry = JSONUtils.getBoolean(obj, "woEntry");
		this.woIssue = JSONUtils.getBoolean(obj, "woIssue");
		return this;
	}

}
