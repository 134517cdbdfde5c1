/*
 * Maps every field of a task DTO to one enum constant, so generic code can read and write those
 * fields by constant instead of by Java field name. Each constant records the field's Java class,
 * a FieldType domain and, for some, a sub-type name, and overrides get and set to cast the CARLDTO
 * argument to TaskDTO and access one TaskDTO field directly. A static map, filled once when the
 * enum is initialised, indexes the constants by lower-cased name plus two singular aliases.
 * findByNameIgnoreCase resolves a field name of any case through that map, so a caller can go from
 * a name string to a constant and then to get, set, getType, getDomain or getSubTypeName.
 */
package com.zallevia.touch.dto;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Task fields
 * 
 */
public enum TaskDTOField implements DTOField {
    /** description */
    description(String.class, FieldType.STRING) {
        // get casts the argument to TaskDTO before reading, so passing any other CARLDTO subclass
        // throws ClassCastException. It returns whatever the field holds, including null, with no
        // copy or conversion; the same shape repeats in every constant below.
        @Override
        public Object get(CARLDTO task) {
            return ((TaskDTO) task).description;
        }

        // set casts the value to the field's declared Java class before storing it. A null value
        // passes the cast and clears the field; a value of another class, such as an Integer here,
        // throws ClassCastException and leaves the field unchanged. Nothing is trimmed or
        // validated.
        public void set(CARLDTO task, Object value) {
            ((TaskDTO) task).description = (String) value;
        }
    },
    /** status */
    status(String.class, FieldType.STRING) {
        @Override
        public Object get(CARLDTO task) {
            return ((TaskDTO) task).status;
        }

        public void set(CARLDTO task, Object value) {
            ((TaskDTO) task).status = (String) value;
        }
    },
    /** origin */
    origin(String.class, FieldType.STRING) {
        @Override
        public Object get(CARLDTO task) {
            return ((TaskDTO) task).origin;
        }

        public void set(CARLDTO task, Object value) {
            ((TaskDTO) task).origin = (String) value;
        }
    },

    /** site */
    locationBox(LocationBoxDTO.class, FieldType.LOCATIONBOX, "locationBox") {
        @Override
        public Object get(CARLDTO task) {
            return ((TaskDTO) task).locationBox;
        }

        public void set(CARLDTO task, Object value) {
            ((TaskDTO) task).locationBox = (LocationBoxDTO) value;
        }
    },
    /** box */
    mainBox(EquipmentDTO.class, FieldType.EQUIPMENT, "box") {
        @Override
        public Object get(CARLDTO task) {
            return ((TaskDTO) task).mainBox;
        }

        public void set(CARLDTO task, Object value) {
            ((TaskDTO) task).mainBox = (EquipmentDTO) value;
        }
    },
    /** racine */
    family(EquipmentDTO.class, FieldType.EQUIPMENT, "family") {
        @Override
        public Object get(CARLDTO task) {
            return ((TaskDTO) task).family;
        }

        public void set(CARLDTO task, Object value) {
            ((TaskDTO) task).family = (EquipmentDTO) value;
        }
    },
    /** equipment */
    item(ItemDTO.class, FieldType.PATTERN, "item") {
        @Override
        public Object get(CARLDTO task) {
            return ((TaskDTO) task).item;
        }

        public void set(CARLDTO task, Object value) {
            ((TaskDTO) task).item = (ItemDTO) value;
        }
    },
    /** Module */
    referMaterial(MaterialDTO.class, FieldType.MATERIAL, "material") {
        @Override
        public Object get(CARLDTO task) {
            return ((TaskDTO) task).referMaterial;
        }

        public void set(CARLDTO task, Object value) {
            ((TaskDTO) task).referMaterial = (MaterialDTO) value;
        }
    },

    /** equipement affecte */
    material(MaterialDTO.class, FieldType.MATERIAL, "material") {
        @Override
        public Object get(CARLDTO task) {
            return ((TaskDTO) task).material;
        }

        public void set(CARLDTO task, Object value) {
            ((TaskDTO) task).material = (MaterialDTO) value;
        }
    },

