/*
 * Lets callers read and write each field of an item record by name, without direct field access,
 * by giving every field an enum constant with its own get and set. Each constant casts the CARLDTO
 * it receives to ItemDTO and the value to the field's class. Each constant also carries a Java
 * class, a FieldType domain and, for some entity references, a sub-type name, which the DTOField
 * getters return. A table built once when the class loads maps lowercased names, plus two singular
 * aliases, to constants, and findByNameIgnoreCase reads from it. Passing a non-ItemDTO item, or a
 * value that is neither null nor an instance of the cast class, throws ClassCastException.
 */
package com.zallevia.touch.dto;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each constant overrides get and set with a plain field access instead of reflection. The class
 * given to the constructor is only metadata that getType returns: get and set never read it and do
 * their own casts.
 */
public enum ItemDTOField implements DTOField {
    /**
     * The code field is the only String field here that is declared with FieldType.CODE rather
     * than STRING. A consumer that switches on getDomain can treat it differently, while getType
     * still reports String.
     */
    code(String.class, FieldType.CODE) {
        @Override
        public Object get(CARLDTO item) {
            // Casting item to ItemDTO is a precondition that every constant shares. Another
            // CARLDTO subtype throws ClassCastException, and a null item fails with
            // NullPointerException when the field is accessed.
            return ((ItemDTO) item).code;
        }

        // The cast runs before the assignment. A wrong value, such as an Integer, throws
        // ClassCastException and leaves the item unchanged, while null passes the cast and is
        // assigned.
        @Override
        public void set(CARLDTO item, Object value) {
            ((ItemDTO) item).code = (String) value;
        }
    },
    /**
     * Each String constant differs from the others only in the field it touches, so copying one is
     * the pattern for adding a field. The new ItemDTO field must exist for the cast-and-access
     * body to compile.
     */
    typeName(String.class, FieldType.STRING) {
        @Override
        public Object get(CARLDTO item) {
            return ((ItemDTO) item).typeName;
        }

        @Override
        public void set(CARLDTO item, Object value) {
            ((ItemDTO) item).typeName = (String) value;
        }
    },
    description(String.class, FieldType.STRING) {
        @Override
        public Object get(CARLDTO item) {
            return ((ItemDTO) item).description;
        }

        @Override
        public void set(CARLDTO item, Object value) {
            ((ItemDTO) item).description = (String) value;
        }
    },
    structure(String.class, FieldType.STRING) {
        @Override
        public Object get(CARLDTO item) {
            return ((ItemDTO) item).structure;
        }

        @Override
        public void set(CARLDTO item, Object value) {
            ((ItemDTO) item).structure = (String) value;
        }
    },
    /**
     * The status and statusDesc values are set independently. No constant here derives one from
     * the other or keeps them in step.
     */
    status(String.class, FieldType.STRING) {
        @Override
        public Object get(CARLDTO item) {
            return ((ItemDTO) item).status;
        }

        @Override
        public void set(CARLDTO item, Object value) {
            ((ItemDTO) item).status = (String) value;
        }
    },
    statusDesc(String.class, FieldType.STRING) {
        @Override
        public Object get(CARLDTO item) {
            return ((ItemDTO) item).statusDesc;
        }

        @Override
        public void set(CARLDTO item, Object value) {
            ((ItemDTO) item).statusDesc = (String) value;
        }
    },
    /**
     * The ten xtraTxt constants use the same body. Any constant added to the enum enters the
     * lookup table automatically, because the static initializer walks values().
     */
    xtraTxt01(String.class, FieldType.STRING) {
        @Override
        public Object get(CARLDTO item) {
            return ((ItemDTO) item).xtraTxt01;
        }

        @Override
        public void set(CARLDTO item, Object value) {
            ((ItemDTO) item).xtraTxt01 = (String) value;
        }
    },
    xtraTxt02(String.class, FieldType.STRING) {
        @Override
        public Object get(CARLDTO item) {
            return ((ItemDTO) item).xtraTxt02;
        }

        @Override
        public void set(CARLDTO item, Object value) {
            ((ItemDTO) item).xtraTxt02 = (String) value;
        }
    },
    xtraTxt03(String.class, FieldType.STRING) {
        @Override
        public Object get(CARLDTO item) {
            return ((ItemDTO) item).xtraTxt03;
        }

        @Override
        public void set(CARLDTO item, Object value) {
            ((ItemDTO) item).xtraTxt03 = (String) value;
        }
    },
    xtraTxt04(String.class, FieldType.STRING) {
        @Override
        public Object get(CARLDTO item) {
            return ((ItemDTO) item).xtraTxt04;
        }

        @Override
        public void set(CARLDTO item, Object value) {
            ((ItemDTO) item).xtraTxt04 = (String) value;
        }
    },
    xtraTxt05(String.class, FieldType.STRING) {
        @Override
        public Object get(CARLDTO item) {
            return ((ItemDTO) item).xtraTxt05;
        }

        @Override
        public void set(CARLDTO item, Object value) {
            ((ItemDTO) item).xtraTxt05 = (String) value;
        }
    },
    xtraTxt06(String.class, FieldType.STRING) {
        @Override
        public Object get(CARLDTO item) {
            return ((ItemDTO) item).xtraTxt06;
        }

        @Override
        public void set(CARLDTO item, Object value) {
            ((ItemDTO) item).xtraTxt06 = (String) value;
        }
    },
    xtraTxt07(String.class, FieldType.STRING) {
        @Override
        public Object get(CARLDTO item) {
            return ((ItemDTO) item).xtraTxt07;
        }

        @Override
        public void set(CARLDTO item, Object value) {
            ((ItemDTO) item).xtraTxt07 = (String) value;
        }
    },
    xtraTxt08(String.class, FieldType.STRING) {
        @Override
        public Object get(CARLDTO item) {
            return ((ItemDTO) item).xtraTxt08;
        }

        @Override
        public void set(CARLDTO item, Object value) {
            ((ItemDTO) item).xtraTxt08 = (String) value;
        }
    },
    xtraTxt09(String.class, FieldType.STRING) {
        @Override
        public Object get(CARLDTO item) {
            return ((ItemDTO) item).xtraTxt09;
        }

        @Override
        public void set(CARLDTO item, Object value) {
            ((ItemDTO) item).xtraTxt09 = (String) value;
        }
    },
    xtraTxt10(String.class, FieldType.STRING) {
        @Override
        public Object get(CARLDTO item) {
            return ((ItemDTO) item).xtraTxt10;
        }

        @Override
        public void set(CARLDTO item, Object value) {
            ((ItemDTO) item).xtraTxt10 = (String) value;
        }
    },
    /**
     * A cast to Double does not widen boxed numbers. set(item, 5) passes an Integer and throws
     * ClassCastException, while set(item, 5.0) stores 5.0. This holds for every Double-typed
     * constant below, including the quantities and rates.
     */
    latitude(Double.class, FieldType.DOUBLE) {
        @Override
        public Object get(CARLDTO item) {
            return ((ItemDTO) item).latitude;
        }

        @Override
        public void set(CARLDTO item, Object value) {
            ((ItemDTO) item).latitude = (Double) value;
        }
    },
    longitude(Double.class, FieldType.DOUBLE) {
        @Override
        public Object get(CARLDTO item) {
            return ((ItemDTO) item).longitude;
        }

        @Override
        public void set(CARLDTO item, Object value) {
            ((ItemDTO) item).longitude = (Double) value;
        }
    },
    /**
     * xtraNum01 through xtraNum03 follow the Double pattern above, with the same strict cast, so
     * integral input must be converted to a Double first.
     */
    xtraNum01(Double.class, FieldType.DOUBLE) {
        @Override
        public Object get(CARLDTO item) {
            return ((ItemDTO) item).xtraNum01;
        }

        @Override
        public void set(CARLDTO item, Object value) {
            ((ItemDTO) item).xtraNum01 = (Double) value;
        }
    },
    xtraNum02(Double.class, FieldType.DOUBLE) {
        @Override
        public Object get(CARLDTO item) {
            return ((ItemDTO) item).xtraNum02;
        }

        @Override
        public void set(CARLDTO item, Object value) {
            ((ItemDTO) item).xtraNum02 = (Double) value;
        }
    },
    xtraNum03(Double.class, FieldType.DOUBLE) {
        @Override
        public Object get(CARLDTO item) {
            return ((ItemDTO) item).xtraNum03;
        }

        @Override
        public void set(CARLDTO item, Object value) {
            ((ItemDTO) item).xtraNum03 = (Double) value;
        }
    },
    /**
     * Date fields report FieldType.DATE but hold a Long. A caller must convert to Long before
     * calling set: a java.util.Date, or an Integer such as 0, fails the cast.
     */
    xtraDate01(Long.class, FieldType.DATE) {
        @Override
        public Object get(CARLDTO item) {
            return ((ItemDTO) item).xtraDate01;
        }

        @Override
        public void set(CARLDTO item, Object value) {
            ((ItemDTO) item).xtraDate01 = (Long) value;
        }
    },
    xtraDate02(Long.class, FieldType.DATE) {
        @Override
        public Object get(CARLDTO item) {
            return ((ItemDTO) item).xtraDate02;
        }

        @Override
        public void set(CARLDTO item, Object value) {
            ((ItemDTO) item).xtraDate02 = (Long) value;
        }
    },
    xtraDate03(Long.class, FieldType.DATE) {
        @Override
        public Object get(CARLDTO item) {
            return ((ItemDTO) item).xtraDate03;
        }

        @Override
        public void set(CARLDTO item, Object value) {
            ((ItemDTO) item).xtraDate03 = (Long) value;
        }
    },
    /**
     * Boolean fields take a Boolean object or null. A String such as "true" is not parsed and
     * throws ClassCastException.
     */
    xtraBool01(Boolean.class, FieldType.BOOLEAN) {
        @Override
        public Object get(CARLDTO item) {
            return ((ItemDTO) item).xtraBool01;
        }

        @Override
        public void set(CARLDTO item, Object value) {
            ((ItemDTO) item).xtraBool01 = (Boolean) value;
        }
    },
    xtraBool02(Boolean.class, FieldType.BOOLEAN) {
        @Override
        public Object get(CARLDTO item) {
            return ((ItemDTO) item).xtraBool02;
        }

        @Override
        public void set(CARLDTO item, Object value) {
            ((ItemDTO) item).xtraBool02 = (Boolean) value;
        }
    },
    xtraBool03(Boolean.class, FieldType.BOOLEAN) {
        @Override
        public Object get(CARLDTO item) {
            return ((ItemDTO) item).xtraBool03;
        }

        @Override
        public void set(CARLDTO item, Object value) {
            ((ItemDTO) item).xtraBool03 = (Boolean) value;
        }
    },
    /**
     * This is the first constant built with the three-argument constructor, so getSubTypeName
     * returns "site". The sub-type often matches the constant name, but manufacturer and
     * mainVendor both use "vendor", so callers must read it and not derive it from name().
     */
    site(ExternalEntityDTO.class, FieldType.EXTERNALENTITY, "site") {
        @Override
        public Object get(CARLDTO item) {
            return ((ItemDTO) item).site;
        }

        @Override
        public void set(CARLDTO item, Object value) {
            ((ItemDTO) item).site = (ExternalEntityDTO) value;
        }
    },
    /**
     * The pattern, canCopy and typeCopy values are only stored and returned. Neither get nor set
     * on any constant consults them.
     */
    pattern(Boolean.class, FieldType.BOOLEAN) {
        @Override
        public Object get(CARLDTO item) {
            return ((ItemDTO) item).pattern;
        }

        @Override
        public void set(CARLDTO item, Object value) {
            ((ItemDTO) item).pattern = (Boolean) value;
        }
    },
    canCopy(Boolean.class, FieldType.BOOLEAN) {
        @Override
        public Object get(CARLDTO item) {
            return ((ItemDTO) item).canCopy;
        }

        @Override
        public void set(CARLDTO item, Object value) {
            ((ItemDTO) item).canCopy = (Boolean) value;
        }
    },
    typeCopy(Boolean.class, FieldType.BOOLEAN) {
        @Override
        public Object get(CARLDTO item) {
            return ((ItemDTO) item).typeCopy;
        }

        @Override
        public void set(CARLDTO item, Object value) {
            ((ItemDTO) item).typeCopy = (Boolean) value;
        }
    },
    stockable(Boolean.class, FieldType.BOOLEAN) {
        @Override
        public Object get(CARLDTO item) {
            return ((ItemDTO) item).stockable;
        }

        @Override
        public void set(CARLDTO item, Object value) {
            ((ItemDTO) item).stockable = (Boolean) value;
        }
    },
    /**
     * Not to be confused with batches further down. findByNameIgnoreCase("batch") returns this
     * Boolean constant, not the list of batches, because no alias points "batch" elsewhere.
     */
    batch(Boolean.class, FieldType.BOOLEAN) {
        @Override
        public Object get(CARLDTO item) {
            return ((ItemDTO) item).batch;
        }

        @Override
        public void set(CARLDTO item, Object value) {
            ((ItemDTO) item).batch = (Boolean) value;
        }
    },
    reparable(Boolean.class, FieldType.BOOLEAN) {
        @Override
        public Object get(CARLDTO item) {
            return ((ItemDTO) item).reparable;
        }

        @Override
        public void set(CARLDTO item, Object value) {
            ((ItemDTO) item).reparable = (Boolean) value;
        }
    },
    outStockPurchase(Boolean.class, FieldType.BOOLEAN) {
        @Override
        public Object get(CARLDTO item) {
            return ((ItemDTO) item).outStockPurchase;
        }

        @Override
        public void set(CARLDTO item, Object value) {
            ((ItemDTO) item).outStockPurchase = (Boolean) value;
        }
    },
    overBook(Boolean.class, FieldType.BOOLEAN) {
        @Override
        public Object get(CARLDTO item) {
            return ((ItemDTO) item).overBook;
        }

        @Override
        public void set(CARLDTO item, Object value) {
            ((ItemDTO) item).overBook = (Boolean) value;
        }
    },
    registered(Boolean.class, FieldType.BOOLEAN) {
        @Override
        public Object get(CARLDTO item) {
            return ((ItemDTO) item).registered;
        }

        @Override
        public void set(CARLDTO item, Object value) {
            ((ItemDTO) item).registered = (Boolean) value;
        }
    },
    immobilization(Boolean.class, FieldType.BOOLEAN) {
        @Override
        public Object get(CARLDTO item) {
            return ((ItemDTO) item).immobilization;
        }

        @Override
        public void set(CARLDTO item, Object value) {
            ((ItemDTO) item).immobilization = (Boolean) value;
        }
    },
    deliveryCtrl(Boolean.class, FieldType.BOOLEAN) {
        @Override
        public Object get(CARLDTO item) {
            return ((ItemDTO) item).deliveryCtrl;
        }

        @Override
        public void set(CARLDTO item, Object value) {
            ((ItemDTO) item).deliveryCtrl = (Boolean) value;
        }
    },
    stockPurchase(Boolean.class, FieldType.BOOLEAN) {
        @Override
        public Object get(CARLDTO item) {
            return ((ItemDTO) item).stockPurchase;
        }

        @Override
        public void set(CARLDTO item, Object value) {
            ((ItemDTO) item).stockPurchase = (Boolean) value;
        }
    },
    printLabel(Boolean.class, FieldType.BOOLEAN) {
        @Override
        public Object get(CARLDTO item) {
            return ((ItemDTO) item).printLabel;
        }

        @Override
        public void set(CARLDTO item, Object value) {
            ((ItemDTO) item).printLabel = (Boolean) value;
        }
    },
    referItem(Boolean.class, FieldType.BOOLEAN) {
        @Override
        public Object get(CARLDTO item) {
            return ((ItemDTO) item).referItem;
        }

        @Override
        public void set(CARLDTO item, Object value) {
            ((ItemDTO) item).referItem = (Boolean) value;
        }
    },
    /**
     * The readOnly value is only a stored flag. No set method in this enum checks it before
     * writing, so any enforcement has to happen in the caller.
     */
    readOnly(Boolean.class, FieldType.BOOLEAN) {
        @Override
        public Object get(CARLDTO item) {
            return ((ItemDTO) item).readOnly;
        }

        @Override
        public void set(CARLDTO item, Object value) {
            ((ItemDTO) item).readOnly = (Boolean) value;
        }
    },
    /**
     * The name PMP is upper case, so its lookup key is "pmp". findByNameIgnoreCase("Pmp") and
     * findByNameIgnoreCase("PMP") both return this constant.
     */
    PMP(Double.class, FieldType.DOUBLE) {
        @Override
        public Object get(CARLDTO item) {
            return ((ItemDTO) item).PMP;
        }

        @Override
        public void set(CARLDTO item, Object value) {
            ((ItemDTO) item).PMP = (Double) value;
        }
    },
    standardPr(Double.class, FieldType.DOUBLE) {
        @Override
        public Object get(CARLDTO item) {
            return ((ItemDTO) item).standardPr;
        }

        @Override
        public void set(CARLDTO item, Object value) {
            ((ItemDTO) item).standardPr = (Double) value;
        }
    },
    weight(Double.class, FieldType.DOUBLE) {
        @Override
        public Object get(CARLDTO item) {
            return ((ItemDTO) item).weight;
        }

        @Override
        public void set(CARLDTO item, Object value) {
            ((ItemDTO) item).weight = (Double) value;
        }
    },
    miniQty(Double.class, FieldType.DOUBLE) {
        @Override
        public Object get(CARLDTO item) {
            return ((ItemDTO) item).miniQty;
        }

        @Override
        public void set(CARLDTO item, Object value) {
            ((ItemDTO) item).miniQty = (Double) value;
        }
    },
    /**
     * The testBreakPeriodicity and lastTestBreak fields are written separately. Setting one does
     * not recompute the other.
     */
    testBreakPeriodicity(Double.class, FieldType.DOUBLE) {
        @Override
        public Object get(CARLDTO item) {
            return ((ItemDTO) item).testBreakPeriodicity;
        }

        @Override
        public void set(CARLDTO item, Object value) {
            ((ItemDTO) item).testBreakPeriodicity = (Double) value;
        }
    },
    /**
     * The miniQty, maxiQty, reorderQty and safetyQty values are written with no cross-check. set
     * will store a maxiQty lower than miniQty if asked.
     */
    maxiQty(Double.class, FieldType.DOUBLE) {
        @Override
        public Object get(CARLDTO item) {
            return ((ItemDTO) item).maxiQty;
        }

        @Override
        public void set(CARLDTO item, Object value) {
            ((ItemDTO) item).maxiQty = (Double) value;
        }
    },
    reorderQty(Double.class, FieldType.DOUBLE) {
        @Override
        public Object get(CARLDTO item) {
            return ((ItemDTO) item).reorderQty;
        }

        @Override
        public void set(CARLDTO item, Object value) {
            ((ItemDTO) item).reorderQty = (Double) value;
        }
    },
    safetyQty(Double.class, FieldType.DOUBLE) {
        @Override
        public Object get(CARLDTO item) {
            return ((ItemDTO) item).safetyQty;
        }

        @Override
        public void set(CARLDTO item, Object value) {
            ((ItemDTO) item).safetyQty = (Double) value;
        }
    },
    itemPerLabelQty(Double.class, FieldType.DOUBLE) {
        @Override
        public Object get(CARLDTO item) {
            return ((ItemDTO) item).itemPerLabelQty;
        }

        @Override
        public void set(CARLDTO item, Object value) {
            ((ItemDTO) item).itemPerLabelQty = (Double) value;
        }
    },
    possessionRate(Double.class, FieldType.DOUBLE) {
        @Override
        public Object get(CARLDTO item) {
            return ((ItemDTO) item).possessionRate;
        }

        @Override
        public void set(CARLDTO item, Object value) {
            ((ItemDTO) item).possessionRate = (Double) value;
        }
    },
    reorderCost(Double.class, FieldType.DOUBLE) {
        @Override
        public Object get(CARLDTO item) {
            return ((ItemDTO) item).reorderCost;
        }

        @Override
        public void set(CARLDTO item, Object value) {
            ((ItemDTO) item).reorderCost = (Double) value;
        }
    },
    life(Double.class, FieldType.DOUBLE) {
        @Override
        public Object get(CARLDTO item) {
            return ((ItemDTO) item).life;
        }

        @Override
        public void set(CARLDTO item, Object value) {
            ((ItemDTO) item).life = (Double) value;
        }
    },
    increaseRate(Double.class, FieldType.DOUBLE) {
        @Override
        public Object get(CARLDTO item) {
            return ((ItemDTO) item).increaseRate;
        }

        @Override
        public void set(CARLDTO item, Object value) {
            ((ItemDTO) item).increaseRate = (Double) value;
        }
    },
    /**
     * Writing any field through these setters does not touch lastUpdate or modifiedBy. A caller
     * that wants them kept current must set them explicitly.
     */
    lastUpdate(Long.class, FieldType.DATE) {
        @Override
        public Object get(CARLDTO item) {
            return ((ItemDTO) item).lastUpdate;
        }

        @Override
        public void set(CARLDTO item, Object value) {
            ((ItemDTO) item).lastUpdate = (Long) value;
        }
    },
    lastTestBreak(Long.class, FieldType.DATE) {
        @Override
        public Object get(CARLDTO item) {
            return ((ItemDTO) item).lastTestBreak;
        }

        @Override
        public void set(CARLDTO item, Object value) {
            ((ItemDTO) item).lastTestBreak = (Long) value;
        }
    },
    /**
     * Integer fields reject Long and Double values. set(item, 2L) or set(item, 2.0) throws
     * ClassCastException, while set(item, 2) stores 2.
     */
    decimal(Integer.class, FieldType.INTEGER) {
        @Override
        public Object get(CARLDTO item) {
            return ((ItemDTO) item).decimal;
        }

        @Override
        public void set(CARLDTO item, Object value) {
            ((ItemDTO) item).decimal = (Integer) value;
        }
    },
    modeQty(Integer.class, FieldType.INTEGER) {
        @Override
        public Object get(CARLDTO item) {
            return ((ItemDTO) item).modeQty;
        }

        @Override
        public void set(CARLDTO item, Object value) {
            ((ItemDTO) item).modeQty = (Integer) value;
        }
    },
    unit(String.class, FieldType.STRING) {
        @Override
        public Object get(CARLDTO item) {
            return ((ItemDTO) item).unit;
        }

        @Override
        public void set(CARLDTO item, Object value) {
            ((ItemDTO) item).unit = (String) value;
        }
    },
    categoryType(String.class, FieldType.STRING) {
        @Override
        public Object get(CARLDTO item) {
            return ((ItemDTO) item).categoryType;
        }

        @Override
        public void set(CARLDTO item, Object value) {
            ((ItemDTO) item).categoryType = (String) value;
        }
    },
    barCode(String.class, FieldType.STRING) {
        @Override
        public Object get(CARLDTO item) {
            return ((ItemDTO) item).barCode;
        }

        @Override
        public void set(CARLDTO item, Object value) {
            ((ItemDTO) item).barCode = (String) value;
        }
    },
    manufacturerReference(String.class, FieldType.STRING) {
        @Override
        public Object get(CARLDTO item) {
            return ((ItemDTO) item).manufacturerReference;
        }

        @Override
        public void set(CARLDTO item, Object value) {
            ((ItemDTO) item).manufacturerReference = (String) value;
        }
    },
    conditioning(String.class, FieldType.STRING) {
        @Override
        public Object get(CARLDTO item) {
            return ((ItemDTO) item).conditioning;
        }

        @Override
        public void set(CARLDTO item, Object value) {
            ((ItemDTO) item).conditioning = (String) value;
        }
    },
    comment(String.class, FieldType.STRING) {
        @Override
        public Object get(CARLDTO item) {
            return ((ItemDTO) item).comment;
        }

        @Override
        public void set(CARLDTO item, Object value) {
            ((ItemDTO) item).comment = (String) value;
        }
    },
    eqptType(String.class, FieldType.STRING) {
        @Override
        public Object get(CARLDTO item) {
            return ((ItemDTO) item).eqptType;
        }

        @Override
        public void set(CARLDTO item, Object value) {
            ((ItemDTO) item).eqptType = (String) value;
        }
    },
    electricType(String.class, FieldType.STRING) {
        @Override
        public Object get(CARLDTO item) {
            return ((ItemDTO) item).electricType;
        }

        @Override
        public void set(CARLDTO item, Object value) {
            ((ItemDTO) item).electricType = (String) value;
        }
    },
    electricClass(String.class, FieldType.STRING) {
        @Override
        public Object get(CARLDTO item) {
            return ((ItemDTO) item).electricClass;
        }

        @Override
        public void set(CARLDTO item, Object value) {
            ((ItemDTO) item).electricClass = (String) value;
        }
    },
    /**
     * The key for ECClass is "ecclass". No other constant lowercases to the same string, so the
     * loop in the static block never overwrites it.
     */
    ECClass(String.class, FieldType.STRING) {
        @Override
        public Object get(CARLDTO item) {
            return ((ItemDTO) item).ECClass;
        }

        @Override
        public void set(CARLDTO item, Object value) {
            ((ItemDTO) item).ECClass = (String) value;
        }
    },
    /**
     * This reference to another entity is declared with the external-entity domain, and its
     * sub-type name repeats the constant name. Code that resolves these references by sub-type
     * would look up "budgAcc".
     */
    budgAcc(ExternalEntityDTO.class, FieldType.EXTERNALENTITY, "budgAcc") {
        @Override
        public Object get(CARLDTO item) {
            return ((ItemDTO) item).budgAcc;
        }

        @Override
        public void set(CARLDTO item, Object value) {
            ((ItemDTO) item).budgAcc = (ExternalEntityDTO) value;
        }
    },
    /**
     * Like material, parentFamily and modifiedBy below, costCenter uses the two-argument
     * constructor. getSubTypeName therefore returns null, and its own FieldType tells callers what
     * kind of entity it holds.
     */
    costCenter(CostCenterDTO.class, FieldType.COST_CENTER) {
        @Override
        public Object get(CARLDTO item) {
            return ((ItemDTO) item).costCenter;
        }

        @Override
        public void set(CARLDTO item, Object value) {
            ((ItemDTO) item).costCenter = (CostCenterDTO) value;
        }
    },
    purchaseType(ExternalEntityDTO.class, FieldType.EXTERNALENTITY, "purchaseType") {
        @Override
        public Object get(CARLDTO item) {
            return ((ItemDTO) item).purchaseType;
        }

        @Override
        public void set(CARLDTO item, Object value) {
            ((ItemDTO) item).purchaseType = (ExternalEntityDTO) value;
        }
    },
    account(ExternalEntityDTO.class, FieldType.EXTERNALENTITY, "account") {
        @Override
        public Object get(CARLDTO item) {
            return ((ItemDTO) item).account;
        }

        @Override
        public void set(CARLDTO item, Object value) {
            ((ItemDTO) item).account = (ExternalEntityDTO) value;
        }
    },
    /**
     * The manufacturer constant shares the "vendor" sub-type with mainVendor. Both hold
     * ExternalEntityDTO values of the same sub-type, but they remain separate fields that are read
     * and written independently.
     */
    manufacturer(ExternalEntityDTO.class, FieldType.EXTERNALENTITY, "vendor") {
        @Override
        public Object get(CARLDTO item) {
            return ((ItemDTO) item).manufacturer;
        }

        @Override
        public void set(CARLDTO item, Object value) {
            ((ItemDTO) item).manufacturer = (ExternalEntityDTO) value;
        }
    },
    brand(ExternalEntityDTO.class, FieldType.EXTERNALENTITY, "brand") {
        @Override
        public Object get(CARLDTO item) {
            return ((ItemDTO) item).brand;
        }

        @Override
        public void set(CARLDTO item, Object value) {
            ((ItemDTO) item).brand = (ExternalEntityDTO) value;
        }
    },
    tax(ExternalEntityDTO.class, FieldType.EXTERNALENTITY, "tax") {
        @Override
        public Object get(CARLDTO item) {
            return ((ItemDTO) item).tax;
        }

        @Override
        public void set(CARLDTO item, Object value) {
            ((ItemDTO) item).tax = (ExternalEntityDTO) value;
        }
    },
    /**
     * A value set here is not copied into manufacturer, and manufacturer is not copied here, even
     * though both use the same sub-type.
     */
    mainVendor(ExternalEntityDTO.class, FieldType.EXTERNALENTITY,"vendor"){
        @Override
        public Object get(CARLDTO item) {
            return ((ItemDTO) item).mainVendor;
        }

        @Override
        public void set(CARLDTO item, Object value) {
            ((ItemDTO) item).mainVendor= (ExternalEntityDTO) value;
        }
    },
    availGroup(ExternalEntityDTO.class, FieldType.EXTERNALENTITY,"availGroup"){
        @Override
        public Object get(CARLDTO item) {
            return ((ItemDTO) item).availGroup;
        }

        @Override
        public void set(CARLDTO item, Object value) {
            ((ItemDTO) item).availGroup= (ExternalEntityDTO) value;
        }
    },
    /**
     * MaterialDTO, EquipmentDTO and ActorDTO values are cast strictly, like the other types. An
     * ExternalEntityDTO passed to these setters throws ClassCastException.
     */
    material(MaterialDTO.class, FieldType.MATERIAL) {
        @Override
        public Object get(CARLDTO item) {
            return ((ItemDTO) item).material;
        }

        @Override
        public void set(CARLDTO item, Object value) {
            ((ItemDTO) item).material = (MaterialDTO) value;
        }
    },
    parentFamily(EquipmentDTO.class, FieldType.EQUIPMENT) {
        @Override
        public Object get(CARLDTO item) {
            return ((ItemDTO) item).parentFamily;
        }

        @Override
        public void set(CARLDTO item, Object value) {
            ((ItemDTO) item).parentFamily = (EquipmentDTO) value;
        }
    },
    modifiedBy(ActorDTO.class, FieldType.ACTOR) {
        @Override
        public Object get(CARLDTO item) {
            return ((ItemDTO) item).modifiedBy;
        }

        @Override
        public void set(CARLDTO item, Object value) {
            ((ItemDTO) item).modifiedBy = (ActorDTO) value;
        }
    },
    /**
     * The raw List cast checks only that value is a List or null, and its elements are not
     * inspected here. The lookup also reaches this constant through the alias "charact".
     */
    characts(List.class, FieldType.LIST_CHARACTERISTICS) {
        @Override
        public Object get(CARLDTO item) {
            return ((ItemDTO) item).characts;
        }

        @Override
        public void set(CARLDTO item, Object value) {
            ((ItemDTO) item).characts = (List) value;
        }
    },
    /**
     * The alias "document" also points here, so both "documents" and "document" resolve to this
     * constant in any letter case.
     */
    documents(List.class, FieldType.LIST_DOCUMENTS) {
        @Override
        public Object get(CARLDTO item) {
            return ((ItemDTO) item).documents;
        }

        @Override
        public void set(CARLDTO item, Object value) {
            ((ItemDTO) item).documents = (List) value;
        }
    },
    /**
     * This is the last list field. It has no singular alias in the table, so only "batches" in any
     * letter case finds it.
     */
    batches(List.class, FieldType.LIST_BATCHES) {
        @Override
        public Object get(CARLDTO item) {
            return ((ItemDTO) item).batches;
        }

        @Override
        public void set(CARLDTO item, Object value) {
            ((ItemDTO) item).batches = (List) value;
        }
    };

