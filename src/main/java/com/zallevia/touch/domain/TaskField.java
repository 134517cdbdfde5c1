/*
 * Maps each TaskDTOField that names a linked record to the String id field that Task keeps for it,
 * giving generic read and write access to those ids. Each enum constant carries its DTO field and
 * overrides get and set, which cast the given object to Task and the value to String. A static
 * array indexed by DTO field ordinal is filled once when the enum initialises and turns a
 * TaskDTOField back into its TaskField.
 */
package com.zallevia.touch.domain;

import com.zallevia.touch.dto.CARLDTO;
import com.zallevia.touch.dto.TaskDTOField;

/**
 * The EntityField methods get and set are redeclared abstract below, so every constant must supply
 * both.
 */
public enum TaskField implements EntityField {
    /**
     * In every constant the casts throw ClassCastException if the object is not a Task, or if the
     * value is neither a String nor null. A null value simply clears the id.
     */
    locationBoxId(TaskDTOField.locationBox) {
        @Override
        public Object get(CARLDTO task) {
            return ((Task)task).locationBoxId;
        }
        @Override
        public void set(CARLDTO task, Object value) {
            ((Task)task).locationBoxId = (String)value;
        }
    },
    mainBoxId(TaskDTOField.mainBox) {
        @Override
        public Object get(CARLDTO task) {
            return ((Task)task).mainBoxId;
        }
        @Override
        public void set(CARLDTO task, Object value) {
            ((Task)task).mainBoxId = (String)value;
        }
    },
    materialId(TaskDTOField.material) {
        @Override
        public Object get(CARLDTO task) {
            return ((Task)task).materialId;
        }
        @Override
        public void set(CARLDTO task, Object value) {
            ((Task)task).materialId = (String)value;
        }
    },
    itemId(TaskDTOField.item) {
        @Override
        public Object get(CARLDTO task) {
            return ((Task)task).itemId;
        }
        @Override
        public void set(CARLDTO task, Object value) {
            ((Task)task).itemId = (String)value;
        }
    },
    familyId(TaskDTOField.family) {
        @Override
        public Object get(CARLDTO task) {
            return ((Task)task).familyId;
        }
        @Override
        public void set(CARLDTO task, Object value) {
            ((Task)task).familyId = (String)value;
        }
    },
    referMaterialId(TaskDTOField.referMaterial) {
        @Override
        public Object get(CARLDTO task) {
            return ((Task)task).referMaterialId;
        }
        @Override
        public void set(CARLDTO task, Object value) {
            ((Task)task).referMaterialId = (String)value;
        }
    },
    createdById(TaskDTOField.createdBy) {
        @Override
        public Object get(CARLDTO task) {
            return ((Task)task).createdById;
        }
        @Override
        public void set(CARLDTO task, Object value) {
            ((Task)task).createdById = (String)value;
        }
    },
    supervisorId(TaskDTOField.supervisor) {
        @Override
        public Object get(CARLDTO task) {
            return ((Task)task).supervisorId;
        }
        @Override
        public void set(CARLDTO task, Object value) {
            ((Task)task).supervisorId = (String)value;
        }
    },
    actionTypeId(TaskDTOField.actionType) {
        @Override
        public Object get(CARLDTO task) {
            return ((Task)task).actionTypeId;
        }
        @Override
        public void set(CARLDTO task, Object value) {
            ((Task)task).actionTypeId = (String)value;
        }
    },
    symptomId(TaskDTOField.symptom) {
        @Override
        public Object get(CARLDTO task) {
            return ((Task)task).symptomId;
        }
        @Override
        public void set(CARLDTO task, Object value) {
            ((Task)task).symptomId = (String)value;
        }
    },
    vendorId(TaskDTOField.vendor) {
        @Override
        public Object get(CARLDTO task) {
            return ((Task)task).vendorId;
        }
        @Override
        public void set(CARLDTO task, Object value) {
            ((Task)task).vendorId = (String)value;
        }
    },
    cureId(TaskDTOField.cure) {
        @Override
        public Object get(CARLDTO task) {
            return ((Task)task).cureId;
        }
        @Override
        public void set(CARLDTO task, Object value) {
            ((Task)task).cureId = (String)value;
        }
    },
    guaranteeId(TaskDTOField.guarantee) {
        @Override
        public Object get(CARLDTO task) {
            return ((Task)task).guaranteeId;
        }
        @Override
        public void set(CARLDTO task, Object value) {
            ((Task)task).guaranteeId = (String)value;
        }
    },
    contractPeriodId(TaskDTOField.contractPeriod) {
        @Override
        public Object get(CARLDTO task) {
            return ((Task)task).contractPeriodId;
        }
        @Override
        public void set(CARLDTO task, Object value) {
            ((Task)task).contractPeriodId = (String)value;
        }
    },
    costCenterId(TaskDTOField.costCenter) {
        @Override
        public Object get(CARLDTO task) {
            return ((Task)task).costCenterId;
        }
        @Override
        public void set(CARLDTO task, Object value) {
            ((Task)task).costCenterId = (String)value;
        }
    },
    failureCauseId(TaskDTOField.failureCause) {
        @Override
        public Object get(CARLDTO task) {
            return ((Task)task).failureCauseId;
        }
        @Override
        public void set(CARLDTO task, Object value) {
            ((Task)task).failureCauseId = (String)value;
        }
    },
    siteId(TaskDTOField.site) {
        @Override
        public Object get(CARLDTO task) {
            return ((Task)task).siteId;
        }
        @Override
        public void set(CARLDTO task, Object value) {
            ((Task)task).siteId = (String)value;
        }
    },
    customerId(TaskDTOField.customer) {
        @Override
        public Object get(CARLDTO task) {
            return ((Task)task).customerId;
        }
        @Override
        public void set(CARLDTO task, Object value) {
            ((Task)task).customerId = (String)value;
        }
    },
    WOEstimateId(TaskDTOField.WOEstimate) {
        @Override
        public Object get(CARLDTO task) {
            return ((Task)task).WOEstimateId;
        }
        @Override
        public void set(CARLDTO task, Object value) {
            ((Task)task).WOEstimateId = (String)value;
        }
    },
    providerId(TaskDTOField.provider) {
        @Override
        public Object get(CARLDTO task) {
            return ((Task)task).providerId;
        }
        @Override
        public void set(CARLDTO task, Object value) {
            ((Task)task).providerId = (String)value;
        }
    };