    /** creation date */
    creationDate(Long.class, FieldType.DATE) {
        @Override
        public Object get(CARLDTO task) {
            return ((TaskDTO) task).creationDate;
        }

        public void set(CARLDTO task, Object value) {
            ((TaskDTO) task).creationDate = (Long) value;
        }
    },
    /** start Date */
    startDate(Long.class, FieldType.DATE) {
        @Override
        public Object get(CARLDTO task) {
            return ((TaskDTO) task).startDate;
        }

        public void set(CARLDTO task, Object value) {
            ((TaskDTO) task).startDate = (Long) value;
        }
    },
    /** completion date */
    completionDate(Long.class, FieldType.DATE) {
        @Override
        public Object get(CARLDTO task) {
            return ((TaskDTO) task).completionDate;
        }

        public void set(CARLDTO task, Object value) {
            ((TaskDTO) task).completionDate = (Long) value;
        }
    },
    /**
     * Has no Javadoc but follows the same Long and DATE pattern as the date constants above, so
     * the same casting rule applies.
     */
    taskBegin(Long.class, FieldType.DATE) {
        @Override
        public Object get(CARLDTO task) {
            return ((TaskDTO) task).taskBegin;
        }

        public void set(CARLDTO task, Object value) {
            ((TaskDTO) task).taskBegin = (Long) value;
        }
    },
    taskEnd(Long.class, FieldType.DATE) {
        @Override
        public Object get(CARLDTO task) {
            return ((TaskDTO) task).taskEnd;
        }

        public void set(CARLDTO task, Object value) {
            ((TaskDTO) task).taskEnd = (Long) value;
        }
    },
    expEnd(Long.class, FieldType.DATE) {
        @Override
        public Object get(CARLDTO task) {
            return ((TaskDTO) task).expEnd;
        }

        public void set(CARLDTO task, Object value) {
            ((TaskDTO) task).expEnd = (Long) value;
        }
    },
    reportDate(Long.class, FieldType.DATE) {
        @Override
        public Object get(CARLDTO task) {
            return ((TaskDTO) task).reportDate;
        }

        public void set(CARLDTO task, Object value) {
            ((TaskDTO) task).reportDate = (Long) value;
        }
    },
    issueDate(Long.class, FieldType.DATE) {
        @Override
        public Object get(CARLDTO task) {
            return ((TaskDTO) task).issueDate;
        }

        public void set(CARLDTO task, Object value) {
            ((TaskDTO) task).issueDate = (Long) value;
        }
    },
    returnDate(Long.class, FieldType.DATE) {
        @Override
        public Object get(CARLDTO task) {
            return ((TaskDTO) task).returnDate;
        }

        public void set(CARLDTO task, Object value) {
            ((TaskDTO) task).returnDate = (Long) value;
        }
    },
    eventDate(Long.class, FieldType.DATE) {
        @Override
        public Object get(CARLDTO task) {
            return ((TaskDTO) task).eventDate;
        }

        public void set(CARLDTO task, Object value) {
            ((TaskDTO) task).eventDate = (Long) value;
        }
    },

    /** total time */
    totalTime(Double.class, FieldType.TIME) {
        @Override
        public Object get(CARLDTO task) {
            return ((TaskDTO) task).totalTime;
        }

        public void set(CARLDTO task, Object value) {
            ((TaskDTO) task).totalTime = (Double) value;
        }
    },

    /** expected time */
    expectedTime(Double.class, FieldType.TIME) {
        @Override
        public Object get(CARLDTO task) {
            return ((TaskDTO) task).expectedTime;
        }

        public void set(CARLDTO task, Object value) {
            ((TaskDTO) task).expectedTime = (Double) value;
        }
    },

    /** maintStopTime */
    maintStopTime(Double.class, FieldType.TIME) {
        @Override
        public Object get(CARLDTO task) {
            return ((TaskDTO) task).maintStopTime;
        }

        public void set(CARLDTO task, Object value) {
            ((TaskDTO) task).maintStopTime = (Double) value;
        }
    },

    /** delay */
    delay(Double.class, FieldType.DOUBLE) {
        @Override
        public Object get(CARLDTO task) {
            return ((TaskDTO) task).delay;
        }

        public void set(CARLDTO task, Object value) {
            ((TaskDTO) task).delay = (Double) value;
        }
    },
    /** machine latitude */
    latitude(Double.class, FieldType.DOUBLE) {
        @Override
        public Object get(CARLDTO task) {
            return ((TaskDTO) task).latitude;
        }

        public void set(CARLDTO task, Object value) {
            ((TaskDTO) task).latitude = (Double) value;
        }
    },
    /** machine longitude */
    longitude(Double.class, FieldType.DOUBLE) {
        @Override
        public Object get(CARLDTO task) {
            return ((TaskDTO) task).longitude;
        }

        public void set(CARLDTO task, Object value) {
            ((TaskDTO) task).longitude = (Double) value;
        }
    },

    /** eqptBroken */
    eqptBroken(Boolean.class, FieldType.BOOLEAN) {
        @Override
        public Object get(CARLDTO task) {
            return ((TaskDTO) task).eqptBroken;
        }

        public void set(CARLDTO task, Object value) {
            ((TaskDTO) task).eqptBroken = (Boolean) value;
        }
    },

