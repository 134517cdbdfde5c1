/*
 * Holds one step of a task, with its description, previous and current values, unit, type, linked
 * equipment, measure point and evaluation, plus flags and an order number. It converts these to
 * and from a JSONObject under keys named after the fields. toJSONObject extends the base class's
 * object. fromJSONObject lets the base class read first, then assigns every field and returns
 * this.
 */
package com.zallevia.touch.dto;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskProcessDTO extends CARLDTO {

	/**
	 * The three values the type field is meant to take. Nothing in this class checks type against
	 * them.
	 */
	public static final String PROCESS_TYPE_CHOICE = "choice";
	public static final String PROCESS_TYPE_CHECK = "check";
	public static final String PROCESS_TYPE_MEASURE = "measure";

	public String description;
	/**
	 * previousValue and value are boxed Doubles, so either may be null, and put then leaves its
	 * key out of the output.
	 */
	public Double previousValue;
	public Double value;
	public String unit;
	public String type;
	public EquipmentDTO equipment;
	public MeasurePointDTO measurePoint;
	public EvaluationDTO evaluation;

	public Long completionDate;
	/**
	 * mandatory, completed, correction and order are primitives that default to false, false,
	 * false and 0. They are never null, so toJSONObject always writes these four keys, for example
	 * "order": 0 on a new instance.
	 */
	public boolean mandatory;
	public boolean completed;
	public boolean correction;
	public int order;
	public String processCode;
	public String processId;

	public TaskProcessDTO() {
		super();
	}

	public JSONObject toJSONObject() throws JSONException {
		JSONObject result = super.toJSONObject();
		result.put("description", this.description);
		result.put("previousValue", this.previousValue);
		result.put("value", this.value);
		result.put("unit", this.unit);
		result.put("type", this.type);
		result.put("equipment", JSONUtils.toJSONObject(this.equipment));
		result.put("measurePoint", JSONUtils.toJSONObject(this.measurePoint));
		result.put("evaluation", JSONUtils.toJSONObject(this.evaluation));
		result.put("completionDate", this.completionDate);
		result.put("mandatory", this.mandatory);
		result.put("completed", this.completed);
		result.put("correction", this.correction);
		result.put("order", this.order);
		result.put("processCode", this.processCode);
		result.put("processId", this.processId);
		return result;
	}

	public TaskProcessDTO fromJSONObject(JSONObject data) throws JSONException {
		super.fromJSONObject(data);

		this.description = JSONUtils.getString(data, "description");
		this.previousValue = JSONUtils.getDouble(data, "previousValue");
		this.value = JSONUtils.getDouble(data, "value");
		this.unit = JSONUtils.getString(data, "unit");
		this.type = JSONUtils.getString(data, "type");
		this.equipment = JSONUtils.getObject(data, "equipment", EquipmentDTO.class);
		this.measurePoint = JSONUtils.getObject(data, "measurePoint", MeasurePointDTO.class);
		this.evaluation = JSONUtils.getObject(data, "evaluation", EvaluationDTO.class);
		this.processCode = JSONUtils.getString(data, "processCode");
		this.processId = JSONUtils.getString(data, "processId");

		this.completionDate = JSONUtils.getLong(data, "completionDate");
		this.mandatory = JSONUtils.getBoolean(data, "mandatory");
		this.completed = JSONUtils.getBoolean(data, "completed");
		this.correction = JSONUtils.getBoolean(data, "correction");
		// order is read with getInteger straight into an int field, while the three flags are read
		// with getBoolean into boolean fields.
		this.order = JSONUtils.getInteger(data, "order");

		return this;
	}
}
