/*
 * Maps each relation field of LocationBoxDTO to the String id field on LocationBox that holds the
 * linked record's id, with get and set bodies per constant. A lookup table indexed by the DTO
 * field's ordinal lets callers go from a DTO relation to its id accessor in constant time.
 */
package com.zallevia.touch.domain;

import com.zallevia.touch.dto.CARLDTO;
import com.zallevia.touch.dto.LocationBoxDTOField;

public enum LocationBoxField implements EntityField {
    /**
     * Each get and set casts the object to LocationBox, and set also casts the value to String.
     * Any other CARLDTO subtype or a non-String value therefore throws ClassCastException, while a
     * null value is stored as null.
     */
    customerId(LocationBoxDTOField.customer) {
        public Object get(CARLDTO carlObject) {
            return ((LocationBox) carlObject).customerId;
        }

        public void set(CARLDTO carlObject, Object value) {
            ((LocationBox) carlObject).customerId = (String) value;
        }

    },
    safetyId(LocationBoxDTOField.safety) {
        public Object get(CARLDTO carlObject) {
            return ((LocationBox) carlObject).safetyId;
        }

        public void set(CARLDTO carlObject, Object value) {
            ((LocationBox) carlObject).safetyId = (String) value;
        }

    },
    supervisorId(LocationBoxDTOField.supervisor) {
        public Object get(CARLDTO carlObject) {
            return ((LocationBox) carlObject).supervisorId;
        }

        public void set(CARLDTO carlObject, Object value) {
            ((LocationBox) carlObject).supervisorId = (String) value;
        }

    },
    costCenterId(LocationBoxDTOField.costCenter) {
        public Object get(CARLDTO carlObject) {
            return ((LocationBox) carlObject).costCenterId;
        }

        public void set(CARLDTO carlObject, Object value) {
            ((LocationBox) carlObject).costCenterId = (String) value;
        }

    },
    locationBoxLinkId(LocationBoxDTOField.locationBoxLink) {
        public Object get(CARLDTO carlObject) {
            return ((LocationBox) carlObject).locationBoxLinkId;
        }

        public void set(CARLDTO carlObject, Object value) {
            ((LocationBox) carlObject).locationBoxLinkId = (String) value;
        }

    },
    itemId(LocationBoxDTOField.item) {
        public Object get(CARLDTO carlObject) {
            return ((LocationBox) carlObject).itemId;
        }

        public void set(CARLDTO carlObject, Object value) {
            ((LocationBox) carlObject).itemId = (String) value;
        }

    },
    siteId(LocationBoxDTOField.site) {
        public Object get(CARLDTO carlObject) {
            return ((LocationBox) carlObject).siteId;
        }

        public void set(CARLDTO carlObject, Object value) {
            ((LocationBox) carlObject).siteId = (String) value;
        }

    };

    private LocationBoxDTOField dtoField;

    private LocationBoxField(LocationBoxDTOField fieldName) {
        this.dtoField = fieldName;
    }

    public LocationBoxDTOField getDTOField() {
        return dtoField;
    }

    // ASSOCIATED ID FIELDS
    private static LocationBoxField[] associatedIdFields = computeAssociatedIdFields();

    /**
     * Runs during class initialization after all constants exist, which is why values() is usable
     * here. The array is sized to every DTO field, so DTO fields with no matching constant stay
     * null.
     */
    private static LocationBoxField[] computeAssociatedIdFields() {
        LocationBoxField[] associatedIdFields = new LocationBoxField[LocationBoxDTOField.values().length];
        for (LocationBoxField materialField : values()) {
            // If two constants claimed the same DTO field, only the later one would be kept.
            associatedIdFields[materialField.getDTOField().ordinal()] = materialField;
        }
        return associatedIdFields;
    }

    /**
     * Returns null for a DTO field without a mapping. For example, LocationBoxDTOField.site yields
     * siteId, whose get returns LocationBox.siteId.
     */
    public static LocationBoxField associatedIdField(LocationBoxDTOField materialRelatedField) {
        return associatedIdFields[materialRelatedField.ordinal()];
    }


    public abstract Object get(CARLDTO carlObject);

    public abstract void set(CARLDTO carlObject, Object object);
}