    /** eqptStop */
    eqptStop(Boolean.class, FieldType.BOOLEAN) {
        @Override
        public Object get(CARLDTO task) {
            return ((TaskDTO) task).eqptStop;
        }

        public void set(CARLDTO task, Object value) {
            ((TaskDTO) task).eqptStop = (Boolean) value;
        }
    },

    /** outOfGuarantee */
    outOfGuarantee(Boolean.class, FieldType.BOOLEAN) {
        @Override
        public Object get(CARLDTO task) {
            return ((TaskDTO) task).outOfGuarantee;
        }

        public void set(CARLDTO task, Object value) {
            ((TaskDTO) task).outOfGuarantee = (Boolean) value;
        }
    },

    /** availability */
    availability(Boolean.class, FieldType.BOOLEAN) {
        @Override
        public Object get(CARLDTO task) {
            return ((TaskDTO) task).availability;
        }

        public void set(CARLDTO task, Object value) {
            ((TaskDTO) task).availability = (Boolean) value;
        }
    },

    /** working reception */
    workRecept(Boolean.class, FieldType.BOOLEAN) {
        @Override
        public Object get(CARLDTO task) {
            return ((TaskDTO) task).workRecept;
        }

        public void set(CARLDTO task, Object value) {
            ((TaskDTO) task).workRecept = (Boolean) value;
        }
    },

    /*
     * ExceptView
     */
    exceptView(Boolean.class, FieldType.BOOLEAN) {
        @Override
        public Object get(CARLDTO task) {
            return ((TaskDTO) task).exceptView;
        }

        public void set(CARLDTO task, Object value) {
            ((TaskDTO) task).exceptView = (Boolean) value;
        }
    },

