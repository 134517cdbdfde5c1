package com.zallevia.touch.android.dao;

/**
 * Column name paired with its SQL literal, quoted beforehand when text.
 */
final class FieldValue {
    public String field;
    public Object value;

    public FieldValue(String field, Object value) {
        this.field = field;
        this.value = value;
    }
}
