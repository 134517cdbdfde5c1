/*
 * Each constant binds one field of a PreparedInventoryDTO to a Java class, a FieldType domain and
 * a get/set pair that casts the CARLDTO argument to PreparedInventoryDTO and reads or writes that
 * field directly. Callers can therefore handle the DTO's fields generically by name and type,
 * without reflection. A static map, filled once when the enum class initialises, turns a name in
 * any letter case into its constant, and adds one extra alias. Every get and set needs a
 * PreparedInventoryDTO, and set also needs a value of the class it casts to; anything else throws
 * ClassCastException, while null is simply stored.
 */
package com.zallevia.touch.dto;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements DTOField, whose getType, getDomain and getSubTypeName are backed by the three
 * instance fields declared after the constants.
 */
public enum PreparedInventoryDTOField implements DTOField {
	code(String.class, FieldType.STRING) {
		@Override
		public Object get(CARLDTO pi) { return ((PreparedInventoryDTO)pi).code; }
		@Override
		public void set(CARLDTO pi, Object value) { ((PreparedInventoryDTO)pi).code = (String)value; }
	},
	description(String.class, FieldType.STRING) {
		@Override
		public Object get(CARLDTO pi) { return ((PreparedInventoryDTO)pi).description; }
		@Override
		public void set(CARLDTO pi, Object value) { ((PreparedInventoryDTO)pi).description = (String)value; }
	},
	/**
	 * The COST_CENTER domain tells callers this is a nested DTO and not a scalar, even though get
	 * returns a plain Object.
	 */
	costCenter(CostCenterDTO.class, FieldType.COST_CENTER) {
		@Override
		public Object get(CARLDTO pi) { return ((PreparedInventoryDTO)pi).costCenter; }
		@Override
		public void set(CARLDTO pi, Object value) { ((PreparedInventoryDTO)pi).costCenter = (CostCenterDTO)value; }
	},
	/**
	 * createdBy, assignedTo and supervisor all share ActorDTO and ACTOR, so neither the class nor
	 * the domain identifies the field on its own; callers must use the constant itself.
	 */
	createdBy(ActorDTO.class, FieldType.ACTOR) {
		@Override
		public Object get(CARLDTO pi) { return ((PreparedInventoryDTO)pi).createdBy; }
		@Override
		public void set(CARLDTO pi, Object value) { ((PreparedInventoryDTO)pi).createdBy = (ActorDTO)value; }
	},
	movementType(MovementTypeDTO.class, FieldType.MOVEMENTTYPE) {
		@Override
		public Object get(CARLDTO pi) { return ((PreparedInventoryDTO)pi).movementType; }
		@Override
		public void set(CARLDTO pi, Object value) { ((PreparedInventoryDTO)pi).movementType = (MovementTypeDTO)value; }
	},
	warehouse(WarehouseDTO.class, FieldType.WAREHOUSE) {
		@Override
		public Object get(CARLDTO pi) { return ((PreparedInventoryDTO)pi).warehouse; }
		@Override
		public void set(CARLDTO pi, Object value) { ((PreparedInventoryDTO)pi).warehouse = (WarehouseDTO)value; }
	},
	assignedTo(ActorDTO.class, FieldType.ACTOR) {
		@Override
		public Object get(CARLDTO pi) { return ((PreparedInventoryDTO)pi).assignedTo; }
		@Override
		public void set(CARLDTO pi, Object value) { ((PreparedInventoryDTO)pi).assignedTo = (ActorDTO)value; }
	},
	inventoryId(String.class, FieldType.STRING) {
		@Override
		public Object get(CARLDTO pi) { return ((PreparedInventoryDTO)pi).inventoryId; }
		@Override
		public void set(CARLDTO pi, Object value) { ((PreparedInventoryDTO)pi).inventoryId = (String)value; }
	},
	/**
	 * comment and execComment are the only LONG_STRING constants, which sets them apart from the
	 * STRING ones even though all of these carry java.lang.String.
	 */
	comment(String.class, FieldType.LONG_STRING) {
		@Override
		public Object get(CARLDTO pi) { return ((PreparedInventoryDTO)pi).comment; }
		@Override
		public void set(CARLDTO pi, Object value) { ((PreparedInventoryDTO)pi).comment = (String)value; }
	},
	execComment(String.class, FieldType.LONG_STRING) {
		@Override
		public Object get(CARLDTO pi) { return ((PreparedInventoryDTO)pi).execComment; }
		@Override
		public void set(CARLDTO pi, Object value) { ((PreparedInventoryDTO)pi).execComment = (String)value; }
	},
	site(ExternalEntityDTO.class, FieldType.EXTERNALENTITY) {
		@Override
		public Object get(CARLDTO pi) { return ((PreparedInventoryDTO)pi).site; }
		@Override
		public void set(CARLDTO pi, Object value) { ((PreparedInventoryDTO)pi).site = (ExternalEntityDTO)value; }
	},
	inventoryCtrl(Boolean.class, FieldType.BOOLEAN) {
		@Override
		public Object get(CARLDTO pi) { return ((PreparedInventoryDTO)pi).inventoryCtrl; }
		@Override
		public void set(CARLDTO pi, Object value) { ((PreparedInventoryDTO)pi).inventoryCtrl = (Boolean)value; }
	},
	/**
	 * Dates travel as Long values with the DATE domain, so get returns a Long and not a date
	 * object; the same holds for expExecutionDate and the xtraDate constants.
	 */
	creationDate(Long.class, FieldType.DATE) {
		@Override
		public Object get(CARLDTO pi) { return ((PreparedInventoryDTO)pi).creationDate; }
		@Override
		public void set(CARLDTO pi, Object value) { ((PreparedInventoryDTO)pi).creationDate = (Long)value; }
	},
	expExecutionDate(Long.class, FieldType.DATE) {
		@Override
		public Object get(CARLDTO pi) { return ((PreparedInventoryDTO)pi).expExecutionDate; }
		@Override
		public void set(CARLDTO pi, Object value) { ((PreparedInventoryDTO)pi).expExecutionDate = (Long)value; }
	},
	nbQuantifiedLines(Long.class, FieldType.INTEGER) {
		@Override
		public Object get(CARLDTO pi) { return ((PreparedInventoryDTO)pi).nbQuantifiedLines; }
		// set casts to Integer, so the value passed here must be an Integer or null; the same
		// holds for the other INTEGER constants below.
		@Override
		public void set(CARLDTO pi, Object value) { ((PreparedInventoryDTO)pi).nbQuantifiedLines = (Integer)value; }
	},
	nbInventoriedItems(Long.class, FieldType.INTEGER) {
		@Override
		public Object get(CARLDTO pi) { return ((PreparedInventoryDTO)pi).nbInventoriedItems; }
		@Override
		public void set(CARLDTO pi, Object value) { ((PreparedInventoryDTO)pi).nbInventoriedItems = (Integer)value; }
	},
	nbGapQtyLines(Long.class, FieldType.INTEGER) {
		@Override
		public Object get(CARLDTO pi) { return ((PreparedInventoryDTO)pi).nbGapQtyLines; }
		@Override
		public void set(CARLDTO pi, Object value) { ((PreparedInventoryDTO)pi).nbGapQtyLines = (Integer)value; }
	},
	gapValorisation(Double.class, FieldType.DOUBLE) {
		@Override
		public Object get(CARLDTO pi) { return ((PreparedInventoryDTO)pi).gapValorisation; }
		@Override
		public void set(CARLDTO pi, Object value) { ((PreparedInventoryDTO)pi).gapValorisation = (Double)value; }
	},
	nbInventoriedLocations(Long.class, FieldType.INTEGER) {
		@Override
		public Object get(CARLDTO pi) { return ((PreparedInventoryDTO)pi).nbInventoriedLocations; }
		@Override
		public void set(CARLDTO pi, Object value) { ((PreparedInventoryDTO)pi).nbInventoriedLocations = (Integer)value; }
	},
	totalInventoryLines(Long.class, FieldType.INTEGER) {
		@Override
		public Object get(CARLDTO pi) { return ((PreparedInventoryDTO)pi).totalInventoryLines; }
		@Override
		public void set(CARLDTO pi, Object value) { ((PreparedInventoryDTO)pi).totalInventoryLines = (Integer)value; }
	},
	totalStockCost(Double.class, FieldType.DOUBLE) {
		@Override
		public Object get(CARLDTO pi) { return ((PreparedInventoryDTO)pi).totalStockCost; }
		@Override
		public void set(CARLDTO pi, Object value) { ((PreparedInventoryDTO)pi).totalStockCost = (Double)value; }
	},
	qtyGapLinesPercent(Double.class, FieldType.DOUBLE) {
		@Override
		public Object get(CARLDTO pi) { return ((PreparedInventoryDTO)pi).qtyGapLinesPercent; }
		@Override
		public void set(CARLDTO pi, Object value) { ((PreparedInventoryDTO)pi).qtyGapLinesPercent = (Double)value; }
	},
	gapAmountPercent(Double.class, FieldType.DOUBLE) {
		@Override
		public Object get(CARLDTO pi) { return ((PreparedInventoryDTO)pi).gapAmountPercent; }
		@Override
		public void set(CARLDTO pi, Object value) { ((PreparedInventoryDTO)pi).gapAmountPercent = (Double)value; }
	},
	/**
	 * xtraTxt01 to xtraTxt10 follow the plain STRING pattern, and the xtraNum, xtraDate and
	 * xtraBool groups after them do the same with Double, Long and Boolean.
	 */
	xtraTxt01(String.class, FieldType.STRING) {
		@Override
		public Object get(CARLDTO pi) { return ((PreparedInventoryDTO)pi).xtraTxt01; }
		@Override
		public void set(CARLDTO pi, Object value) { ((PreparedInventoryDTO)pi).xtraTxt01 = (String)value; }
	},
	xtraTxt02(String.class, FieldType.STRING) {
		@Override
		public Object get(CARLDTO pi) { return ((PreparedInventoryDTO)pi).xtraTxt02; }
		@Override
		public void set(CARLDTO pi, Object value) { ((PreparedInventoryDTO)pi).xtraTxt02 = (String)value; }
	},
	xtraTxt03(String.class, FieldType.STRING) {
		@Override
		public Object get(CARLDTO pi) { return ((PreparedInventoryDTO)pi).xtraTxt03; }
		@Override
		public void set(CARLDTO pi, Object value) { ((PreparedInventoryDTO)pi).xtraTxt03 = (String)value; }
	},
	xtraTxt04(String.class, FieldType.STRING) {
		@Override
		public Object get(CARLDTO pi) { return ((PreparedInventoryDTO)pi).xtraTxt04; }
		@Override
		public void set(CARLDTO pi, Object value) { ((PreparedInventoryDTO)pi).xtraTxt04 = (String)value; }
	},
	xtraTxt05(String.class, FieldType.STRING) {
		@Override
		public Object get(CARLDTO pi) { return ((PreparedInventoryDTO)pi).xtraTxt05; }
		@Override
		public void set(CARLDTO pi, Object value) { ((PreparedInventoryDTO)pi).xtraTxt05 = (String)value; }
	},
	xtraTxt06(String.class, FieldType.STRING) {
		@Override
		public Object get(CARLDTO pi) { return ((PreparedInventoryDTO)pi).xtraTxt06; }
		@Override
		public void set(CARLDTO pi, Object value) { ((PreparedInventoryDTO)pi).xtraTxt06 = (String)value; }
	},
	xtraTxt07(String.class, FieldType.STRING) {
		@Override
		public Object get(CARLDTO pi) { return ((PreparedInventoryDTO)pi).xtraTxt07; }
		@Override
		public void set(CARLDTO pi, Object value) { ((PreparedInventoryDTO)pi).xtraTxt07 = (String)value; }
	},
	xtraTxt08(String.class, FieldType.STRING) {
		@Override
		public Object get(CARLDTO pi) { return ((PreparedInventoryDTO)pi).xtraTxt08; }
		@Override
		public void set(CARLDTO pi, Object value) { ((PreparedInventoryDTO)pi).xtraTxt08 = (String)value; }
	},
	xtraTxt09(String.class, FieldType.STRING) {
		@Override
		public Object get(CARLDTO pi) { return ((PreparedInventoryDTO)pi).xtraTxt09; }
		@Override
		public void set(CARLDTO pi, Object value) { ((PreparedInventoryDTO)pi).xtraTxt09 = (String)value; }
	},
	xtraTxt10(String.class, FieldType.STRING) {
		@Override
		public Object get(CARLDTO pi) { return ((PreparedInventoryDTO)pi).xtraTxt10; }
		@Override
		public void set(CARLDTO pi, Object value) { ((PreparedInventoryDTO)pi).xtraTxt10 = (String)value; }
	},
	xtraNum01(Double.class, FieldType.DOUBLE) {
		@Override
		public Object get(CARLDTO pi) { return ((PreparedInventoryDTO)pi).xtraNum01; }
		@Override
		public void set(CARLDTO pi, Object value) { ((PreparedInventoryDTO)pi).xtraNum01 = (Double)value; }
	},
	xtraNum02(Double.class, FieldType.DOUBLE) {
		@Override
		public Object get(CARLDTO pi) { return ((PreparedInventoryDTO)pi).xtraNum02; }
		@Override
		public void set(CARLDTO pi, Object value) { ((PreparedInventoryDTO)pi).xtraNum02 = (Double)value; }
	},
	xtraNum03(Double.class, FieldType.DOUBLE) {
		@Override
		public Object get(CARLDTO pi) { return ((PreparedInventoryDTO)pi).xtraNum03; }
		@Override
		public void set(CARLDTO pi, Object value) { ((PreparedInventoryDTO)pi).xtraNum03 = (Double)value; }
	},
	xtraDate01(Long.class, FieldType.DATE) {
		@Override
		public Object get(CARLDTO pi) { return ((PreparedInventoryDTO)pi).xtraDate01; }
		@Override
		public void set(CARLDTO pi, Object value) { ((PreparedInventoryDTO)pi).xtraDate01 = (Long)value; }
	},
	xtraDate02(Long.class, FieldType.DATE) {
		@Override
		public Object get(CARLDTO pi) { return ((PreparedInventoryDTO)pi).xtraDate02; }
		@Override
		public void set(CARLDTO pi, Object value) { ((PreparedInventoryDTO)pi).xtraDate02 = (Long)value; }
	},
	xtraDate03(Long.class, FieldType.DATE) {
		@Override
		public Object get(CARLDTO pi) { return ((PreparedInventoryDTO)pi).xtraDate03; }
		@Override
		public void set(CARLDTO pi, Object value) { ((PreparedInventoryDTO)pi).xtraDate03 = (Long)value; }
	},
	xtraBool01(Boolean.class, FieldType.BOOLEAN) {
		@Override
		public Object get(CARLDTO pi) { return ((PreparedInventoryDTO)pi).xtraBool01; }
		@Override
		public void set(CARLDTO pi, Object value) { ((PreparedInventoryDTO)pi).xtraBool01 = (Boolean)value; }
	},
	xtraBool02(Boolean.class, FieldType.BOOLEAN) {
		@Override
		public Object get(CARLDTO pi) { return ((PreparedInventoryDTO)pi).xtraBool02; }
		@Override
		public void set(CARLDTO pi, Object value) { ((PreparedInventoryDTO)pi).xtraBool02 = (Boolean)value; }
	},
	xtraBool03(Boolean.class, FieldType.BOOLEAN) {
		@Override
		public Object get(CARLDTO pi) { return ((PreparedInventoryDTO)pi).xtraBool03; }
		@Override
		public void set(CARLDTO pi, Object value) { ((PreparedInventoryDTO)pi).xtraBool03 = (Boolean)value; }
	},
	/**
	 * The raw List cast leaves the list elements unchecked on set, so the
	 * LIST_PREPAREDINVENTORYLINES domain is the only hint callers get about what the list holds.
	 */
	preparedInventoryLines(List.class, FieldType.LIST_PREPAREDINVENTORYLINES) {
		@Override
		public Object get(CARLDTO pi) { return ((PreparedInventoryDTO)pi).preparedInventoryLines; }
		@Override
		public void set(CARLDTO pi, Object value) { ((PreparedInventoryDTO)pi).preparedInventoryLines = (List)value; }
	},
	supervisor(ActorDTO.class, FieldType.ACTOR) {
		@Override
		public Object get(CARLDTO pi) { return ((PreparedInventoryDTO)pi).supervisor; }
		@Override
		public void set(CARLDTO pi, Object value) { ((PreparedInventoryDTO)pi).supervisor = (ActorDTO)value; }
	},
	status(String.class, FieldType.STRING) {
		@Override
		public Object get(CARLDTO pi) { return ((PreparedInventoryDTO)pi).status; }
		@Override
		public void set(CARLDTO pi, Object value) { ((PreparedInventoryDTO)pi).status = (String)value; }
	},
	statusDesc(String.class, FieldType.STRING) {
		@Override
		public Object get(CARLDTO pi) { return ((PreparedInventoryDTO)pi).statusDesc; }
		@Override
		public void set(CARLDTO pi, Object value) { ((PreparedInventoryDTO)pi).statusDesc = (String)value; }
	},
	readOnly(Boolean.class, FieldType.BOOLEAN) {
		@Override
		public Object get(CARLDTO pi) { return ((PreparedInventoryDTO)pi).readOnly; }
		@Override
		public void set(CARLDTO pi, Object value) { ((PreparedInventoryDTO)pi).readOnly = (Boolean)value; }
	},
	/**
	 * Last constant, and the semicolon ends the list; the static block also maps the alias
	 * "document" to it.
	 */
	documents(List.class, FieldType.LIST_DOCUMENTS) {
		@Override
		public Object get(CARLDTO pi) { return ((PreparedInventoryDTO)pi).documents; }
		@Override
		public void set(CARLDTO pi, Object value) { ((PreparedInventoryDTO)pi).documents = (List)value; }
	};