    /** workInvoice */
    workInvoice(Boolean.class, FieldType.BOOLEAN) {
        @Override
        public Object get(CARLDTO task) {
            return ((TaskDTO) task).workInvoice;
        }

        public void set(CARLDTO task, Object value) {
            ((TaskDTO) task).workInvoice = (Boolean) value;
        }
    },
    /** WOFromEstimate */
    WOFromEstimate(Boolean.class, FieldType.BOOLEAN) {
        @Override
        public Object get(CARLDTO task) {
            return ((TaskDTO) task).WOFromEstimate;
        }

        public void set(CARLDTO task, Object value) {
            ((TaskDTO) task).WOFromEstimate = (Boolean) value;
        }
    },
    /** workType */
    workType(String.class, FieldType.STRING) {
        @Override
        public Object get(CARLDTO task) {
            return ((TaskDTO) task).workType;
        }

        public void set(CARLDTO task, Object value) {
            ((TaskDTO) task).workType = (String) value;
        }
    },
    /** workPriority */
    workPriority(String.class, FieldType.STRING) {
        @Override
        public Object get(CARLDTO task) {
            return ((TaskDTO) task).workPriority;
        }

        public void set(CARLDTO task, Object value) {
            ((TaskDTO) task).workPriority = (String) value;
        }
    },
    /**
     * Same Java class as description but domain LONG_STRING, so only the domain marks it as long
     * text; this constant has no Javadoc.
     */
    comment(String.class, FieldType.LONG_STRING) {
        @Override
        public Object get(CARLDTO task) {
            return ((TaskDTO) task).comment;
        }

        public void set(CARLDTO task, Object value) {
            ((TaskDTO) task).comment = (String) value;
        }
    },
    /** code */
    code(String.class, FieldType.CODE) {
        @Override
        public Object get(CARLDTO task) {
            return ((TaskDTO) task).code;
        }

        public void set(CARLDTO task, Object value) {
            ((TaskDTO) task).code = (String) value;
        }
    },
    /** Comment Module */
    commentMR(String.class, FieldType.LONG_STRING) {
        @Override
        public Object get(CARLDTO task) {
            return ((TaskDTO) task).commentMR;
        }

        public void set(CARLDTO task, Object value) {
            ((TaskDTO) task).commentMR = (String) value;
        }
    },
    /** providerSite */
    providerSite(String.class, FieldType.STRING) {
        @Override
        public Object get(CARLDTO task) {
            return ((TaskDTO) task).providerSite;
        }

        public void set(CARLDTO task, Object value) {
            ((TaskDTO) task).providerSite = (String) value;
        }
    },
    /** providerVersion */
    providerVersion(String.class, FieldType.STRING) {
        @Override
        public Object get(CARLDTO task) {
            return ((TaskDTO) task).providerVersion;
        }

        public void set(CARLDTO task, Object value) {
            ((TaskDTO) task).providerVersion = (String) value;
        }
    },
    /** providerWorkId */
    providerWorkId(String.class, FieldType.STRING) {
        @Override
        public Object get(CARLDTO task) {
            return ((TaskDTO) task).providerWorkId;
        }

        public void set(CARLDTO task, Object value) {
            ((TaskDTO) task).providerWorkId = (String) value;
        }
    },
    /** technicalDomain */
    technicalDomain(String.class, FieldType.STRING) {
        @Override
        public Object get(CARLDTO task) {
            return ((TaskDTO) task).technicalDomain;
        }

        public void set(CARLDTO task, Object value) {
            ((TaskDTO) task).technicalDomain = (String) value;
        }
    },
    /** WOResult */
    WOResult(String.class, FieldType.STRING) {
        @Override
        public Object get(CARLDTO task) {
            return ((TaskDTO) task).WOResult;
        }

        public void set(CARLDTO task, Object value) {
            ((TaskDTO) task).WOResult = (String) value;
        }
    },
    /** continuation */
    continuation(String.class, FieldType.STRING) {
        @Override
        public Object get(CARLDTO task) {
            return ((TaskDTO) task).continuation;
        }

        public void set(CARLDTO task, Object value) {
            ((TaskDTO) task).continuation = (String) value;
        }
    },
    /** consequence */
    consequence(String.class, FieldType.STRING) {
        @Override
        public Object get(CARLDTO task) {
            return ((TaskDTO) task).consequence;
        }

        public void set(CARLDTO task, Object value) {
            ((TaskDTO) task).consequence = (String) value;
        }
    },
    /** weatherConditions */
    weatherConditions(String.class, FieldType.STRING) {
        @Override
        public Object get(CARLDTO task) {
            return ((TaskDTO) task).weatherConditions;
        }

        public void set(CARLDTO task, Object value) {
            ((TaskDTO) task).weatherConditions = (String) value;
        }
    },
    /** exploitationNumber */
    serviceNumber(String.class, FieldType.STRING) {
        @Override
        public Object get(CARLDTO task) {
            return ((TaskDTO) task).serviceNumber;
        }

        public void set(CARLDTO task, Object value) {
            ((TaskDTO) task).serviceNumber = (String) value;
        }
    },
    /** lineNumber */
    lineNumber(String.class, FieldType.STRING) {
        @Override
        public Object get(CARLDTO task) {
            return ((TaskDTO) task).lineNumber;
        }

        public void set(CARLDTO task, Object value) {
            ((TaskDTO) task).lineNumber = (String) value;
        }
    },
    /** createdBy */
    createdBy(ActorDTO.class, FieldType.ACTOR) {
        @Override
        public Object get(CARLDTO task) {
            return ((TaskDTO) task).createdBy;
        }

        public void set(CARLDTO task, Object value) {
            ((TaskDTO) task).createdBy = (ActorDTO) value;
        }
    },
    /** supervisor */
    supervisor(ActorDTO.class, FieldType.ACTOR) {
        @Override
        public Object get(CARLDTO task) {
            return ((TaskDTO) task).supervisor;
        }

        public void set(CARLDTO task, Object value) {
            ((TaskDTO) task).supervisor = (ActorDTO) value;
        }
    },
    /** assignedTo */
    assignedTo(ActorDTO.class, FieldType.ACTOR) {
        @Override
        public Object get(CARLDTO task) {
            return ((TaskDTO) task).assignedTo;
        }

        public void set(CARLDTO task, Object value) {
            ((TaskDTO) task).assignedTo = (ActorDTO) value;
        }
    },
    /** actionType */
    actionType(ExternalEntityDTO.class, FieldType.EXTERNALENTITY, "actionType") {
        @Override
        public Object get(CARLDTO task) {
            return ((TaskDTO) task).actionType;
        }

        public void set(CARLDTO task, Object value) {
            ((TaskDTO) task).actionType = (ExternalEntityDTO) value;
        }
    },
    /** symptom */
    symptom(ExternalEntityDTO.class, FieldType.EXTERNALENTITY, "symptom") {
        @Override
        public Object get(CARLDTO task) {
            return ((TaskDTO) task).symptom;
        }

        public void set(CARLDTO task, Object value) {
            ((TaskDTO) task).symptom = (ExternalEntityDTO) value;
        }
    },
    /** failureCause */
    failureCause(ExternalEntityDTO.class, FieldType.EXTERNALENTITY, "failureCause") {
        @Override
        public Object get(CARLDTO task) {
            return ((TaskDTO) task).failureCause;
        }

        public void set(CARLDTO task, Object value) {
            ((TaskDTO) task).failureCause = (ExternalEntityDTO) value;
        }
    },

