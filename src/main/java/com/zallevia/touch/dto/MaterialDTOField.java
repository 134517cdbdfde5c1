/*
 * Gives generic code typed, name-based read and write access to every field of a MaterialDTO, with
 * one enum constant per field. Each constant carries the Java class of the value, a FieldType
 * domain and, for linked entities, an optional sub-type name, and overrides get and set to cast
 * the CARLDTO to MaterialDTO and touch its field directly. A static table built when the class
 * loads maps lowercase constant names, plus two singular aliases, to constants, so
 * findByNameIgnoreCase can resolve a field name spelled in any letter case.
 */
package com.zallevia.touch.dto;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements DTOField so callers can work through the interface: they pick a constant, check
 * getType or getDomain to decide how to handle the value, then call get or set on a MaterialDTO.
 * Constants are declared before the fields and the static block, which Java requires, and they are
 * all built before that block runs.
 */
public enum MaterialDTOField implements DTOField {
	/**
	 * The only constant in this enum with the CODE domain; every other String field uses STRING,
	 * except comment, which uses LONG_STRING.
	 */
	code(String.class, FieldType.CODE) {
		// Every get in this enum follows this pattern: it casts the argument to MaterialDTO and
		// returns the field as an Object, so a CARLDTO of another class throws ClassCastException.
		// Primitive-looking values come back as their wrapper objects, and an unset field comes
		// back as null.
		@Override
		public Object get(CARLDTO object) {
			return ((MaterialDTO) object).code;
		}

		// Every set in this enum casts the value to the class passed to its constructor before
		// assigning it. A value of the wrong class throws ClassCastException and leaves the field
		// unchanged. A null value passes the cast and clears the field.
		@Override
		public void set(CARLDTO object, Object value) {
			((MaterialDTO) object).code = (String) value;
		}
	},
	/**
	 * The declared class here is String.class, so getType lets a caller convert raw input to a
	 * String before calling set.
	 */
	typeName(String.class, FieldType.STRING) {
		@Override
		public Object get(CARLDTO object) {
			return ((MaterialDTO) object).typeName;
		}

		@Override
		public void set(CARLDTO object, Object value) {
			((MaterialDTO) object).typeName = (String) value;
		}
	},
	description(String.class, FieldType.STRING) {
		@Override
		public Object get(CARLDTO object) {
			return ((MaterialDTO) object).description;
		}

		@Override
		public void set(CARLDTO object, Object value) {
			((MaterialDTO) object).description = (String) value;
		}
	},
	structure(String.class, FieldType.STRING) {
		@Override
		public Object get(CARLDTO object) {
			return ((MaterialDTO) object).structure;
		}

		@Override
		public void set(CARLDTO object, Object value) {
			((MaterialDTO) object).structure = (String) value;
		}
	},
	/**
	 * The status and statusDesc fields are two separate strings with no link between them in this
	 * enum. Setting one does not update the other.
	 */
	status(String.class, FieldType.STRING) {
		@Override
		public Object get(CARLDTO object) {
			return ((MaterialDTO) object).status;
		}

		@Override
		public void set(CARLDTO object, Object value) {
			((MaterialDTO) object).status = (String) value;
		}
	},
	statusDesc(String.class, FieldType.STRING) {
		@Override
		public Object get(CARLDTO object) {
			return ((MaterialDTO) object).statusDesc;
		}

		@Override
		public void set(CARLDTO object, Object value) {
			((MaterialDTO) object).statusDesc = (String) value;
		}
	},
	/**
	 * xtraTxt01 through xtraTxt10 are ten STRING fields with identical handling. Only the constant
	 * name picks which MaterialDTO field is read or written, for example
	 * findByNameIgnoreCase("XTRATXT03") resolves to xtraTxt03.
	 */
	xtraTxt01(String.class, FieldType.STRING) {
		@Override
		public Object get(CARLDTO object) {
			return ((MaterialDTO) object).xtraTxt01;
		}

		@Override
		public void set(CARLDTO object, Object value) {
			((MaterialDTO) object).xtraTxt01 = (String) value;
		}
	},
	xtraTxt02(String.class, FieldType.STRING) {
		@Override
		public Object get(CARLDTO object) {
			return ((MaterialDTO) object).xtraTxt02;
		}

		@Override
		public void set(CARLDTO object, Object value) {
			((MaterialDTO) object).xtraTxt02 = (String) value;
		}
	},
	xtraTxt03(String.class, FieldType.STRING) {
		@Override
		public Object get(CARLDTO object) {
			return ((MaterialDTO) object).xtraTxt03;
		}

		@Override
		public void set(CARLDTO object, Object value) {
			((MaterialDTO) object).xtraTxt03 = (String) value;
		}
	},
	xtraTxt04(String.class, FieldType.STRING) {
		@Override
		public Object get(CARLDTO object) {
			return ((MaterialDTO) object).xtraTxt04;
		}

		@Override
		public void set(CARLDTO object, Object value) {
			((MaterialDTO) object).xtraTxt04 = (String) value;
		}
	},
	xtraTxt05(String.class, FieldType.STRING) {
		@Override
		public Object get(CARLDTO object) {
			return ((MaterialDTO) object).xtraTxt05;
		}

		@Override
		public void set(CARLDTO object, Object value) {
			((MaterialDTO) object).xtraTxt05 = (String) value;
		}
	},
	xtraTxt06(String.class, FieldType.STRING) {
		@Override
		public Object get(CARLDTO object) {
			return ((MaterialDTO) object).xtraTxt06;
		}

		@Override
		public void set(CARLDTO object, Object value) {
			((MaterialDTO) object).xtraTxt06 = (String) value;
		}
	},
	xtraTxt07(String.class, FieldType.STRING) {
		@Override
		public Object get(CARLDTO object) {
			return ((MaterialDTO) object).xtraTxt07;
		}

		@Override
		public void set(CARLDTO object, Object value) {
			((MaterialDTO) object).xtraTxt07 = (String) value;
		}
	},
	xtraTxt08(String.class, FieldType.STRING) {
		@Override
		public Object get(CARLDTO object) {
			return ((MaterialDTO) object).xtraTxt08;
		}

		@Override
		public void set(CARLDTO object, Object value) {
			((MaterialDTO) object).xtraTxt08 = (String) value;
		}
	},
	xtraTxt09(String.class, FieldType.STRING) {
		@Override
		public Object get(CARLDTO object) {
			return ((MaterialDTO) object).xtraTxt09;
		}

		@Override
		public void set(CARLDTO object, Object value) {
			((MaterialDTO) object).xtraTxt09 = (String) value;
		}
	},
	xtraTxt10(String.class, FieldType.STRING) {
		@Override
		public Object get(CARLDTO object) {
			return ((MaterialDTO) object).xtraTxt10;
		}

		@Override
		public void set(CARLDTO object, Object value) {
			((MaterialDTO) object).xtraTxt10 = (String) value;
		}
	},
	/**
	 * Latitude and longitude are plain DOUBLE fields with no range check here. Any Double,
	 * including null, is stored exactly as given.
	 */
	latitude(Double.class, FieldType.DOUBLE) {
		@Override
		public Object get(CARLDTO object) {
			return ((MaterialDTO) object).latitude;
		}

		@Override
		public void set(CARLDTO object, Object value) {
			((MaterialDTO) object).latitude = (Double) value;
		}
	},
	longitude(Double.class, FieldType.DOUBLE) {
		@Override
		public Object get(CARLDTO object) {
			return ((MaterialDTO) object).longitude;
		}

		@Override
		public void set(CARLDTO object, Object value) {
			((MaterialDTO) object).longitude = (Double) value;
		}
	},
	/**
	 * xtraNum01 to xtraNum03 use Double.class, so set needs a Double. An Integer such as 5 fails
	 * the cast, while 5.0 is accepted.
	 */
	xtraNum01(Double.class, FieldType.DOUBLE) {
		@Override
		public Object get(CARLDTO object) {
			return ((MaterialDTO) object).xtraNum01;
		}

		@Override
		public void set(CARLDTO object, Object value) {
			((MaterialDTO) object).xtraNum01 = (Double) value;
		}
	},
	xtraNum02(Double.class, FieldType.DOUBLE) {
		@Override
		public Object get(CARLDTO object) {
			return ((MaterialDTO) object).xtraNum02;
		}

		@Override
		public void set(CARLDTO object, Object value) {
			((MaterialDTO) object).xtraNum02 = (Double) value;
		}
	},
	xtraNum03(Double.class, FieldType.DOUBLE) {
		@Override
		public Object get(CARLDTO object) {
			return ((MaterialDTO) object).xtraNum03;
		}

		@Override
		public void set(CARLDTO object, Object value) {
			((MaterialDTO) object).xtraNum03 = (Double) value;
		}
	},
	/**
	 * DATE-domain fields store a Long, not a date object. set therefore needs a boxed long, and
	 * passing a java.util.Date or an Integer throws ClassCastException.
	 */
	xtraDate01(Long.class, FieldType.DATE) {
		@Override
		public Object get(CARLDTO object) {
			return ((MaterialDTO) object).xtraDate01;
		}

		@Override
		public void set(CARLDTO object, Object value) {
			((MaterialDTO) object).xtraDate01 = (Long) value;
		}
	},
	xtraDate02(Long.class, FieldType.DATE) {
		@Override
		public Object get(CARLDTO object) {
			return ((MaterialDTO) object).xtraDate02;
		}

		@Override
		public void set(CARLDTO object, Object value) {
			((MaterialDTO) object).xtraDate02 = (Long) value;
		}
	},
	xtraDate03(Long.class, FieldType.DATE) {
		@Override
		public Object get(CARLDTO object) {
			return ((MaterialDTO) object).xtraDate03;
		}

		@Override
		public void set(CARLDTO object, Object value) {
			((MaterialDTO) object).xtraDate03 = (Long) value;
		}
	},
	/**
	 * BOOLEAN fields hold a Boolean object, so besides true and false they can also be null,
	 * meaning not set.
	 */
	xtraBool01(Boolean.class, FieldType.BOOLEAN) {
		@Override
		public Object get(CARLDTO object) {
			return ((MaterialDTO) object).xtraBool01;
		}

		@Override
		public void set(CARLDTO object, Object value) {
			((MaterialDTO) object).xtraBool01 = (Boolean) value;
		}
	},
	xtraBool02(Boolean.class, FieldType.BOOLEAN) {
		@Override
		public Object get(CARLDTO object) {
			return ((MaterialDTO) object).xtraBool02;
		}

		@Override
		public void set(CARLDTO object, Object value) {
			((MaterialDTO) object).xtraBool02 = (Boolean) value;
		}
	},
	xtraBool03(Boolean.class, FieldType.BOOLEAN) {
		@Override
		public Object get(CARLDTO object) {
			return ((MaterialDTO) object).xtraBool03;
		}

		@Override
		public void set(CARLDTO object, Object value) {
			((MaterialDTO) object).xtraBool03 = (Boolean) value;
		}
	},
	/**
	 * The same String.class as the STRING fields, but with the LONG_STRING domain. Callers that
	 * branch on getDomain can treat this text differently while the value handling stays the same.
	 */
	comment(String.class, FieldType.LONG_STRING) {
		@Override
		public Object get(CARLDTO object) {
			return ((MaterialDTO) object).comment;
		}

		@Override
		public void set(CARLDTO object, Object value) {
			((MaterialDTO) object).comment = (String) value;
		}
	},
	/**
	 * The three-argument constructor supplies a sub-type name, which getSubTypeName returns. Here
	 * the sub-type name "site" matches the constant name.
	 */
	site(ExternalEntityDTO.class, FieldType.EXTERNALENTITY, "site") {
		@Override
		public Object get(CARLDTO object) {
			return ((MaterialDTO) object).site;
		}

		@Override
		public void set(CARLDTO object, Object value) {
			((MaterialDTO) object).site = (ExternalEntityDTO) value;
		}
	},
	supplier(ExternalEntityDTO.class, FieldType.EXTERNALENTITY, "supplier") {
		@Override
		public Object get(CARLDTO object) {
			return ((MaterialDTO) object).supplier;
		}

		@Override
		public void set(CARLDTO object, Object value) {
			((MaterialDTO) object).supplier = (ExternalEntityDTO) value;
		}
	},
	/**
	 * The sub-type name "vendor" differs from the constant name, and support uses the same
	 * "vendor" sub-type. The constant name and the sub-type name are therefore separate keys, and
	 * two fields can share one sub-type.
	 */
	manufacturer(ExternalEntityDTO.class, FieldType.EXTERNALENTITY, "vendor") {
		@Override
		public Object get(CARLDTO object) {
			return ((MaterialDTO) object).manufacturer;
		}

		@Override
		public void set(CARLDTO object, Object value) {
			((MaterialDTO) object).manufacturer = (ExternalEntityDTO) value;
		}
	},
	support(ExternalEntityDTO.class, FieldType.EXTERNALENTITY, "vendor") {
		@Override
		public Object get(CARLDTO object) {
			return ((MaterialDTO) object).support;
		}

		@Override
		public void set(CARLDTO object, Object value) {
			((MaterialDTO) object).support = (ExternalEntityDTO) value;
		}
	},
	brand(ExternalEntityDTO.class, FieldType.EXTERNALENTITY, "brand") {
		@Override
		public Object get(CARLDTO object) {
			return ((MaterialDTO) object).brand;
		}

		@Override
		public void set(CARLDTO object, Object value) {
			((MaterialDTO) object).brand = (ExternalEntityDTO) value;
		}
	},
	customer(ExternalEntityDTO.class, FieldType.EXTERNALENTITY, "customer") {
		@Override
		public Object get(CARLDTO object) {
			return ((MaterialDTO) object).customer;
		}

		@Override
		public void set(CARLDTO object, Object value) {
			((MaterialDTO) object).customer = (ExternalEntityDTO) value;
		}
	},
	guarantee(ExternalEntityDTO.class, FieldType.EXTERNALENTITY, "guarantee") {
		@Override
		public Object get(CARLDTO object) {
			return ((MaterialDTO) object).guarantee;
		}

		@Override
		public void set(CARLDTO object, Object value) {
			((MaterialDTO) object).guarantee = (ExternalEntityDTO) value;
		}
	},
	/**
	 * Built with the two-argument constructor, so the COST_CENTER domain alone describes this link
	 * and getSubTypeName returns null.
	 */
	costCenter(CostCenterDTO.class, FieldType.COST_CENTER) {
		@Override
		public Object get(CARLDTO object) {
			return ((MaterialDTO) object).costCenter;
		}

		@Override
		public void set(CARLDTO object, Object value) {
			((MaterialDTO) object).costCenter = (CostCenterDTO) value;
		}
	},
	/**
	 * availGroup and safety follow the site pattern: EXTERNALENTITY domain with a sub-type name
	 * equal to the constant name.
	 */
	availGroup(ExternalEntityDTO.class, FieldType.EXTERNALENTITY, "availGroup") {
		@Override
		public Object get(CARLDTO object) {
			return ((MaterialDTO) object).availGroup;
		}

		@Override
		public void set(CARLDTO object, Object value) {
			((MaterialDTO) object).availGroup = (ExternalEntityDTO) value;
		}
	},
	safety(ExternalEntityDTO.class, FieldType.EXTERNALENTITY, "safety") {
		@Override
		public Object get(CARLDTO object) {
			return ((MaterialDTO) object).safety;
		}

		@Override
		public void set(CARLDTO object, Object value) {
			((MaterialDTO) object).safety = (ExternalEntityDTO) value;
		}
	},
	/**
	 * The only PATTERN-domain constant. It holds an ItemDTO and uses the sub-type name "item".
	 */
	item(ItemDTO.class, FieldType.PATTERN, "item") {
		@Override
		public Object get(CARLDTO object) {
			return ((MaterialDTO) object).item;
		}

		@Override
		public void set(CARLDTO object, Object value) {
			((MaterialDTO) object).item = (ItemDTO) value;
		}
	},
	/**
	 * reparable, readOnly and referMaterial are ordinary BOOLEAN fields. Nothing in this enum uses
	 * readOnly to block calls to set.
	 */
	reparable(Boolean.class, FieldType.BOOLEAN) {
		@Override
		public Object get(CARLDTO object) {
			return ((MaterialDTO) object).reparable;
		}

		@Override
		public void set(CARLDTO object, Object value) {
			((MaterialDTO) object).reparable = (Boolean) value;
		}
	},
	readOnly(Boolean.class, FieldType.BOOLEAN) {
		@Override
		public Object get(CARLDTO object) {
			return ((MaterialDTO) object).readOnly;
		}

		@Override
		public void set(CARLDTO object, Object value) {
			((MaterialDTO) object).readOnly = (Boolean) value;
		}
	},
	referMaterial(Boolean.class, FieldType.BOOLEAN) {
		@Override
		public Object get(CARLDTO object) {
			return ((MaterialDTO) object).referMaterial;
		}

		@Override
		public void set(CARLDTO object, Object value) {
			((MaterialDTO) object).referMaterial = (Boolean) value;
		}
	},
	/**
	 * Declared as a String, unlike the depreciationBegin date and the depreciationDuration number
	 * further down.
	 */
	depreciation(String.class, FieldType.STRING) {
		@Override
		public Object get(CARLDTO object) {
			return ((MaterialDTO) object).depreciation;
		}

		@Override
		public void set(CARLDTO object, Object value) {
			((MaterialDTO) object).depreciation = (String) value;
		}
	},
	orderRef(String.class, FieldType.STRING) {
		@Override
		public Object get(CARLDTO object) {
			return ((MaterialDTO) object).orderRef;
		}

		@Override
		public void set(CARLDTO object, Object value) {
			((MaterialDTO) object).orderRef = (String) value;
		}
	},
	orderRefRenewal(String.class, FieldType.STRING) {
		@Override
		public Object get(CARLDTO object) {
			return ((MaterialDTO) object).orderRefRenewal;
		}

		@Override
		public void set(CARLDTO object, Object value) {
			((MaterialDTO) object).orderRefRenewal = (String) value;
		}
	},
	/**
	 * The identifier-like fields from here to licenceNumber are plain STRING fields, not CODE.
	 * findByNameIgnoreCase does not search by their values.
	 */
	serialNumber(String.class, FieldType.STRING) {
		@Override
		public Object get(CARLDTO object) {
			return ((MaterialDTO) object).serialNumber;
		}

		@Override
		public void set(CARLDTO object, Object value) {
			((MaterialDTO) object).serialNumber = (String) value;
		}
	},
	eqptType(String.class, FieldType.STRING) {
		@Override
		public Object get(CARLDTO object) {
			return ((MaterialDTO) object).eqptType;
		}

		@Override
		public void set(CARLDTO object, Object value) {
			((MaterialDTO) object).eqptType = (String) value;
		}
	},
	criticality(String.class, FieldType.STRING) {
		@Override
		public Object get(CARLDTO object) {
			return ((MaterialDTO) object).criticality;
		}

		@Override
		public void set(CARLDTO object, Object value) {
			((MaterialDTO) object).criticality = (String) value;
		}
	},
	electricType(String.class, FieldType.STRING) {
		@Override
		public Object get(CARLDTO object) {
			return ((MaterialDTO) object).electricType;
		}

		@Override
		public void set(CARLDTO object, Object value) {
			((MaterialDTO) object).electricType = (String) value;
		}
	},
	electricClass(String.class, FieldType.STRING) {
		@Override
		public Object get(CARLDTO object) {
			return ((MaterialDTO) object).electricClass;
		}

		@Override
		public void set(CARLDTO object, Object value) {
			((MaterialDTO) object).electricClass = (String) value;
		}
	},
	/**
	 * This constant name starts with two capitals. The static table lowers it to "ecclass", so
	 * "ecClass", "ECCLASS" and "ECClass" all resolve here.
	 */
	ECClass(String.class, FieldType.STRING) {
		@Override
		public Object get(CARLDTO object) {
			return ((MaterialDTO) object).ECClass;
		}

		@Override
		public void set(CARLDTO object, Object value) {
			((MaterialDTO) object).ECClass = (String) value;
		}
	},
	/**
	 * logVersion is stored as free text, like the other STRING fields, with no parsing.
	 */
	logVersion(String.class, FieldType.STRING) {
		@Override
		public Object get(CARLDTO object) {
			return ((MaterialDTO) object).logVersion;
		}

		@Override
		public void set(CARLDTO object, Object value) {
			((MaterialDTO) object).logVersion = (String) value;
		}
	},
	chassisNumber(String.class, FieldType.STRING) {
		@Override
		public Object get(CARLDTO object) {
			return ((MaterialDTO) object).chassisNumber;
		}

		@Override
		public void set(CARLDTO object, Object value) {
			((MaterialDTO) object).chassisNumber = (String) value;
		}
	},
	licenceNumber(String.class, FieldType.STRING) {
		@Override
		public Object get(CARLDTO object) {
			return ((MaterialDTO) object).licenceNumber;
		}

		@Override
		public void set(CARLDTO object, Object value) {
			((MaterialDTO) object).licenceNumber = (String) value;
		}
	},
	/**
	 * The date fields from here to registerDate share the Long-based DATE handling described at
	 * xtraDate01.
	 */
	depreciationBegin(Long.class, FieldType.DATE) {
		@Override
		public Object get(CARLDTO object) {
			return ((MaterialDTO) object).depreciationBegin;
		}

		@Override
		public void set(CARLDTO object, Object value) {
			((MaterialDTO) object).depreciationBegin = (Long) value;
		}
	},
	residValueDate(Long.class, FieldType.DATE) {
		@Override
		public Object get(CARLDTO object) {
			return ((MaterialDTO) object).residValueDate;
		}

		@Override
		public void set(CARLDTO object, Object value) {
			((MaterialDTO) object).residValueDate = (Long) value;
		}
	},
	purchaseDate(Long.class, FieldType.DATE) {
		@Override
		public Object get(CARLDTO object) {
			return ((MaterialDTO) object).purchaseDate;
		}

		@Override
		public void set(CARLDTO object, Object value) {
			((MaterialDTO) object).purchaseDate = (Long) value;
		}
	},
	lastInventory(Long.class, FieldType.DATE) {
		@Override
		public Object get(CARLDTO object) {
			return ((MaterialDTO) object).lastInventory;
		}

		@Override
		public void set(CARLDTO object, Object value) {
			((MaterialDTO) object).lastInventory = (Long) value;
		}
	},
	putInServiceDate(Long.class, FieldType.DATE) {
		@Override
		public Object get(CARLDTO object) {
			return ((MaterialDTO) object).putInServiceDate;
		}

		@Override
		public void set(CARLDTO object, Object value) {
			((MaterialDTO) object).putInServiceDate = (Long) value;
		}
	},
	endGuarantee(Long.class, FieldType.DATE) {
		@Override
		public Object get(CARLDTO object) {
			return ((MaterialDTO) object).endGuarantee;
		}

		@Override
		public void set(CARLDTO object, Object value) {
			((MaterialDTO) object).endGuarantee = (Long) value;
		}
	},
	replacementDate(Long.class, FieldType.DATE) {
		@Override
		public Object get(CARLDTO object) {
			return ((MaterialDTO) object).replacementDate;
		}

		@Override
		public void set(CARLDTO object, Object value) {
			((MaterialDTO) object).replacementDate = (Long) value;
		}
	},
	registerDate(Long.class, FieldType.DATE) {
		@Override
		public Object get(CARLDTO object) {
			return ((MaterialDTO) object).registerDate;
		}

		@Override
		public void set(CARLDTO object, Object value) {
			((MaterialDTO) object).registerDate = (Long) value;
		}
	},
	/**
	 * The DOUBLE fields from here to life accept any Double or null. No relation between values,
	 * such as purchasePr against residualPr, is enforced here.
	 */
	increaseRate(Double.class, FieldType.DOUBLE) {
		@Override
		public Object get(CARLDTO object) {
			return ((MaterialDTO) object).increaseRate;
		}

		@Override
		public void set(CARLDTO object, Object value) {
			((MaterialDTO) object).increaseRate = (Double) value;
		}
	},
	depreciationDuration(Double.class, FieldType.DOUBLE) {
		@Override
		public Object get(CARLDTO object) {
			return ((MaterialDTO) object).depreciationDuration;
		}

		@Override
		public void set(CARLDTO object, Object value) {
			((MaterialDTO) object).depreciationDuration = (Double) value;
		}
	},
	replacementPr(Double.class, FieldType.DOUBLE) {
		@Override
		public Object get(CARLDTO object) {
			return ((MaterialDTO) object).replacementPr;
		}

		@Override
		public void set(CARLDTO object, Object value) {
			((MaterialDTO) object).replacementPr = (Double) value;
		}
	},
	purchasePr(Double.class, FieldType.DOUBLE) {
		@Override
		public Object get(CARLDTO object) {
			return ((MaterialDTO) object).purchasePr;
		}

		@Override
		public void set(CARLDTO object, Object value) {
			((MaterialDTO) object).purchasePr = (Double) value;
		}
	},
	residualPr(Double.class, FieldType.DOUBLE) {
		@Override
		public Object get(CARLDTO object) {
			return ((MaterialDTO) object).residualPr;
		}

		@Override
		public void set(CARLDTO object, Object value) {
			((MaterialDTO) object).residualPr = (Double) value;
		}
	},
	/**
	 * computeResidualPr is a stored Double like residualPr. get returns the field's value and does
	 * not compute anything.
	 */
	computeResidualPr(Double.class, FieldType.DOUBLE) {
		@Override
		public Object get(CARLDTO object) {
			return ((MaterialDTO) object).computeResidualPr;
		}

		@Override
		public void set(CARLDTO object, Object value) {
			((MaterialDTO) object).computeResidualPr = (Double) value;
		}
	},
	/**
	 * guaranteeMainMeasure and guaranteeMainMeasure2 pair with mainMeasurePoint and
	 * mainMeasurePoint2 below only by name. Nothing in this enum links them.
	 */
	guaranteeMainMeasure(Double.class, FieldType.DOUBLE) {
		@Override
		public Object get(CARLDTO object) {
			return ((MaterialDTO) object).guaranteeMainMeasure;
		}

		@Override
		public void set(CARLDTO object, Object value) {
			((MaterialDTO) object).guaranteeMainMeasure = (Double) value;
		}
	},
	guaranteeMainMeasure2(Double.class, FieldType.DOUBLE) {
		@Override
		public Object get(CARLDTO object) {
			return ((MaterialDTO) object).guaranteeMainMeasure2;
		}

		@Override
		public void set(CARLDTO object, Object value) {
			((MaterialDTO) object).guaranteeMainMeasure2 = (Double) value;
		}
	},
	life(Double.class, FieldType.DOUBLE) {
		@Override
		public Object get(CARLDTO object) {
			return ((MaterialDTO) object).life;
		}

		@Override
		public void set(CARLDTO object, Object value) {
			((MaterialDTO) object).life = (Double) value;
		}
	},
	/**
	 * The ACTOR-domain link has no sub-type name, so getSubTypeName returns null for it.
	 */
	supervisor(ActorDTO.class, FieldType.ACTOR) {
		@Override
		public Object get(CARLDTO object) {
			return ((MaterialDTO) object).supervisor;
		}

		@Override
		public void set(CARLDTO object, Object value) {
			((MaterialDTO) object).supervisor = (ActorDTO) value;
		}
	},
	/**
	 * A LOCATIONBOX link whose sub-type name "locationBox" differs from the constant name
	 * locationBoxLink.
	 */
	locationBoxLink(LocationBoxDTO.class, FieldType.LOCATIONBOX, "locationBox") {
		@Override
		public Object get(CARLDTO object) {
			return ((MaterialDTO) object).locationBoxLink;
		}

		@Override
		public void set(CARLDTO object, Object value) {
			((MaterialDTO) object).locationBoxLink = (LocationBoxDTO) value;
		}
	},
	/**
	 * mainBoxLink and family both hold an EquipmentDTO in the EQUIPMENT domain. Only their
	 * sub-type names, "box" and "family", tell the two links apart.
	 */
	mainBoxLink(EquipmentDTO.class, FieldType.EQUIPMENT, "box") {
		@Override
		public Object get(CARLDTO object) {
			return ((MaterialDTO) object).mainBoxLink;
		}

		@Override
		public void set(CARLDTO object, Object value) {
			((MaterialDTO) object).mainBoxLink = (EquipmentDTO) value;
		}
	},
	family(EquipmentDTO.class, FieldType.EQUIPMENT, "family") {
		@Override
		public Object get(CARLDTO object) {
			return ((MaterialDTO) object).family;
		}

		@Override
		public void set(CARLDTO object, Object value) {
			((MaterialDTO) object).family = (EquipmentDTO) value;
		}
	},
	/**
	 * The field refers to another MaterialDTO, so the set on this constant can make one material
	 * point to another, or to itself, since nothing here forbids that.
	 */
	materialLink(MaterialDTO.class, FieldType.MATERIAL, "material") {
		@Override
		public Object get(CARLDTO object) {
			return ((MaterialDTO) object).materialLink;
		}

		@Override
		public void set(CARLDTO object, Object value) {
			((MaterialDTO) object).materialLink = (MaterialDTO) value;
		}
	},
	/**
	 * MEASURE_POINT links are built without a sub-type name, like costCenter and supervisor.
	 */
	mainMeasurePoint(MeasurePointDTO.class, FieldType.MEASURE_POINT) {
		@Override
		public Object get(CARLDTO object) {
			return ((MaterialDTO) object).mainMeasurePoint;
		}

		@Override
		public void set(CARLDTO object, Object value) {
			((MaterialDTO) object).mainMeasurePoint = (MeasurePointDTO) value;
		}
	},
	mainMeasurePoint2(MeasurePointDTO.class, FieldType.MEASURE_POINT) {
		@Override
		public Object get(CARLDTO object) {
			return ((MaterialDTO) object).mainMeasurePoint2;
		}

		@Override
		public void set(CARLDTO object, Object value) {
			((MaterialDTO) object).mainMeasurePoint2 = (MeasurePointDTO) value;
		}
	},
	/**
	 * The last EXTERNALENTITY link, with a sub-type name equal to its constant name.
	 */
	budgAcc(ExternalEntityDTO.class, FieldType.EXTERNALENTITY, "budgAcc") {
		@Override
		public Object get(CARLDTO object) {
			return ((MaterialDTO) object).budgAcc;
		}

		@Override
		public void set(CARLDTO object, Object value) {
			((MaterialDTO) object).budgAcc = (ExternalEntityDTO) value;
		}
	},
	/**
	 * getType reports the raw List.class, so the element type is not checked. set stores the given
	 * list reference without checking or converting its elements, and LIST_CHARACTERISTICS is the
	 * only hint about what the list holds.
	 */
	characts(List.class, FieldType.LIST_CHARACTERISTICS) {
		@Override
		public Object get(CARLDTO object) {
			return ((MaterialDTO) object).characts;
		}

		@Override
		public void set(CARLDTO object, Object value) {
			((MaterialDTO) object).characts = (List) value;
		}
	},
	/**
	 * Like characts, but with the LIST_DOCUMENTS domain. Both list constants can also be found by
	 * a singular alias added in the static block.
	 */
	documents(List.class, FieldType.LIST_DOCUMENTS) {
		@Override
		public Object get(CARLDTO object) {
			return ((MaterialDTO) object).documents;
		}

		@Override
		public void set(CARLDTO object, Object value) {
			((MaterialDTO) object).documents = (List) value;
		}
	};

