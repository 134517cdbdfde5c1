package com.zallevia.touch.android.dao;

/**
 * Pairs a column name with a value already formatted as SQL text.
 * Column name paired with its SQL literal, quoted beforehand when text.
 * One column name and its SQL literal, appended as given.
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