    /** vendor */
    vendor(ExternalEntityDTO.class, FieldType.EXTERNALENTITY, "vendor") {
        @Override
        public Object get(CARLDTO task) {
            return ((TaskDTO) task).vendor;
        }

        public void set(CARLDTO task, Object value) {
            ((TaskDTO) task).vendor = (ExternalEntityDTO) value;
        }
    },

    /** cure */
    cure(ExternalEntityDTO.class, FieldType.EXTERNALENTITY, "cure") {
        @Override
        public Object get(CARLDTO task) {
            return ((TaskDTO) task).cure;
        }

        public void set(CARLDTO task, Object value) {
            ((TaskDTO) task).cure = (ExternalEntityDTO) value;
        }
    },

    /** guarantee */
    guarantee(ExternalEntityDTO.class, FieldType.EXTERNALENTITY, "guarantee") {
        @Override
        public Object get(CARLDTO task) {
            return ((TaskDTO) task).guarantee;
        }

        public void set(CARLDTO task, Object value) {
            ((TaskDTO) task).guarantee = (ExternalEntityDTO) value;
        }
    },

    /**
     * contractPeriod
     */
    contractPeriod(ExternalEntityDTO.class, FieldType.EXTERNALENTITY, "contractPeriod") {
        @Override
        public Object get(CARLDTO task) {
            return ((TaskDTO) task).contractPeriod;
        }

        public void set(CARLDTO task, Object value) {
            ((TaskDTO) task).contractPeriod = (ExternalEntityDTO) value;
        }
    },

