/*
 * Tells whether a DTO field's domain points at another stored entity: the twelve listed domains,
 * such as ACTOR or COST_CENTER, give true, every other domain falls through to false, and a null
 * domain makes the switch throw NullPointerException.
 */
package com.zallevia.touch.android.dao;

import com.zallevia.touch.dto.DTOField;

public class DAOUtils {

    public static boolean isAttributeAnEntity(DTOField field) {
        boolean isEntity = false;
        switch (field.getDomain()) {
        case ACTOR:
        case EQUIPMENT:
        case LOCATIONBOX:
        case MOVEMENTTYPE:
        case ITEM:
        case PATTERN:
        case MATERIAL:
        case EXTERNALENTITY:
        case WAREHOUSE:
        case LOCATION:
        case COST_CENTER:
        case TECHNICIAN:
            isEntity = true;
        }
        return isEntity;
    }
}
