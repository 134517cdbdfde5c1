/*
 * Maps each filterable property of a MaterialFilterDTO to an enum constant that can read and write
 * that property through the generic CARLDTO type, so callers can handle fields by constant instead
 * of by direct field access. Each constant records the Java class of its values and a FieldType
 * domain, and external-entity references also record a sub-type name; the DTOField getters expose
 * all three. Every get and set casts its argument to MaterialFilterDTO before touching the field,
 * so the constants work only on that DTO. A static map keyed by lowercased constant names is
 * filled once when the enum class initializes, and it serves case-insensitive lookup by name.
 */
package com.zallevia.touch.dto;

import java.util.HashMap;
import java.util.Map;

/**
 * Constants are declared in the order that values() returns them, which is also the order the
 * lookup map is filled. The constant names double as lookup keys, so renaming a constant changes
 * which strings findByNameIgnoreCase accepts.
 */
public enum MaterialFilterDTOField implements DTOField {

	/**
	 * Only this constant uses FieldType.CODE. The other String-valued constants use
	 * FieldType.STRING, so code that branches on the domain can single this one out even though
	 * its value class is the same String.
	 */
	code(String.class, FieldType.CODE) {
			// Each constant overrides get with a cast to MaterialFilterDTO. Passing any other
			// CARLDTO subtype throws ClassCastException, and passing null throws
			// NullPointerException on the field access, so callers must pair these constants with
			// material filter objects only.
			@Override
			public Object get( CARLDTO materialFilter ) {
				return ( (MaterialFilterDTO)materialFilter ).code;
			}

			// The value is assigned as a plain Object, which compiles only because the target
			// field itself holds Object. The String.class given above is metadata for callers and
			// is not enforced here, so a value of any class is stored as it is.
			@Override
			public void set( CARLDTO materialFilter, Object value ) {
				( (MaterialFilterDTO)materialFilter ).code = value;
			}
		},
	/**
	 * The constants from typeName through statusDesc follow the same pattern: String metadata, the
	 * FieldType.STRING domain, and an Object assignment in set.
	 */
	typeName(String.class, FieldType.STRING) {
			@Override
			public Object get( CARLDTO materialFilter ) {
				return ( (MaterialFilterDTO)materialFilter ).typeName;
			}

			@Override
			public void set( CARLDTO materialFilter, Object value ) {
				( (MaterialFilterDTO)materialFilter ).typeName = value;
			}
		},
	description(String.class, FieldType.STRING) {
			@Override
			public Object get( CARLDTO materialFilter ) {
				return ( (MaterialFilterDTO)materialFilter ).description;
			}

			@Override
			public void set( CARLDTO materialFilter, Object value ) {
				( (MaterialFilterDTO)materialFilter ).description = value;
			}
		},
	structure(String.class, FieldType.STRING) {
			@Override
			public Object get( CARLDTO materialFilter ) {
				return ( (MaterialFilterDTO)materialFilter ).structure;
			}

			@Override
			public void set( CARLDTO materialFilter, Object value ) {
				( (MaterialFilterDTO)materialFilter ).structure = value;
			}
		},
	status(String.class, FieldType.STRING) {
			@Override
			public Object get( CARLDTO materialFilter ) {
				return ( (MaterialFilterDTO)materialFilter ).status;
			}

			@Override
			public void set( CARLDTO materialFilter, Object value ) {
				( (MaterialFilterDTO)materialFilter ).status = value;
			}
		},
	statusDesc(String.class, FieldType.STRING) {
			@Override
			public Object get( CARLDTO materialFilter ) {
				return ( (MaterialFilterDTO)materialFilter ).statusDesc;
			}

			@Override
			public void set( CARLDTO materialFilter, Object value ) {
				( (MaterialFilterDTO)materialFilter ).statusDesc = value;
			}
		},
	/**
	 * xtraTxt01 to xtraTxt10 are ten parallel String slots that behave identically. Each override
	 * names its field directly, so adding another slot needs both a new constant here and a
	 * matching field on MaterialFilterDTO.
	 */
	xtraTxt01(String.class, FieldType.STRING) {
			@Override
			public Object get( CARLDTO materialFilter ) {
				return ( (MaterialFilterDTO)materialFilter ).xtraTxt01;
			}

			@Override
			public void set( CARLDTO materialFilter, Object value ) {
				( (MaterialFilterDTO)materialFilter ).xtraTxt01 = value;
			}
		},
	xtraTxt02(String.class, FieldType.STRING) {
			@Override
			public Object get( CARLDTO materialFilter ) {
				return ( (MaterialFilterDTO)materialFilter ).xtraTxt02;
			}

			@Override
			public void set( CARLDTO materialFilter, Object value ) {
				( (MaterialFilterDTO)materialFilter ).xtraTxt02 = value;
			}
		},
	xtraTxt03(String.class, FieldType.STRING) {
			@Override
			public Object get( CARLDTO materialFilter ) {
				return ( (MaterialFilterDTO)materialFilter ).xtraTxt03;
			}

			@Override
			public void set( CARLDTO materialFilter, Object value ) {
				( (MaterialFilterDTO)materialFilter ).xtraTxt03 = value;
			}
		},
	xtraTxt04(String.class, FieldType.STRING) {
			@Override
			public Object get( CARLDTO materialFilter ) {
				return ( (MaterialFilterDTO)materialFilter ).xtraTxt04;
			}

			@Override
			public void set( CARLDTO materialFilter, Object value ) {
				( (MaterialFilterDTO)materialFilter ).xtraTxt04 = value;
			}
		},
	xtraTxt05(String.class, FieldType.STRING) {
			@Override
			public Object get( CARLDTO materialFilter ) {
				return ( (MaterialFilterDTO)materialFilter ).xtraTxt05;
			}

			@Override
			public void set( CARLDTO materialFilter, Object value ) {
				( (MaterialFilterDTO)materialFilter ).xtraTxt05 = value;
			}
		},
	xtraTxt06(String.class, FieldType.STRING) {
			@Override
			public Object get( CARLDTO materialFilter ) {
				return ( (MaterialFilterDTO)materialFilter ).xtraTxt06;
			}

			@Override
			public void set( CARLDTO materialFilter, Object value ) {
				( (MaterialFilterDTO)materialFilter ).xtraTxt06 = value;
			}
		},
	xtraTxt07(String.class, FieldType.STRING) {
			@Override
			public Object get( CARLDTO materialFilter ) {
				return ( (MaterialFilterDTO)materialFilter ).xtraTxt07;
			}

			@Override
			public void set( CARLDTO materialFilter, Object value ) {
				( (MaterialFilterDTO)materialFilter ).xtraTxt07 = value;
			}
		},
	xtraTxt08(String.class, FieldType.STRING) {
			@Override
			public Object get( CARLDTO materialFilter ) {
				return ( (MaterialFilterDTO)materialFilter ).xtraTxt08;
			}

			@Override
			public void set( CARLDTO materialFilter, Object value ) {
				( (MaterialFilterDTO)materialFilter ).xtraTxt08 = value;
			}
		},
	xtraTxt09(String.class, FieldType.STRING) {
			@Override
			public Object get( CARLDTO materialFilter ) {
				return ( (MaterialFilterDTO)materialFilter ).xtraTxt09;
			}

			@Override
			public void set( CARLDTO materialFilter, Object value ) {
				( (MaterialFilterDTO)materialFilter ).xtraTxt09 = value;
			}
		},
	xtraTxt10(String.class, FieldType.STRING) {
			@Override
			public Object get( CARLDTO materialFilter ) {
				return ( (MaterialFilterDTO)materialFilter ).xtraTxt10;
			}

			@Override
			public void set( CARLDTO materialFilter, Object value ) {
				( (MaterialFilterDTO)materialFilter ).xtraTxt10 = value;
			}
		},
	/**
	 * latitude, longitude and the xtraNum slots declare Double.class with FieldType.DOUBLE, yet
	 * set still stores whatever object it receives. An Integer or a String would be kept unchanged
	 * instead of being converted.
	 */
	latitude(Double.class, FieldType.DOUBLE) {
			@Override
			public Object get( CARLDTO materialFilter ) {
				return ( (MaterialFilterDTO)materialFilter ).latitude;
			}

			@Override
			public void set( CARLDTO materialFilter, Object value ) {
				( (MaterialFilterDTO)materialFilter ).latitude = value;
			}
		},
	longitude(Double.class, FieldType.DOUBLE) {
			@Override
			public Object get( CARLDTO materialFilter ) {
				return ( (MaterialFilterDTO)materialFilter ).longitude;
			}

			@Override
			public void set( CARLDTO materialFilter, Object value ) {
				( (MaterialFilterDTO)materialFilter ).longitude = value;
			}
		},
	xtraNum01(Double.class, FieldType.DOUBLE) {
			@Override
			public Object get( CARLDTO materialFilter ) {
				return ( (MaterialFilterDTO)materialFilter ).xtraNum01;
			}

			@Override
			public void set( CARLDTO materialFilter, Object value ) {
				( (MaterialFilterDTO)materialFilter ).xtraNum01 = value;
			}
		},
	xtraNum02(Double.class, FieldType.DOUBLE) {
			@Override
			public Object get( CARLDTO materialFilter ) {
				return ( (MaterialFilterDTO)materialFilter ).xtraNum02;
			}

			@Override
			public void set( CARLDTO materialFilter, Object value ) {
				( (MaterialFilterDTO)materialFilter ).xtraNum02 = value;
			}
		},
	xtraNum03(Double.class, FieldType.DOUBLE) {
			@Override
			public Object get( CARLDTO materialFilter ) {
				return ( (MaterialFilterDTO)materialFilter ).xtraNum03;
			}

			@Override
			public void set( CARLDTO materialFilter, Object value ) {
				( (MaterialFilterDTO)materialFilter ).xtraNum03 = value;
			}
		},
	/**
	 * Date criteria come in Min and Max pairs typed as Long with FieldType.DATE, so a date filter
	 * is expressed as two independent bounds. Either constant of a pair can be set without the
	 * other, and nothing here compares the two bounds.
	 */
	xtraDate01Min(Long.class, FieldType.DATE) {
			@Override
			public Object get( CARLDTO materialFilter ) {
				return ( (MaterialFilterDTO)materialFilter ).xtraDate01Min;
			}

			@Override
			public void set( CARLDTO materialFilter, Object value ) {
				( (MaterialFilterDTO)materialFilter ).xtraDate01Min = value;
			}
		},
	/**
	 * This is the Max companion of xtraDate01Min. The same pairing repeats for xtraDate02 and
	 * xtraDate03 and for the named date criteria further down.
	 */
	xtraDate01Max(Long.class, FieldType.DATE) {
			@Override
			public Object get( CARLDTO materialFilter ) {
				return ( (MaterialFilterDTO)materialFilter ).xtraDate01Max;
			}

			@Override
			public void set( CARLDTO materialFilter, Object value ) {
				( (MaterialFilterDTO)materialFilter ).xtraDate01Max = value;
			}
		},
	xtraDate02Min(Long.class, FieldType.DATE) {
			@Override
			public Object get( CARLDTO materialFilter ) {
				return ( (MaterialFilterDTO)materialFilter ).xtraDate02Min;
			}

			@Override
			public void set( CARLDTO materialFilter, Object value ) {
				( (MaterialFilterDTO)materialFilter ).xtraDate02Min = value;
			}
		},
	xtraDate02Max(Long.class, FieldType.DATE) {
			@Override
			public Object get( CARLDTO materialFilter ) {
				return ( (MaterialFilterDTO)materialFilter ).xtraDate02Max;
			}

			@Override
			public void set( CARLDTO materialFilter, Object value ) {
				( (MaterialFilterDTO)materialFilter ).xtraDate02Max = value;
			}
		},
	xtraDate03Min(Long.class, FieldType.DATE) {
			@Override
			public Object get( CARLDTO materialFilter ) {
				return ( (MaterialFilterDTO)materialFilter ).xtraDate03Min;
			}

			@Override
			public void set( CARLDTO materialFilter, Object value ) {
				( (MaterialFilterDTO)materialFilter ).xtraDate03Min = value;
			}
		},
	xtraDate03Max(Long.class, FieldType.DATE) {
			@Override
			public Object get( CARLDTO materialFilter ) {
				return ( (MaterialFilterDTO)materialFilter ).xtraDate03Max;
			}

			@Override
			public void set( CARLDTO materialFilter, Object value ) {
				( (MaterialFilterDTO)materialFilter ).xtraDate03Max = value;
			}
		},
	/**
	 * The Boolean constants differ from the rest only in set, which casts the value to Boolean
	 * before storing it.
	 */
	xtraBool01(Boolean.class, FieldType.BOOLEAN) {
			@Override
			public Object get( CARLDTO materialFilter ) {
				return ( (MaterialFilterDTO)materialFilter ).xtraBool01;
			}

			// The Boolean cast throws ClassCastException for a non-Boolean argument such as the
			// String "true", while a null argument passes the cast unchanged. Callers must convert
			// text input to a Boolean before calling set.
			@Override
			public void set( CARLDTO materialFilter, Object value ) {
				( (MaterialFilterDTO)materialFilter ).xtraBool01 = (Boolean)value;
			}
		},
	xtraBool02(Boolean.class, FieldType.BOOLEAN) {
			@Override
			public Object get( CARLDTO materialFilter ) {
				return ( (MaterialFilterDTO)materialFilter ).xtraBool02;
			}

			@Override
			public void set( CARLDTO materialFilter, Object value ) {
				( (MaterialFilterDTO)materialFilter ).xtraBool02 = (Boolean)value;
			}
		},
	xtraBool03(Boolean.class, FieldType.BOOLEAN) {
			@Override
			public Object get( CARLDTO materialFilter ) {
				return ( (MaterialFilterDTO)materialFilter ).xtraBool03;
			}

			@Override
			public void set( CARLDTO materialFilter, Object value ) {
				( (MaterialFilterDTO)materialFilter ).xtraBool03 = (Boolean)value;
			}
		},
	/**
	 * comment sits among the String constants, with FieldType.STRING and no sub-type name, so
	 * getSubTypeName returns null for it.
	 */
	comment(String.class, FieldType.STRING) {
			@Override
			public Object get( CARLDTO materialFilter ) {
				return ( (MaterialFilterDTO)materialFilter ).comment;
			}

			@Override
			public void set( CARLDTO materialFilter, Object value ) {
				( (MaterialFilterDTO)materialFilter ).comment = value;
			}
		},
	/**
	 * Constants built with the three-argument constructor carry a sub-type name next to
	 * FieldType.EXTERNALENTITY. Here the string "site" is stored as it is and returned by
	 * getSubTypeName.
	 */
	site(ExternalEntityDTO.class, FieldType.EXTERNALENTITY, "site") {
			@Override
			public Object get( CARLDTO materialFilter ) {
				return ( (MaterialFilterDTO)materialFilter ).site;
			}

			@Override
			public void set( CARLDTO materialFilter, Object value ) {
				( (MaterialFilterDTO)materialFilter ).site = value;
			}
		},
	/**
	 * supplier follows the same form as site, with its own field and the sub-type string
	 * "supplier".
	 */
	supplier(ExternalEntityDTO.class, FieldType.EXTERNALENTITY, "supplier") {
			@Override
			public Object get( CARLDTO materialFilter ) {
				return ( (MaterialFilterDTO)materialFilter ).supplier;
			}

			@Override
			public void set( CARLDTO materialFilter, Object value ) {
				( (MaterialFilterDTO)materialFilter ).supplier = value;
			}
		},
	/**
	 * manufacturer and support both pass "vendor" as their sub-type, so a sub-type name is not
	 * unique per constant and cannot be used to find a constant. The constant name is the unique
	 * key.
	 */
	manufacturer(ExternalEntityDTO.class, FieldType.EXTERNALENTITY, "vendor") {
			@Override
			public Object get( CARLDTO materialFilter ) {
				return ( (MaterialFilterDTO)materialFilter ).manufacturer;
			}

			@Override
			public void set( CARLDTO materialFilter, Object value ) {
				( (MaterialFilterDTO)materialFilter ).manufacturer = value;
			}
		},
	/**
	 * This constant has the same ExternalEntityDTO class and "vendor" sub-type as manufacturer.
	 * Only the target field on MaterialFilterDTO tells the two apart.
	 */
	support(ExternalEntityDTO.class, FieldType.EXTERNALENTITY, "vendor") {
			@Override
			public Object get( CARLDTO materialFilter ) {
				return ( (MaterialFilterDTO)materialFilter ).support;
			}

			@Override
			public void set( CARLDTO materialFilter, Object value ) {
				( (MaterialFilterDTO)materialFilter ).support = value;
			}
		},
	brand(ExternalEntityDTO.class, FieldType.EXTERNALENTITY, "brand") {
			@Override
			public Object get( CARLDTO materialFilter ) {
				return ( (MaterialFilterDTO)materialFilter ).brand;
			}

			@Override
			public void set( CARLDTO materialFilter, Object value ) {
				( (MaterialFilterDTO)materialFilter ).brand = value;
			}
		},
	customer(ExternalEntityDTO.class, FieldType.EXTERNALENTITY, "customer") {
			@Override
			public Object get( CARLDTO materialFilter ) {
				return ( (MaterialFilterDTO)materialFilter ).customer;
			}

			@Override
			public void set( CARLDTO materialFilter, Object value ) {
				( (MaterialFilterDTO)materialFilter ).customer = value;
			}
		},
	guarantee(ExternalEntityDTO.class, FieldType.EXTERNALENTITY, "guarantee") {
			@Override
			public Object get( CARLDTO materialFilter ) {
				return ( (MaterialFilterDTO)materialFilter ).guarantee;
			}

			@Override
			public void set( CARLDTO materialFilter, Object value ) {
				( (MaterialFilterDTO)materialFilter ).guarantee = value;
			}
		},
	/**
	 * costCenter is a reference typed CostCenterDTO with its own FieldType.COST_CENTER. It uses
	 * the two-argument constructor, so unlike the ExternalEntityDTO constants its sub-type name
	 * stays null.
	 */
	costCenter(CostCenterDTO.class, FieldType.COST_CENTER) {
			@Override
			public Object get( CARLDTO materialFilter ) {
				return ( (MaterialFilterDTO)materialFilter ).costCenter;
			}

			@Override
			public void set( CARLDTO materialFilter, Object value ) {
				( (MaterialFilterDTO)materialFilter ).costCenter = value;
			}
		},
	/**
	 * availGroup and safety return to the ExternalEntityDTO form, and each passes a sub-type
	 * string equal to its constant name.
	 */
	availGroup(ExternalEntityDTO.class, FieldType.EXTERNALENTITY, "availGroup") {
			@Override
			public Object get( CARLDTO materialFilter ) {
				return ( (MaterialFilterDTO)materialFilter ).availGroup;
			}

			@Override
			public void set( CARLDTO materialFilter, Object value ) {
				( (MaterialFilterDTO)materialFilter ).availGroup = value;
			}
		},
	safety(ExternalEntityDTO.class, FieldType.EXTERNALENTITY, "safety") {
			@Override
			public Object get( CARLDTO materialFilter ) {
				return ( (MaterialFilterDTO)materialFilter ).safety;
			}

			@Override
			public void set( CARLDTO materialFilter, Object value ) {
				( (MaterialFilterDTO)materialFilter ).safety = value;
			}
		},
	/**
	 * item declares ItemDTO with FieldType.PATTERN and is the only constant that uses that domain.
	 */
	item(ItemDTO.class, FieldType.PATTERN) {
			@Override
			public Object get( CARLDTO materialFilter ) {
				return ( (MaterialFilterDTO)materialFilter ).item;
			}

			@Override
			public void set( CARLDTO materialFilter, Object value ) {
				( (MaterialFilterDTO)materialFilter ).item = value;
			}
		},
	/**
	 * reparable, readOnly and referMaterial apply the same Boolean cast in set as the xtraBool
	 * constants, with the same ClassCastException for non-Boolean input.
	 */
	reparable(Boolean.class, FieldType.BOOLEAN) {
			@Override
			public Object get( CARLDTO materialFilter ) {
				return ( (MaterialFilterDTO)materialFilter ).reparable;
			}

			@Override
			public void set( CARLDTO materialFilter, Object value ) {
				( (MaterialFilterDTO)materialFilter ).reparable = (Boolean)value;
			}
		},
	readOnly(Boolean.class, FieldType.BOOLEAN) {
			@Override
			public Object get( CARLDTO materialFilter ) {
				return ( (MaterialFilterDTO)materialFilter ).readOnly;
			}

			@Override
			public void set( CARLDTO materialFilter, Object value ) {
				( (MaterialFilterDTO)materialFilter ).readOnly = (Boolean)value;
			}
		},
	referMaterial(Boolean.class, FieldType.BOOLEAN) {
			@Override
			public Object get( CARLDTO materialFilter ) {
				return ( (MaterialFilterDTO)materialFilter ).referMaterial;
			}

			@Override
			public void set( CARLDTO materialFilter, Object value ) {
				( (MaterialFilterDTO)materialFilter ).referMaterial = (Boolean)value;
			}
		},
	/**
	 * depreciation is a String here, while related constants are typed differently:
	 * depreciationDuration is a Double and depreciationBeginMin is a Long date. Each constant's
	 * class and domain are set independently, so check the declaration instead of relying on the
	 * name.
	 */
	depreciation(String.class, FieldType.STRING) {
			@Override
			public Object get( CARLDTO materialFilter ) {
				return ( (MaterialFilterDTO)materialFilter ).depreciation;
			}

			@Override
			public void set( CARLDTO materialFilter, Object value ) {
				( (MaterialFilterDTO)materialFilter ).depreciation = value;
			}
		},
	orderRef(String.class, FieldType.STRING) {
			@Override
			public Object get( CARLDTO materialFilter ) {
				return ( (MaterialFilterDTO)materialFilter ).orderRef;
			}

			@Override
			public void set( CARLDTO materialFilter, Object value ) {
				( (MaterialFilterDTO)materialFilter ).orderRef = value;
			}
		},
	orderRefRenewal(String.class, FieldType.STRING) {
			@Override
			public Object get( CARLDTO materialFilter ) {
				return ( (MaterialFilterDTO)materialFilter ).orderRefRenewal;
			}

			@Override
			public void set( CARLDTO materialFilter, Object value ) {
				( (MaterialFilterDTO)materialFilter ).orderRefRenewal = value;
			}
		},
	/**
	 * The constants from serialNumber through licenceNumber are more plain String criteria under
	 * FieldType.STRING, each reading and writing its own field.
	 */
	serialNumber(String.class, FieldType.STRING) {
			@Override
			public Object get( CARLDTO materialFilter ) {
				return ( (MaterialFilterDTO)materialFilter ).serialNumber;
			}

			@Override
			public void set( CARLDTO materialFilter, Object value ) {
				( (MaterialFilterDTO)materialFilter ).serialNumber = value;
			}
		},
	eqptType(String.class, FieldType.STRING) {
			@Override
			public Object get( CARLDTO materialFilter ) {
				return ( (MaterialFilterDTO)materialFilter ).eqptType;
			}

			@Override
			public void set( CARLDTO materialFilter, Object value ) {
				( (MaterialFilterDTO)materialFilter ).eqptType = value;
			}
		},
	criticality(String.class, FieldType.STRING) {
			@Override
			public Object get( CARLDTO materialFilter ) {
				return ( (MaterialFilterDTO)materialFilter ).criticality;
			}

			@Override
			public void set( CARLDTO materialFilter, Object value ) {
				( (MaterialFilterDTO)materialFilter ).criticality = value;
			}
		},
	electricType(String.class, FieldType.STRING) {
			@Override
			public Object get( CARLDTO materialFilter ) {
				return ( (MaterialFilterDTO)materialFilter ).electricType;
			}

			@Override
			public void set( CARLDTO materialFilter, Object value ) {
				( (MaterialFilterDTO)materialFilter ).electricType = value;
			}
		},
	electricClass(String.class, FieldType.STRING) {
			@Override
			public Object get( CARLDTO materialFilter ) {
				return ( (MaterialFilterDTO)materialFilter ).electricClass;
			}

			@Override
			public void set( CARLDTO materialFilter, Object value ) {
				( (MaterialFilterDTO)materialFilter ).electricClass = value;
			}
		},
	/**
	 * ECClass is the only constant whose name starts with two capitals. findByNameIgnoreCase still
	 * finds it from "ecclass" or "ECCLASS" because the map key is the lowercased name.
	 */
	ECClass(String.class, FieldType.STRING) {
			@Override
			public Object get( CARLDTO materialFilter ) {
				return ( (MaterialFilterDTO)materialFilter ).ECClass;
			}

			@Override
			public void set( CARLDTO materialFilter, Object value ) {
				( (MaterialFilterDTO)materialFilter ).ECClass = value;
			}
		},
	logVersion(String.class, FieldType.STRING) {
			@Override
			public Object get( CARLDTO materialFilter ) {
				return ( (MaterialFilterDTO)materialFilter ).logVersion;
			}

			@Override
			public void set( CARLDTO materialFilter, Object value ) {
				( (MaterialFilterDTO)materialFilter ).logVersion = value;
			}
		},
	chassisNumber(String.class, FieldType.STRING) {
			@Override
			public Object get( CARLDTO materialFilter ) {
				return ( (MaterialFilterDTO)materialFilter ).chassisNumber;
			}

			@Override
			public void set( CARLDTO materialFilter, Object value ) {
				( (MaterialFilterDTO)materialFilter ).chassisNumber = value;
			}
		},
	licenceNumber(String.class, FieldType.STRING) {
			@Override
			public Object get( CARLDTO materialFilter ) {
				return ( (MaterialFilterDTO)materialFilter ).licenceNumber;
			}

			@Override
			public void set( CARLDTO materialFilter, Object value ) {
				( (MaterialFilterDTO)materialFilter ).licenceNumber = value;
			}
		},
	/**
	 * The constants from registerDate through replacementDate repeat the Min and Max Long pairs
	 * with FieldType.DATE, one pair per date criterion.
	 */
	registerDateMin(Long.class, FieldType.DATE) {
			@Override
			public Object get( CARLDTO materialFilter ) {
				return ( (MaterialFilterDTO)materialFilter ).registerDateMin;
			}

			@Override
			public void set( CARLDTO materialFilter, Object value ) {
				( (MaterialFilterDTO)materialFilter ).registerDateMin = value;
			}
		},
	registerDateMax(Long.class, FieldType.DATE) {
			@Override
			public Object get( CARLDTO materialFilter ) {
				return ( (MaterialFilterDTO)materialFilter ).registerDateMax;
			}

			@Override
			public void set( CARLDTO materialFilter, Object value ) {
				( (MaterialFilterDTO)materialFilter ).registerDateMax = value;
			}
		},
	depreciationBeginMin(Long.class, FieldType.DATE) {
			@Override
			public Object get( CARLDTO materialFilter ) {
				return ( (MaterialFilterDTO)materialFilter ).depreciationBeginMin;
			}

			@Override
			public void set( CARLDTO materialFilter, Object value ) {
				( (MaterialFilterDTO)materialFilter ).depreciationBeginMin = value;
			}
		},
	depreciationBeginMax(Long.class, FieldType.DATE) {
			@Override
			public Object get( CARLDTO materialFilter ) {
				return ( (MaterialFilterDTO)materialFilter ).depreciationBeginMax;
			}

			@Override
			public void set( CARLDTO materialFilter, Object value ) {
				( (MaterialFilterDTO)materialFilter ).depreciationBeginMax = value;
			}
		},
	residValueDateMin(Long.class, FieldType.DATE) {
			@Override
			public Object get( CARLDTO materialFilter ) {
				return ( (MaterialFilterDTO)materialFilter ).residValueDateMin;
			}

			@Override
			public void set( CARLDTO materialFilter, Object value ) {
				( (MaterialFilterDTO)materialFilter ).residValueDateMin = value;
			}
		},
	residValueDateMax(Long.class, FieldType.DATE) {
			@Override
			public Object get( CARLDTO materialFilter ) {
				return ( (MaterialFilterDTO)materialFilter ).residValueDateMax;
			}

			@Override
			public void set( CARLDTO materialFilter, Object value ) {
				( (MaterialFilterDTO)materialFilter ).residValueDateMax = value;
			}
		},
	purchaseDateMin(Long.class, FieldType.DATE) {
			@Override
			public Object get( CARLDTO materialFilter ) {
				return ( (MaterialFilterDTO)materialFilter ).purchaseDateMin;
			}

			@Override
			public void set( CARLDTO materialFilter, Object value ) {
				( (MaterialFilterDTO)materialFilter ).purchaseDateMin = value;
			}
		},
	purchaseDateMax(Long.class, FieldType.DATE) {
			@Override
			public Object get( CARLDTO materialFilter ) {
				return ( (MaterialFilterDTO)materialFilter ).purchaseDateMax;
			}

			@Override
			public void set( CARLDTO materialFilter, Object value ) {
				( (MaterialFilterDTO)materialFilter ).purchaseDateMax = value;
			}
		},
	lastInventoryMin(Long.class, FieldType.DATE) {
			@Override
			public Object get( CARLDTO materialFilter ) {
				return ( (MaterialFilterDTO)materialFilter ).lastInventoryMin;
			}

			@Override
			public void set( CARLDTO materialFilter, Object value ) {
				( (MaterialFilterDTO)materialFilter ).lastInventoryMin = value;
			}
		},
	lastInventoryMax(Long.class, FieldType.DATE) {
			@Override
			public Object get( CARLDTO materialFilter ) {
				return ( (MaterialFilterDTO)materialFilter ).lastInventoryMax;
			}

			@Override
			public void set( CARLDTO materialFilter, Object value ) {
				( (MaterialFilterDTO)materialFilter ).lastInventoryMax = value;
			}
		},
	putInServiceDateMin(Long.class, FieldType.DATE) {
			@Override
			public Object get( CARLDTO materialFilter ) {
				return ( (MaterialFilterDTO)materialFilter ).putInServiceDateMin;
			}

			@Override
			public void set( CARLDTO materialFilter, Object value ) {
				( (MaterialFilterDTO)materialFilter ).putInServiceDateMin = value;
			}
		},
	putInServiceDateMax(Long.class, FieldType.DATE) {
			@Override
			public Object get( CARLDTO materialFilter ) {
				return ( (MaterialFilterDTO)materialFilter ).putInServiceDateMax;
			}

			@Override
			public void set( CARLDTO materialFilter, Object value ) {
				( (MaterialFilterDTO)materialFilter ).putInServiceDateMax = value;
			}
		},
	endGuaranteeMin(Long.class, FieldType.DATE) {
			@Override
			public Object get( CARLDTO materialFilter ) {
				return ( (MaterialFilterDTO)materialFilter ).endGuaranteeMin;
			}

			@Override
			public void set( CARLDTO materialFilter, Object value ) {
				( (MaterialFilterDTO)materialFilter ).endGuaranteeMin = value;
			}
		},
	endGuaranteeMax(Long.class, FieldType.DATE) {
			@Override
			public Object get( CARLDTO materialFilter ) {
				return ( (MaterialFilterDTO)materialFilter ).endGuaranteeMax;
			}

			@Override
			public void set( CARLDTO materialFilter, Object value ) {
				( (MaterialFilterDTO)materialFilter ).endGuaranteeMax = value;
			}
		},
	replacementDateMin(Long.class, FieldType.DATE) {
			@Override
			public Object get( CARLDTO materialFilter ) {
				return ( (MaterialFilterDTO)materialFilter ).replacementDateMin;
			}

			@Override
			public void set( CARLDTO materialFilter, Object value ) {
				( (MaterialFilterDTO)materialFilter ).replacementDateMin = value;
			}
		},
	replacementDateMax(Long.class, FieldType.DATE) {
			@Override
			public Object get( CARLDTO materialFilter ) {
				return ( (MaterialFilterDTO)materialFilter ).replacementDateMax;
			}

			@Override
			public void set( CARLDTO materialFilter, Object value ) {
				( (MaterialFilterDTO)materialFilter ).replacementDateMax = value;
			}
		},
	/**
	 * The constants from increaseRate through life are Double criteria with FieldType.DOUBLE, and
	 * their set stores the value as given.
	 */
	increaseRate(Double.class, FieldType.DOUBLE) {
			@Override
			public Object get( CARLDTO materialFilter ) {
				return ( (MaterialFilterDTO)materialFilter ).increaseRate;
			}

			@Override
			public void set( CARLDTO materialFilter, Object value ) {
				( (MaterialFilterDTO)materialFilter ).increaseRate = value;
			}
		},
	depreciationDuration(Double.class, FieldType.DOUBLE) {
			@Override
			public Object get( CARLDTO materialFilter ) {
				return ( (MaterialFilterDTO)materialFilter ).depreciationDuration;
			}

			@Override
			public void set( CARLDTO materialFilter, Object value ) {
				( (MaterialFilterDTO)materialFilter ).depreciationDuration = value;
			}
		},
	replacementPr(Double.class, FieldType.DOUBLE) {
			@Override
			public Object get( CARLDTO materialFilter ) {
				return ( (MaterialFilterDTO)materialFilter ).replacementPr;
			}

			@Override
			public void set( CARLDTO materialFilter, Object value ) {
				( (MaterialFilterDTO)materialFilter ).replacementPr = value;
			}
		},
	purchasePr(Double.class, FieldType.DOUBLE) {
			@Override
			public Object get( CARLDTO materialFilter ) {
				return ( (MaterialFilterDTO)materialFilter ).purchasePr;
			}

			@Override
			public void set( CARLDTO materialFilter, Object value ) {
				( (MaterialFilterDTO)materialFilter ).purchasePr = value;
			}
		},
	residualPr(Double.class, FieldType.DOUBLE) {
			@Override
			public Object get( CARLDTO materialFilter ) {
				return ( (MaterialFilterDTO)materialFilter ).residualPr;
			}

			@Override
			public void set( CARLDTO materialFilter, Object value ) {
				( (MaterialFilterDTO)materialFilter ).residualPr = value;
			}
		},
	/**
	 * computeResidualPr is a stored Double like residualPr. Nothing in this enum computes it, so
	 * get returns whatever set last stored.
	 */
	computeResidualPr(Double.class, FieldType.DOUBLE) {
			@Override
			public Object get( CARLDTO materialFilter ) {
				return ( (MaterialFilterDTO)materialFilter ).computeResidualPr;
			}

			@Override
			public void set( CARLDTO materialFilter, Object value ) {
				( (MaterialFilterDTO)materialFilter ).computeResidualPr = value;
			}
		},
	/**
	 * guaranteeMainMeasure and guaranteeMainMeasure2 are separate Double constants, independent of
	 * the MeasurePointDTO constants mainMeasurePoint and mainMeasurePoint2. Setting one of them
	 * does not touch the others.
	 */
	guaranteeMainMeasure(Double.class, FieldType.DOUBLE) {
			@Override
			public Object get( CARLDTO materialFilter ) {
				return ( (MaterialFilterDTO)materialFilter ).guaranteeMainMeasure;
			}

			@Override
			public void set( CARLDTO materialFilter, Object value ) {
				( (MaterialFilterDTO)materialFilter ).guaranteeMainMeasure = value;
			}
		},
	guaranteeMainMeasure2(Double.class, FieldType.DOUBLE) {
			@Override
			public Object get( CARLDTO materialFilter ) {
				return ( (MaterialFilterDTO)materialFilter ).guaranteeMainMeasure2;
			}

			@Override
			public void set( CARLDTO materialFilter, Object value ) {
				( (MaterialFilterDTO)materialFilter ).guaranteeMainMeasure2 = value;
			}
		},
	life(Double.class, FieldType.DOUBLE) {
			@Override
			public Object get( CARLDTO materialFilter ) {
				return ( (MaterialFilterDTO)materialFilter ).life;
			}

			@Override
			public void set( CARLDTO materialFilter, Object value ) {
				( (MaterialFilterDTO)materialFilter ).life = value;
			}
		},
	/**
	 * supervisor holds an ActorDTO reference under FieldType.ACTOR and has no sub-type name.
	 */
	supervisor(ActorDTO.class, FieldType.ACTOR) {
			@Override
			public Object get( CARLDTO materialFilter ) {
				return ( (MaterialFilterDTO)materialFilter ).supervisor;
			}

			@Override
			public void set( CARLDTO materialFilter, Object value ) {
				( (MaterialFilterDTO)materialFilter ).supervisor = value;
			}
		},
	/**
	 * locationBoxLink is typed LocationBoxDTO with FieldType.LOCATIONBOX and is built with the
	 * two-argument constructor.
	 */
	locationBoxLink(LocationBoxDTO.class, FieldType.LOCATIONBOX) {
			@Override
			public Object get( CARLDTO materialFilter ) {
				return ( (MaterialFilterDTO)materialFilter ).locationBoxLink;
			}

			@Override
			public void set( CARLDTO materialFilter, Object value ) {
				( (MaterialFilterDTO)materialFilter ).locationBoxLink = value;
			}
		},
	/**
	 * mainBoxLink and familyLink share EquipmentDTO and FieldType.EQUIPMENT, so the type and
	 * domain alone do not identify which one a caller is handling. Only the constant does.
	 */
	mainBoxLink(EquipmentDTO.class, FieldType.EQUIPMENT) {
			@Override
			public Object get( CARLDTO materialFilter ) {
				return ( (MaterialFilterDTO)materialFilter ).mainBoxLink;
			}

			@Override
			public void set( CARLDTO materialFilter, Object value ) {
				( (MaterialFilterDTO)materialFilter ).mainBoxLink = value;
			}
		},
	familyLink(EquipmentDTO.class, FieldType.EQUIPMENT) {
			@Override
			public Object get( CARLDTO materialFilter ) {
				return ( (MaterialFilterDTO)materialFilter ).familyLink;
			}

			@Override
			public void set( CARLDTO materialFilter, Object value ) {
				( (MaterialFilterDTO)materialFilter ).familyLink = value;
			}
		},
	/**
	 * materialLink uses MaterialDTO with FieldType.MATERIAL.
	 */
	materialLink(MaterialDTO.class, FieldType.MATERIAL) {
			@Override
			public Object get( CARLDTO materialFilter ) {
				return ( (MaterialFilterDTO)materialFilter ).materialLink;
			}

			@Override
			public void set( CARLDTO materialFilter, Object value ) {
				( (MaterialFilterDTO)materialFilter ).materialLink = value;
			}
		},
	/**
	 * mainMeasurePoint and mainMeasurePoint2 both use MeasurePointDTO with
	 * FieldType.MEASURE_POINT, and each is stored in its own field.
	 */
	mainMeasurePoint(MeasurePointDTO.class, FieldType.MEASURE_POINT) {
			@Override
			public Object get( CARLDTO materialFilter ) {
				return ( (MaterialFilterDTO)materialFilter ).mainMeasurePoint;
			}

			@Override
			public void set( CARLDTO materialFilter, Object value ) {
				( (MaterialFilterDTO)materialFilter ).mainMeasurePoint = value;
			}
		},
	mainMeasurePoint2(MeasurePointDTO.class, FieldType.MEASURE_POINT) {
			@Override
			public Object get( CARLDTO materialFilter ) {
				return ( (MaterialFilterDTO)materialFilter ).mainMeasurePoint2;
			}

			@Override
			public void set( CARLDTO materialFilter, Object value ) {
				( (MaterialFilterDTO)materialFilter ).mainMeasurePoint2 = value;
			}
		},
	/**
	 * budgAcc is the last constant, so the semicolon after its body ends the constant list. A new
	 * constant must go before that semicolon, with a comma after the body of budgAcc.
	 */
	budgAcc(ExternalEntityDTO.class, FieldType.EXTERNALENTITY, "budgAcc") {
			@Override
			public Object get( CARLDTO materialFilter ) {
				return ( (MaterialFilterDTO)materialFilter ).budgAcc;
			}

			@Override
			public void set( CARLDTO materialFilter, Object value ) {
				( (MaterialFilterDTO)materialFilter ).budgAcc = value;
			}
		};
	/**
	 * Java class of the values this constant describes. Both constructors set it, and afterwards
	 * it is only read, through getType.
	 */
	private Class<?> type;
	/**
	 * FieldType domain of this constant. Both constructors set it, and getDomain exposes it.
	 */
	private FieldType domain;
	/**
	 * Sub-type name for external-entity constants. The two-argument constructor never assigns it,
	 * so it stays null for every constant built that way.
	 */
	private String subTypeName;
	/**
	 * Used by the constants that need no sub-type name: the String, Double, Long and Boolean
	 * criteria and the references that are not ExternalEntityDTO.
	 */
	MaterialFilterDTOField( Class<?> type, FieldType domain ) {
		this.type = type;
		this.domain = domain;
	}