    /** costCenter */
    costCenter(CostCenterDTO.class, FieldType.COST_CENTER) {
        @Override
        public Object get(CARLDTO task) {
            return ((TaskDTO) task).costCenter;
        }

        public void set(CARLDTO task, Object value) {
            ((TaskDTO) task).costCenter = (CostCenterDTO) value;
        }
    },
    /** site */
    site(ExternalEntityDTO.class, FieldType.EXTERNALENTITY, "site") {
        @Override
        public Object get(CARLDTO task) {
            return ((TaskDTO) task).site;
        }

        public void set(CARLDTO task, Object value) {
            ((TaskDTO) task).site = (ExternalEntityDTO) value;
        }
    },
    /** customer */
    customer(ExternalEntityDTO.class, FieldType.EXTERNALENTITY, "customer") {
        @Override
        public Object get(CARLDTO task) {
            return ((TaskDTO) task).customer;
        }

        public void set(CARLDTO task, Object value) {
            ((TaskDTO) task).customer = (ExternalEntityDTO) value;
        }
    },
    /** WOEstimate */
    WOEstimate(ExternalEntityDTO.class, FieldType.EXTERNALENTITY, "WOEstimate") {
        @Override
        public Object get(CARLDTO task) {
            return ((TaskDTO) task).WOEstimate;
        }

        public void set(CARLDTO task, Object value) {
            ((TaskDTO) task).WOEstimate = (ExternalEntityDTO) value;
        }
    },
    /** provider */
    provider(ExternalEntityDTO.class, FieldType.EXTERNALENTITY, "provider") {
        @Override
        public Object get(CARLDTO task) {
            return ((TaskDTO) task).provider;
        }

        public void set(CARLDTO task, Object value) {
            ((TaskDTO) task).provider = (ExternalEntityDTO) value;
        }
    },
    /** xtraTxt01 */
    xtraTxt01(String.class, FieldType.STRING) {
        @Override
        public Object get(CARLDTO task) {
            return ((TaskDTO) task).xtraTxt01;
        }

        public void set(CARLDTO task, Object value) {
            ((TaskDTO) task).xtraTxt01 = (String) value;
        }
    },
    /** xtraTxt02 */
    xtraTxt02(String.class, FieldType.STRING) {
        @Override
        public Object get(CARLDTO task) {
            return ((TaskDTO) task).xtraTxt02;
        }

        public void set(CARLDTO task, Object value) {
            ((TaskDTO) task).xtraTxt02 = (String) value;
        }
    },
    /** xtraTxt03 */
    xtraTxt03(String.class, FieldType.STRING) {
        @Override
        public Object get(CARLDTO task) {
            return ((TaskDTO) task).xtraTxt03;
        }

        public void set(CARLDTO task, Object value) {
            ((TaskDTO) task).xtraTxt03 = (String) value;
        }
    },
    /** xtraTxt04 */
    xtraTxt04(String.class, FieldType.STRING) {
        @Override
        public Object get(CARLDTO task) {
            return ((TaskDTO) task).xtraTxt04;
        }

        public void set(CARLDTO task, Object value) {
            ((TaskDTO) task).xtraTxt04 = (String) value;
        }
    },
    /** xtraTxt05 */
    xtraTxt05(String.class, FieldType.STRING) {
        @Override
        public Object get(CARLDTO task) {
            return ((TaskDTO) task).xtraTxt05;
        }

        public void set(CARLDTO task, Object value) {
            ((TaskDTO) task).xtraTxt05 = (String) value;
        }
    },
    /** xtraTxt06 */
    xtraTxt06(String.class, FieldType.STRING) {
        @Override
        public Object get(CARLDTO task) {
            return ((TaskDTO) task).xtraTxt06;
        }

        public void set(CARLDTO task, Object value) {
            ((TaskDTO) task).xtraTxt06 = (String) value;
        }
    },
    /** xtraTxt07 */
    xtraTxt07(String.class, FieldType.STRING) {
        @Override
        public Object get(CARLDTO task) {
            return ((TaskDTO) task).xtraTxt07;
        }

        public void set(CARLDTO task, Object value) {
            ((TaskDTO) task).xtraTxt07 = (String) value;
        }
    },
    /** xtraTxt08 */
    xtraTxt08(String.class, FieldType.STRING) {
        @Override
        public Object get(CARLDTO task) {
            return ((TaskDTO) task).xtraTxt08;
        }

        public void set(CARLDTO task, Object value) {
            ((TaskDTO) task).xtraTxt08 = (String) value;
        }
    },
    /** xtraTxt09 */
    xtraTxt09(String.class, FieldType.STRING) {
        @Override
        public Object get(CARLDTO task) {
            return ((TaskDTO) task).xtraTxt09;
        }

        public void set(CARLDTO task, Object value) {
            ((TaskDTO) task).xtraTxt09 = (String) value;
        }
    },
    /** xtraTxt10 */
    xtraTxt10(String.class, FieldType.STRING) {
        @Override
        public Object get(CARLDTO task) {
            return ((TaskDTO) task).xtraTxt10;
        }

        public void set(CARLDTO task, Object value) {
            ((TaskDTO) task).xtraTxt10 = (String) value;
        }
    },
    /** xtraNum01 */
    xtraNum01(Double.class, FieldType.DOUBLE) {
        @Override
        public Object get(CARLDTO task) {
            return ((TaskDTO) task).xtraNum01;
        }

        public void set(CARLDTO task, Object value) {
            ((TaskDTO) task).xtraNum01 = (Double) value;
        }
    },
    /** xtraNum02 */
    xtraNum02(Double.class, FieldType.DOUBLE) {
        @Override
        public Object get(CARLDTO task) {
            return ((TaskDTO) task).xtraNum02;
        }

        public void set(CARLDTO task, Object value) {
            ((TaskDTO) task).xtraNum02 = (Double) value;
        }
    },
    /** xtraNum03 */
    xtraNum03(Double.class, FieldType.DOUBLE) {
        @Override
        public Object get(CARLDTO task) {
            return ((TaskDTO) task).xtraNum03;
        }

        public void set(CARLDTO task, Object value) {
            ((TaskDTO) task).xtraNum03 = (Double) value;
        }
    },
    /** xtraBool01 */
    xtraBool01(Boolean.class, FieldType.BOOLEAN) {
        @Override
        public Object get(CARLDTO task) {
            return ((TaskDTO) task).xtraBool01;
        }

        public void set(CARLDTO task, Object value) {
            ((TaskDTO) task).xtraBool01 = (Boolean) value;
        }
    },
    /** xtraBool02 */
    xtraBool02(Boolean.class, FieldType.BOOLEAN) {
        @Override
        public Object get(CARLDTO task) {
            return ((TaskDTO) task).xtraBool02;
        }

        public void set(CARLDTO task, Object value) {
            ((TaskDTO) task).xtraBool02 = (Boolean) value;
        }
    },
    /** xtraBool03 */
    xtraBool03(Boolean.class, FieldType.BOOLEAN) {
        @Override
        public Object get(CARLDTO task) {
            return ((TaskDTO) task).xtraBool03;
        }

        public void set(CARLDTO task, Object value) {
            ((TaskDTO) task).xtraBool03 = (Boolean) value;
        }
    },
    /** xtraDate01 */
    xtraDate01(Long.class, FieldType.DATE) {
        @Override
        public Object get(CARLDTO task) {
            return ((TaskDTO) task).xtraDate01;
        }

        public void set(CARLDTO task, Object value) {
            ((TaskDTO) task).xtraDate01 = (Long) value;
        }
    },
    /** xtraDate02 */
    xtraDate02(Long.class, FieldType.DATE) {
        @Override
        public Object get(CARLDTO task) {
            return ((TaskDTO) task).xtraDate02;
        }

        public void set(CARLDTO task, Object value) {
            ((TaskDTO) task).xtraDate02 = (Long) value;
        }
    },
    /** xtraDate03 */
    xtraDate03(Long.class, FieldType.DATE) {
        @Override
        public Object get(CARLDTO task) {
            return ((TaskDTO) task).xtraDate03;
        }

        public void set(CARLDTO task, Object value) {
            ((TaskDTO) task).xtraDate03 = (Long) value;
        }
    },

