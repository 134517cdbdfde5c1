/*
 * Holds one stack frame's declaring class, method, file and line number, either copied from a
 * StackTraceElement or read from JSON, and writes them under keys of the same names after
 * CARLDTO's own part.
 */
package com.zallevia.touch.dto;

import org.json.JSONException;
import org.json.JSONObject;

public class LogStackTraceElementDTO extends CARLDTO {
	public String declaringClass;
	public String methodName;
	public String fileName;
	/**
	 * Boxed so it can hold null after reading JSON; the constructor always fills it from the
	 * frame, which reports a negative number when the line is unknown.
	 */
	public Integer lineNumber;
	
	public LogStackTraceElementDTO() {
		super();
	}
	
	public LogStackTraceElementDTO(StackTraceElement stackTraceElement) {
		this.declaringClass = stackTraceElement.getClassName();
		this.methodName = stackTraceElement.getMethodName();
		this.fileName = stackTraceElement.getFileName();
		this.lineNumber = stackTraceElement.getLineNumber();
	}
	
	@Override
	public JSONObject toJSONObject() throws JSONException {
		JSONObject jSONObject = super.toJSONObject();
		jSONObject.put("declaringClass", declaringClass);
		jSONObject.put("methodName", methodName);
		jSONObject.put("fileName", fileName);
		jSONObject.put("lineNumber", lineNumber);
		return jSONObject;
	}
	
	@Override
	public LogStackTraceElementDTO fromJSONObject(JSONObject jSONObject) throws JSONException {
		super.fromJSONObject(jSONObject);
		declaringClass = JSONUtils.getString(jSONObject, "declaringClass");
		methodName = JSONUtils.getString(jSONObject, "methodName");
		fileName = JSONUtils.getString(jSONObject, "fileName");
		lineNumber = JSONUtils.getInteger(jSONObject, "lineNumber");
		return this;
	}

}
