/*
 * Carries one log record (level, timestamp, message, thread name and an optional captured
 * exception) and converts it to and from a JSONObject. toJSONObject starts from the JSON built by
 * CARLDTO and adds these keys. fromJSONObject lets CARLDTO read its part first, then fills the
 * fields from the same keys, rebuilding the exception as a nested LogExceptionDTO.
 */
package com.zallevia.touch.dto;

import org.json.JSONException;
import org.json.JSONObject;

public class LogDTO extends CARLDTO {
	public enum LogLevel {
		ERROR("error"),
		WARN("warn"),
		INFO("info"),
		DEBUG("debug");
		
		public final String value;
		
		private LogLevel(String value) {
	        this.value = value;
	    }
		
		public String getValue() {
			return value;
		}
	
		/**
		 * Compares the string to each constant's value ignoring case, so "Warn" gives WARN. A null
		 * or unmatched string such as "fatal" gives null, not an exception, so callers must handle
		 * a null level.
		 */
		public static LogLevel getLogLevel(String value) {
			if (value != null) {
				for (LogLevel logLevel:LogLevel.values()) {
					if (value.equalsIgnoreCase(logLevel.getValue())) {
						return logLevel;
					}
				}
				return null;
			} else {
				return null;
			}
		}
	};
	
	public LogLevel level;
	public long logDate;
	public String message;
	
	public String threadName;
	public LogExceptionDTO exception;
	
	public LogDTO() {
		super();
	}
	
	public LogDTO(long logDate, LogLevel level, String message, String threadName, LogExceptionDTO exception) {
		super();
		this.logDate = logDate;
		this.level = level;
		this.message = message;
		this.threadName = threadName;
		this.exception = exception;
	}
	
	@Override
	public JSONObject toJSONObject() throws JSONException {
		JSONObject jSONObject = super.toJSONObject();
		jSONObject.put("logDate", logDate);
		// The enum constant itself is passed to put here, while fromJSONObject reads the key back
		// through JSONUtils.getLogLevel.
		jSONObject.put("level", level);
		jSONObject.put("message", message);
		jSONObject.put("threadName", threadName);
		jSONObject.put("exception", JSONUtils.toJSONObject(exception));
		return jSONObject;
	}
	
	@Override
	public LogDTO fromJSONObject(JSONObject jSONObject) throws JSONException {
		super.fromJSONObject(jSONObject);
		logDate = JSONUtils.getLong(jSONObject, "logDate");
		level = JSONUtils.getLogLevel(jSONObject, "level");
		message = JSONUtils.getString(jSONObject, "message");
		threadName = JSONUtils.getString(jSONObject, "threadName");
		exception = JSONUtils.getObject(jSONObject, "exception", LogExceptionDTO.class);
		return this;
	}
	
}