    /**
     * The DTO field this constant stands for, fixed once by the constructor.
     */
    private TaskDTOField dtoField;

    private TaskField(TaskDTOField aDTOField) {
        dtoField = aDTOField;
    }

    @Override
    public abstract Object get(CARLDTO task);

    @Override
    public abstract void set(CARLDTO task, Object anObject);

    public TaskDTOField getDTOField() {
        return dtoField;
    }

    /**
     * Java initialises enum constants before other static fields, so values() is complete when
     * this runs.
     */
    private static TaskField[] associatedIdFields = computeAssociatedIdFields();

    /**
     * The array has one slot per TaskDTOField, and each TaskField writes itself at its DTO field's
     * ordinal. Slots for DTO fields with no id counterpart stay null. If two constants shared a
     * DTO field, the later one would win.
     */
    private static TaskField[] computeAssociatedIdFields() {
        TaskField[] collection = new TaskField[TaskDTOField.values().length];
        for (TaskField associatedIdField : TaskField.values()) {
            collection[associatedIdField.getDTOField().ordinal()] = associatedIdField;
        }
        return collection;
    }

    /**
     * A direct array lookup; for example, TaskDTOField.site returns siteId. It returns null for a
     * DTO field not listed here, so callers must check the result. A null argument throws
     * NullPointerException.
     */
    public static TaskField associatedIdField(TaskDTOField aDTOField) {
        return associatedIdFields[aDTOField.ordinal()];
    }
}
