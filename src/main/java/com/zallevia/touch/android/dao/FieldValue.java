package com.zallevia.touch.android.dao;

/**
 * Pairs a column name with a value already formatted as SQL text.
 */
final class FieldValue {
    public String field;
    public Object value;

    public FieldValue(String field, Object value) {
        super();
        this.field = field;
        this.value = value;
    }

}