	/**
	 * Keys are lower-cased constant names, for example inventoryId is stored as "inventoryid"; the
	 * map is written only by the static block below.
	 */
	private static Map<String, PreparedInventoryDTOField> fieldsByLowerCaseName = new HashMap<String, PreparedInventoryDTOField>();

	static {
		// values() returns a fresh array in declaration order, so keys are put in the same order
		// as the constants.
		PreparedInventoryDTOField[] fields = PreparedInventoryDTOField.values();
		// The keys use the default locale's toLowerCase, as findByNameIgnoreCase does, so lookups
		// match the stored keys as long as that locale stays the same.
		for (PreparedInventoryDTOField field : fields) { fieldsByLowerCaseName.put(field.name().toLowerCase(), field); }
		// Put after the loop as an extra key; no constant is named "document", so this adds an
		// alias and overwrites nothing.
		fieldsByLowerCaseName.put("document", PreparedInventoryDTOField.documents);
	}

	/**
	 * Class declared by the constant, returned by getType.
	 */
	private Class<?>	type;
	/**
	 * Category callers use to decide how to handle the value, such as STRING, DATE or a list kind.
	 */
	private FieldType	domain;
	/**
	 * Every constant here uses the two-argument constructor, so this stays null and getSubTypeName
	 * returns null for all of them.
	 */
	private String		subTypeName;

	/**
	 * Runs once per constant while the enum class initialises, before the static block fills the
	 * lookup map.
	 */
	private PreparedInventoryDTOField(Class<?> type, FieldType domain, String subTypeName) {
		this.type = type;
		this.domain = domain;
		this.subTypeName = subTypeName;
	}

	/**
	 * Delegates with a null subTypeName.
	 */
	private PreparedInventoryDTOField(Class<?> type, FieldType domain) { this(type, domain, null); }

	@Override
	public Class<?> getType() { return this.type; }

	@Override
	public FieldType getDomain() { return this.domain; }

	@Override
	public String getSubTypeName() { return this.subTypeName; }

	/**
	 * Null input returns null without touching the map, and an unknown name also returns null
	 * because the map has no such key. For example, "InventoryID" lower-cases to "inventoryid" and
	 * resolves to inventoryId, and "Document" resolves to documents through the alias.
	 */
	public static PreparedInventoryDTOField findByNameIgnoreCase(String name) {
		return name == null ? null : fieldsByLowerCaseName.get(name.toLowerCase());
	}
}
