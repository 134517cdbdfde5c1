/*
 * Captures a Throwable as plain data: class name, message, one LogStackTraceElementDTO per stack
 * frame, and the cause chain as nested LogExceptionDTO objects. The same structure is written to
 * JSON and read back, with the stack trace stored as a JSON array and turned back into an array by
 * getStackTraceFromJSON.
 */
package com.zallevia.touch.dto;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LogExceptionDTO extends CARLDTO {
	public String className;
	public String message;
	public LogStackTraceElementDTO[] stackTrace;
	public LogExceptionDTO cause;
	
	public LogExceptionDTO() {
		super();
	}

	/**
	 * Recurses once per cause, so an exception A caused by B caused by C yields three nested
	 * objects, and the innermost one's cause stays null. The stack trace array always has the same
	 * length as the Throwable's frames, possibly zero.
	 */
	public LogExceptionDTO(Throwable throwable) {
		this.className = throwable.getClass().getName();
		this.message = throwable.getMessage();
		StackTraceElement[] stackTraceElements = throwable.getStackTrace();
		this.stackTrace = new LogStackTraceElementDTO[stackTraceElements.length];
		for (int i=0; i<stackTraceElements.length; i++) {
			stackTrace[i] = new LogStackTraceElementDTO(stackTraceElements[i]);
		}
		if (throwable.getCause() != null) {
			this.cause = new LogExceptionDTO(throwable.getCause());
		}
	}

	@Override
	public JSONObject toJSONObject() throws JSONException {
		JSONObject jSONObject = super.toJSONObject();
		jSONObject.put("className", className);
		jSONObject.put("message", message);
		jSONObject.put("stackTrace", JSONUtils.toJSONArray(stackTrace));
		jSONObject.put("cause", JSONUtils.toJSONObject(cause));
		return jSONObject;
	}

	@Override
	public LogExceptionDTO fromJSONObject(JSONObject jSONObject) throws JSONException {
		super.fromJSONObject(jSONObject);
		className = JSONUtils.getString(jSONObject, "className");
		message = JSONUtils.getString(jSONObject, "message");
		stackTrace = getStackTraceFromJSON(jSONObject, "stackTrace");
		cause = JSONUtils.getObject(jSONObject, "cause", LogExceptionDTO.class);
		return this;
	}
	
	/**
	 * Copies the list from JSONUtils.getArray into an array of the same size, so a three-element
	 * list gives a length-three array. A null list gives null, not an empty array, and callers
	 * must allow for that.
	 */
	public static LogStackTraceElementDTO[] getStackTraceFromJSON(JSONObject jsonObject, String tag) throws JSONException {
		List<LogStackTraceElementDTO> list = JSONUtils.getArray(jsonObject, tag, LogStackTraceElementDTO.class);
		LogStackTraceElementDTO[] stackTrace;
		
		if(list != null) {
			stackTrace = new LogStackTraceElementDTO[list.size()];
			for(int i=0; i<list.size(); i++) {
				stackTrace[i] = list.get(i);
			}
		} else {
			stackTrace = null;
		}
		return stackTrace;
	}

}
