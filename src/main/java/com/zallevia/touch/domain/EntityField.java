package com.zallevia.touch.domain;

import com.zallevia.touch.dto.CARLDTO;

/**
 * Set a value to a DTO for specific entity field
 * To be implemented by each expected CustomizableAttribute
 */
public interface EntityField {

    /**
     * Return the value on any DTO base on the field
     */
    Object get(CARLDTO entity);

    /**
     * Set a new value on any DTO base on the field
     */
    void set(CARLDTO entity, Object newValue);
}