    /**
     * getType returns the raw List.class, so element types are not recorded; the LIST_DOCUMENTS
     * domain is what identifies the contents. The cast in set is unchecked: at run time it only
     * checks that the value is a List, and a wrong element type surfaces later, when an element is
     * read as DocumentDTO. The lookup map also resolves the alias "document" to this constant.
     */
    documents(List.class, FieldType.LIST_DOCUMENTS) {
        @Override
        public Object get(CARLDTO task) {
            return ((TaskDTO) task).documents;
        }

        public void set(CARLDTO task, Object value) {
            ((TaskDTO) task).documents = (List<DocumentDTO>) value;
        }
    },
    /**
     * Same raw List.class and unchecked-cast behaviour as documents; the lookup map also resolves
     * "process" to this constant.
     */
    processes(List.class, FieldType.LIST_PROCESSES) {
        @Override
        public Object get(CARLDTO task) {
            return ((TaskDTO) task).processes;
        }

        public void set(CARLDTO task, Object value) {
            ((TaskDTO) task).processes = (List<TaskProcessDTO>) value;
        }
    },
    /**
     * The only list constant built with a sub-type, "item", the same string the item constant
     * carries.
     */
    consumptions(List.class, FieldType.LIST_CONSUMPTIONS, "item") {
        @Override
        public Object get(CARLDTO task) {
            return ((TaskDTO) task).consumptions;
        }

        public void set(CARLDTO task, Object value) {
            ((TaskDTO) task).consumptions = (List<ConsumptionDTO>) value;
        }
    },

    /**
     * Holds a String, like signatory below, but with the SIGNATURE domain; signatory,
     * signatureDate and commentSign are separate constants.
     */
    signature(String.class, FieldType.SIGNATURE) {
        @Override
        public Object get(CARLDTO task) {
            return ((TaskDTO) task).signature;
        }

        public void set(CARLDTO task, Object value) {
            ((TaskDTO) task).signature = (String) value;
        }
    },
    signatory(String.class, FieldType.STRING) {
        @Override
        public Object get(CARLDTO task) {
            return ((TaskDTO) task).signatory;
        }

        public void set(CARLDTO task, Object value) {
            ((TaskDTO) task).signatory = (String) value;
        }
    },
    signatureDate(Long.class, FieldType.DATE) {
        @Override
        public Object get(CARLDTO task) {
            return ((TaskDTO) task).signatureDate;
        }

        public void set(CARLDTO task, Object value) {
            ((TaskDTO) task).signatureDate = (Long) value;
        }
    },
    /** email */
    email(String.class, FieldType.STRING) {
        @Override
        public Object get(CARLDTO task) {
            return ((TaskDTO) task).email;
        }

        public void set(CARLDTO task, Object value) {
            ((TaskDTO) task).email = (String) value;
        }
    },
    /** commentSign */
    commentSign(String.class, FieldType.LONG_STRING) {
        @Override
        public Object get(CARLDTO task) {
            return ((TaskDTO) task).commentSign;
        }

        public void set(CARLDTO task, Object value) {
            ((TaskDTO) task).commentSign = (String) value;
        }
    },
    /** askedByPhone */
    askedByPhone(String.class, FieldType.STRING) {
        @Override
        public Object get(CARLDTO task) {
            return ((TaskDTO) task).askedByPhone;
        }

        public void set(CARLDTO task, Object value) {
            ((TaskDTO) task).askedByPhone = (String) value;
        }
    },
    amount(Double.class, FieldType.DOUBLE) {
        @Override
        public Object get(CARLDTO task) {
            return ((TaskDTO) task).amount;
        }

        public void set(CARLDTO task, Object value) {
            ((TaskDTO) task).amount = (Double) value;
        }
    },
    askedBy(String.class, FieldType.STRING) {
        @Override
        public Object get(CARLDTO task) {
            return ((TaskDTO) task).askedBy;
        }

        public void set(CARLDTO task, Object value) {
            ((TaskDTO) task).askedBy = (String) value;
        }
    },
    /**
     * No singular alias is registered for this list, so "occupation" is not found by
     * findByNameIgnoreCase; only "occupations" in any case resolves here.
     */
    occupations(List.class, FieldType.LIST_OCCUPATIONS) {
        @Override
        public Object get(CARLDTO task) {
            return ((TaskDTO) task).occupations;
        }

        public void set(CARLDTO task, Object value) {
            ((TaskDTO) task).occupations = (List<OccupationDTO>) value;
        }
    },
    /**
     * The constant name differs from the TaskDTO field it reaches: get and set read and write
     * unClose. findByNameIgnoreCase("unClose") therefore returns null, and only
     * "relanceHistorique" in any case resolves here.
     */
    relanceHistorique(Boolean.class, FieldType.BOOLEAN) {
        @Override
        public Object get(CARLDTO task) {
            return ((TaskDTO) task).unClose;
        }

        public void set(CARLDTO task, Object value) {
            ((TaskDTO) task).unClose = (Boolean) value;
        }
    },
    /**
     * The semicolon ends the constant list; it is required because fields and methods follow in
     * the enum body.
     */
    ;