	/**
	 * Here this constructor is used only by ExternalEntityDTO constants, and each of them passes
	 * FieldType.EXTERNALENTITY and a sub-type string.
	 */
	MaterialFilterDTOField( Class<?> type, FieldType domain, String subTypeName ) {
		this.type = type;
		this.domain = domain;
		this.subTypeName = subTypeName;
	}

	/**
	 * Returns the class recorded at construction, such as Long.class for the date bounds. It is
	 * not the runtime class of the stored value, which set does not check.
	 */
	@Override
	public Class<?> getType() {
		return type;
	}

	/**
	 * Lets callers branch on the kind of criterion. For example, code yields FieldType.CODE while
	 * description yields FieldType.STRING, although both report String.class.
	 */
	@Override
	public FieldType getDomain() {
		return domain;
	}

	/**
	 * Returns null for constants built with the two-argument constructor, such as latitude or
	 * costCenter. For the others it returns the given string, for example "vendor" for both
	 * manufacturer and support.
	 */
	@Override
	public String getSubTypeName() {
		return subTypeName;
	}

	/**
	 * Declared after the constants and before the static block, so it is already a HashMap when
	 * the block runs. Java runs static initializers in source order after creating the enum
	 * constants. The map is written only during class initialization and is afterwards only read
	 * by findByNameIgnoreCase.
	 */
	private static Map<String, MaterialFilterDTOField> fieldsByLowerCaseName = new HashMap<String, MaterialFilterDTOField>();

	static {
		// values() returns the constants in declaration order. If two constant names lowercased to
		// the same key, the later constant would replace the earlier one, because put overwrites.
		for ( MaterialFilterDTOField field : MaterialFilterDTOField.values() ) {
			// toLowerCase() without a Locale follows the JVM default locale, the same rule applied
			// to queries in findByNameIgnoreCase, so keys and queries are lowercased alike. For
			// example, xtraDate01Min is stored under "xtradate01min".
			fieldsByLowerCaseName.put( field.name().toLowerCase(), field );
		}
	}

	/**
	 * Turns a name given in any letter case into its constant: "XTRABOOL01" and "xtrabool01" both
	 * yield xtraBool01. Unlike valueOf, an unknown name returns null instead of throwing, so
	 * callers must handle null.
	 */
	public static MaterialFilterDTOField findByNameIgnoreCase( String name ) {
		// The null check keeps a null name from reaching toLowerCase and returns null instead of
		// throwing NullPointerException. A non-null name that matches no constant also gets null,
		// from the map lookup.
		return name == null ? null : fieldsByLowerCaseName.get( name.toLowerCase() );
	}
}
