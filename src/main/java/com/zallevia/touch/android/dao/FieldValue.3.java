package com.zallevia.touch.android.dao;

/**
 * One column name and its SQL literal, appended as given.
 */
final class FieldValue {
	public String field;
	public Object value;
	public FieldValue(String field,Object value) {
		this.field = field;
		this.value = value;
	}
}