    /**
     * Keys are lower-cased constant names plus the aliases "process" and "document". The map is
     * written only in the static block below and read by findByNameIgnoreCase. Its initialiser
     * comes before that block in the text, so it is created before the block fills it.
     */
    private static Map<String, TaskDTOField> fieldsByLowerCaseName = new HashMap<String, TaskDTOField>();

    static {
        // Every constant is constructed before this static block runs, so values() returns all of
        // them here.
        for (TaskDTOField field : TaskDTOField.values()) {
            // toLowerCase() with no argument uses the JVM default locale, and the lookup lowers
            // its input the same way. For example, "WOResult" is stored as "woresult" and
            // "xtraTxt01" as "xtratxt01". If two names lowered to the same key, the later constant
            // would replace the earlier one.
            fieldsByLowerCaseName.put(field.name().toLowerCase(), field);
        }
        // Noms alternatifs : "process" -> processes, "document" -> documents
        fieldsByLowerCaseName.put("process", processes);
        // The aliases are added after the loop, so an alias would overwrite any constant whose
        // lower-cased name equalled it. "process" and "document" do not collide with any constant
        // name, and both map to the plural list constants.
        fieldsByLowerCaseName.put("document", documents);
    }

    /**
     * The Java class that set casts values to; getType returns it. List constants store the raw
     * List.class.
     */
    private Class<?> type;
    /**
     * The FieldType category returned by getDomain. Constants with the same Java class, such as
     * TIME and DOUBLE, differ only here.
     */
    private FieldType domain;
    /**
     * Left null by the two-argument constructor; set only for constants declared with a third
     * argument, such as "box" for mainBox.
     */
    private String subTypeName;

    /**
     * Leaves subTypeName null; description, the date and actor constants and costCenter go through
     * this constructor.
     */
    private TaskDTOField(Class<?> type, FieldType domain) {
        this.type = type;
        this.domain = domain;
    }

    /**
     * Used by constants that need a sub-type name, for example the equipment, material,
     * external-entity and consumptions constants.
     */
    private TaskDTOField(Class<?> type, FieldType domain, String subTypeName) {
        this.type = type;
        this.domain = domain;
        this.subTypeName = subTypeName;
    }

    /**
     * Returns the class fixed at construction; for documents, processes, consumptions and
     * occupations that is List.class, with no element type.
     */
    @Override
    public Class<?> getType() {
        return type;
    }

    /**
     * Returns the FieldType given at construction; several constants share one domain, so it does
     * not identify a field on its own.
     */
    @Override
    public FieldType getDomain() {
        return domain;
    }

    /**
     * Returns "box" for mainBox, "material" for both referMaterial and material, and null for any
     * two-argument constant such as description or createdBy.
     */
    public String getSubTypeName() {
        return subTypeName;
    }

    /**
     * Recherche un champ d'entité en ignorant la casse
     * 
     * @param taskName
     *            nom de l'attribut recherché
     * @return TaskDTOField correspondant, ou null
     */
    public static TaskDTOField findByNameIgnoreCase(String taskName) {
        // A null name returns null instead of throwing. Otherwise the input is lower-cased and
        // looked up: "StartDate" becomes "startdate" and returns startDate, "Process" returns
        // processes through its alias, and an unknown name such as "unClose" gets null from
        // HashMap.get.
        return taskName == null ? null : fieldsByLowerCaseName.get(taskName.toLowerCase());
    }
}