	/**
	 * The Java class that set casts values to. It matches the declared class of the MaterialDTO
	 * field and is returned by getType.
	 */
	private Class<?> type;

	/**
	 * The FieldType category that callers can branch on. Several constants share one class but
	 * differ in domain, for example String with CODE, STRING or LONG_STRING.
	 */
	private FieldType domain;

	/**
	 * Holds null for every constant built with the two-argument constructor. It is set only for
	 * the linked-entity constants that pass a third argument.
	 */
	private String subTypeName;

	/**
	 * Filled once in the static block and only read afterwards, by findByNameIgnoreCase. Keys are
	 * lowercase names and aliases, and values are constants.
	 */
	private static Map<String, MaterialDTOField> fieldsByLowerCaseName = new HashMap<>();

	static {
		// values() returns the constants in declaration order. If two names lowered to the same
		// key, the later put would replace the earlier one, but every name here lowers to a
		// distinct key.
		for (MaterialDTOField field : values()) {
			// Keys are lowered with toLowerCase(), which uses the default locale.
			// findByNameIgnoreCase lowers its argument the same way, so stored keys and lookups
			// stay consistent.
			fieldsByLowerCaseName.put(field.name().toLowerCase(), field);
		}

		// Aliases are added after the loop, so they sit next to the plural keys "characts" and
		// "documents". Both the singular and plural spellings resolve to the same constant, for
		// example "Charact" becomes "charact" and then characts.
		fieldsByLowerCaseName.put("charact", MaterialDTOField.characts);
		fieldsByLowerCaseName.put("document", MaterialDTOField.documents);

	}

