/*
 * Extends the generic search result with task, box location and material identifiers, a task start
 * value and a comment for task-history searches. toJSONObject and fromJSONObject run the
 * SearchResultDTO step first and then handle these keys, which match the field names one to one.
 * SearchTaskResultDTO extends this class, so keys added here also appear in task search results.
 */
package com.zallevia.touch.dto;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchHistoTaskResultDTO extends SearchResultDTO {

	public String taskId;
	public String taskCode;
	public String taskDesc;
	/**
	 * A null taskBegin is dropped from the output, since org.json's put removes a key whose value
	 * is null.
	 */
	public Long taskBegin;
	public String locationBoxId;
	public String locationBoxCode;
	public String locationBoxDesc;
	public String materialId;
	public String materialCode;
	public String materialDesc;
	public String comment;

	@Override
	public JSONObject toJSONObject() throws JSONException {
		JSONObject result = super.toJSONObject();
		result.put("taskId", taskId);
		result.put("taskCode", taskCode);
		result.put("taskDesc", taskDesc);
		result.put("taskBegin", taskBegin);
		result.put("locationBoxId", locationBoxId);
		result.put("locationBoxCode", locationBoxCode);
		result.put("locationBoxDesc", locationBoxDesc);
		result.put("materialId", materialId);
		result.put("materialCode", materialCode);
		result.put("materialDesc", materialDesc);
		result.put("comment", comment);
		return result;
	}

	@Override
	public SearchResultDTO fromJSONObject(JSONObject jsonObject) throws JSONException {
		super.fromJSONObject(jsonObject);
		taskId = JSONUtils.getString(jsonObject, "taskId");
		taskCode = JSONUtils.getString(jsonObject, "taskCode");
		taskDesc = JSONUtils.getString(jsonObject, "taskDesc");
		taskBegin = JSONUtils.getLong(jsonObject, "taskBegin");
		locationBoxId = JSONUtils.getString(jsonObject, "locationBoxId");
		locationBoxCode = JSONUtils.getString(jsonObject, "locationBoxCode");
		locationBoxDesc = JSONUtils.getString(jsonObject, "locationBoxDesc");
		materialId = JSONUtils.getString(jsonObject, "materialId");
		materialCode = JSONUtils.getString(jsonObject, "materialCode");
		materialDesc = JSONUtils.getString(jsonObject, "materialDesc");
		comment = JSONUtils.getString(jsonObject, "comment");
		return this;
	}

}