    /**
     * The table is filled once in the static initializer and only read afterwards by
     * findByNameIgnoreCase. Every constant and caller shares this one instance.
     */
    private static Map<String, ItemDTOField> fieldsByLowerCaseName;
    /**
     * This is the class that getType reports. For the three list constants it is the raw List,
     * with no element type attached.
     */
    private Class<?> type;
    /**
     * The domain tells callers how to handle the value, for example CODE, DATE or LIST_DOCUMENTS.
     * The getters return it unchanged.
     */
    private FieldType domain;
    /**
     * This stays null for every constant built with the two-argument constructor.
     */
    private String subTypeName;

    static {
        // Java constructs all enum constants before the rest of the static initializer runs.
        // values() is therefore complete here, and the table holds every constant by the time any
        // lookup can happen.
        fieldsByLowerCaseName = new HashMap<>();

        for (ItemDTOField field : ItemDTOField.values()) {
            // Both the keys here and the queries in findByNameIgnoreCase are lowercased with the
            // JVM default locale. They match as long as that locale is the same at class load and
            // at lookup. For example, "xtraTxt01" is stored as "xtratxt01".
            fieldsByLowerCaseName.put(field.name().toLowerCase(), field);
        }

        // The aliases are put after the loop so the table holds both forms. Neither "charact" nor
        // "document" equals any lowercased constant name, so both put calls add keys and no entry
        // is replaced.
        fieldsByLowerCaseName.put("charact", characts);
        fieldsByLowerCaseName.put("document", documents);
    }