	/**
	 * Leaves subTypeName null. This constructor is used for scalar fields and for links described
	 * by their domain alone.
	 */
	private MaterialDTOField(Class<?> type, FieldType domain) {
		this.type = type;
		this.domain = domain;
	}

	/**
	 * Used for linked-entity fields that need a sub-type name in addition to their domain.
	 */
	private MaterialDTOField(Class<?> type, FieldType domain,
	        String subTypeName) {
		this.type = type;
		this.domain = domain;
		this.subTypeName = subTypeName;
	}

	/**
	 * Callers can check this class before calling set to avoid a ClassCastException.
	 */
	@Override
	public Class<?> getType() {
		return type;
	}

	@Override
	public FieldType getDomain() {
		return domain;
	}

	/**
	 * Returns null for constants without a sub-type name, so callers must handle null before using
	 * the result.
	 */
	@Override
	public String getSubTypeName() {
		return subTypeName;
	}
	
	/**
	 * Lowers the input and looks it up in the static table, so matching ignores letter case but
	 * still needs the full name or one of the aliases. For example "PurchaseDate" becomes
	 * "purchasedate" and resolves to purchaseDate. A null name returns null without a lookup, and
	 * an unknown name returns null because HashMap.get finds no entry, so callers must check for
	 * null.
	 */
	public static MaterialDTOField findByNameIgnoreCase(String name) {
		return name == null ? null : fieldsByLowerCaseName.get(name.toLowerCase());
	}
}