    /**
     * Enum constructors are implicitly private. This overload leaves subTypeName null.
     */
    private ItemDTOField(Class<?> type, FieldType domain) {
        this.type = type;
        this.domain = domain;
    }

    /**
     * Only the constants for external-entity references call this overload, each with a sub-type
     * name.
     */
    private ItemDTOField(Class<?> type, FieldType domain, String subTypeName) {
        this.type = type;
        this.domain = domain;
        this.subTypeName = subTypeName;
    }


    /**
     * Callers can check a value against this class before calling set to avoid the
     * ClassCastException thrown inside the constant.
     */
    @Override
    public Class<?> getType() {
        return type;
    }

    /**
     * The domain is fixed per constant when the enum is constructed and never changes.
     */
    @Override
    public FieldType getDomain() {
        return domain;
    }

    /**
     * Returns null unless the constant passed a third argument, so callers must handle null for
     * most fields.
     */
    @Override
    public String getSubTypeName() {
        return subTypeName;
    }

    /**
     * A null name returns null without touching the table, and an unknown name also returns null,
     * so the two cases look the same to the caller. For example, "ecCLASS" becomes "ecclass" and
     * finds ECClass, "Charact" finds characts through its alias, and "colour" finds nothing.
     */
    public static ItemDTOField findByNameIgnoreCase(String name) {
        return name == null ? null : fieldsByLowerCaseName.get(name.toLowerCase());
    }
}
