/*
 * Describes each field of StockMovementDTO as an enum constant so generic code can read and write
 * a movement's fields by name through direct field access. Each constant carries the field's Java
 * class and a FieldType domain, and overrides get and set with a cast to StockMovementDTO and to
 * that class. A static map built once from values() turns a field name in any letter case into its
 * constant. The constant names match the JSON keys that StockMovementDTO reads and writes.
 */
package com.zallevia.touch.dto;

import java.util.HashMap;
import java.util.Map;

/**
 * The accessors take the CARLDTO base type to fit DTOField, so passing any other CARLDTO subclass
 * fails with a ClassCastException at the first cast.
 */
public enum StockMovementDTOField implements DTOField {
	/**
	 * get returns the field as stored, null included; set casts value to the field's class before
	 * storing it, so null is accepted but a value of another class throws ClassCastException.
	 */
	actor(ActorDTO.class, FieldType.ACTOR) {
		@Override
		public Object get(CARLDTO stockMovement) {
			return ((StockMovementDTO) stockMovement).actor;
		}

		@Override
		public void set(CARLDTO stockMovement, Object value) {
			((StockMovementDTO) stockMovement).actor = (ActorDTO) value;
		}
	},
	batch(BatchDTO.class, FieldType.BATCH) {
		@Override
		public Object get(CARLDTO stockMovement) {
			return ((StockMovementDTO) stockMovement).batch;
		}

		@Override
		public void set(CARLDTO stockMovement, Object value) {
			((StockMovementDTO) stockMovement).batch = (BatchDTO) value;
		}
	},
	batchNum(String.class, FieldType.STRING) {
		@Override
		public Object get(CARLDTO stockMovement) {
			return ((StockMovementDTO) stockMovement).batchNum;
		}

		@Override
		public void set(CARLDTO stockMovement, Object value) {
			((StockMovementDTO) stockMovement).batchNum = (String) value;
		}
	},
	box(LocationBoxDTO.class, FieldType.LOCATIONBOX) {
		@Override
		public Object get(CARLDTO stockMovement) {
			return ((StockMovementDTO) stockMovement).box;
		}

		@Override
		public void set(CARLDTO stockMovement, Object value) {
			((StockMovementDTO) stockMovement).box = (LocationBoxDTO) value;
		}
	},
	comments(String.class, FieldType.STRING) {
		@Override
		public Object get(CARLDTO stockMovement) {
			return ((StockMovementDTO) stockMovement).comments;
		}

		@Override
		public void set(CARLDTO stockMovement, Object value) {
			((StockMovementDTO) stockMovement).comments = (String) value;
		}
	},
	costCenter(CostCenterDTO.class, FieldType.COST_CENTER) {
		@Override
		public Object get(CARLDTO stockMovement) {
			return ((StockMovementDTO) stockMovement).costCenter;
		}

		@Override
		public void set(CARLDTO stockMovement, Object value) {
			((StockMovementDTO) stockMovement).costCenter = (CostCenterDTO) value;
		}
	},
	/**
	 * Two constants can share a domain: costCenter and costCenter2 are both COST_CENTER, so the
	 * domain alone does not identify a field.
	 */
	costCenter2(CostCenterDTO.class, FieldType.COST_CENTER) {
		@Override
		public Object get(CARLDTO stockMovement) {
			return ((StockMovementDTO) stockMovement).costCenter2;
		}

		@Override
		public void set(CARLDTO stockMovement, Object value) {
			((StockMovementDTO) stockMovement).costCenter2 = (CostCenterDTO) value;
		}
	},
	createdBy(ActorDTO.class, FieldType.ACTOR) {
		@Override
		public Object get(CARLDTO stockMovement) {
			return ((StockMovementDTO) stockMovement).createdBy;
		}

		@Override
		public void set(CARLDTO stockMovement, Object value) {
			((StockMovementDTO) stockMovement).createdBy = (ActorDTO) value;
		}
	},
	description(String.class, FieldType.STRING) {
		@Override
		public Object get(CARLDTO stockMovement) {
			return ((StockMovementDTO) stockMovement).description;
		}

		@Override
		public void set(CARLDTO stockMovement, Object value) {
			((StockMovementDTO) stockMovement).description = (String) value;
		}
	},
	/**
	 * set casts to Boolean rather than unboxing, so a flag can be cleared back to null through
	 * this accessor.
	 */
	dontCheckMovementDate(Boolean.class, FieldType.BOOLEAN) {
		@Override
		public Object get(CARLDTO stockMovement) {
			return ((StockMovementDTO) stockMovement).dontCheckMovementDate;
		}

		@Override
		public void set(CARLDTO stockMovement, Object value) {
			((StockMovementDTO) stockMovement).dontCheckMovementDate = (Boolean) value;
		}
	},
	entryID(String.class, FieldType.STRING) {
		@Override
		public Object get(CARLDTO stockMovement) {
			return ((StockMovementDTO) stockMovement).entryID;
		}

		@Override
		public void set(CARLDTO stockMovement, Object value) {
			((StockMovementDTO) stockMovement).entryID = (String) value;
		}
	},
	externCost(Double.class, FieldType.DOUBLE) {
		@Override
		public Object get(CARLDTO stockMovement) {
			return ((StockMovementDTO) stockMovement).externCost;
		}

		@Override
		public void set(CARLDTO stockMovement, Object value) {
			((StockMovementDTO) stockMovement).externCost = (Double) value;
		}
	},
	fromBatch(Boolean.class, FieldType.BOOLEAN) {
		@Override
		public Object get(CARLDTO stockMovement) {
			return ((StockMovementDTO) stockMovement).fromBatch;
		}

		@Override
		public void set(CARLDTO stockMovement, Object value) {
			((StockMovementDTO) stockMovement).fromBatch = (Boolean) value;
		}
	},
	inventoryID(String.class, FieldType.STRING) {
		@Override
		public Object get(CARLDTO stockMovement) {
			return ((StockMovementDTO) stockMovement).inventoryID;
		}

		@Override
		public void set(CARLDTO stockMovement, Object value) {
			((StockMovementDTO) stockMovement).inventoryID = (String) value;
		}
	},
	item(ItemDTO.class, FieldType.ITEM) {
		@Override
		public Object get(CARLDTO stockMovement) {
			return ((StockMovementDTO) stockMovement).item;
		}

		@Override
		public void set(CARLDTO stockMovement, Object value) {
			((StockMovementDTO) stockMovement).item = (ItemDTO) value;
		}
	},
	location(LocationDTO.class, FieldType.LOCATION) {
		@Override
		public Object get(CARLDTO stockMovement) {
			return ((StockMovementDTO) stockMovement).location;
		}

		@Override
		public void set(CARLDTO stockMovement, Object value) {
			((StockMovementDTO) stockMovement).location = (LocationDTO) value;
		}
	},
	material(MaterialDTO.class, FieldType.MATERIAL) {
		@Override
		public Object get(CARLDTO stockMovement) {
			return ((StockMovementDTO) stockMovement).material;
		}

		@Override
		public void set(CARLDTO stockMovement, Object value) {
			((StockMovementDTO) stockMovement).material = (MaterialDTO) value;
		}
	},
	materialMoved(MaterialDTO.class, FieldType.MATERIAL) {
		@Override
		public Object get(CARLDTO stockMovement) {
			return ((StockMovementDTO) stockMovement).materialMoved;
		}

		@Override
		public void set(CARLDTO stockMovement, Object value) {
			((StockMovementDTO) stockMovement).materialMoved = (MaterialDTO) value;
		}
	},
	/**
	 * The Java type and the domain are separate: movementDate is stored as a Long but reported
	 * with the DATE domain, so callers dispatching on getDomain and callers casting by getType
	 * each use a different property.
	 */
	movementDate(Long.class, FieldType.DATE) {
		@Override
		public Object get(CARLDTO stockMovement) {
			return ((StockMovementDTO) stockMovement).movementDate;
		}

		@Override
		public void set(CARLDTO stockMovement, Object value) {
			((StockMovementDTO) stockMovement).movementDate = (Long) value;
		}
	},
	movementQuantity(Double.class, FieldType.DOUBLE) {
		@Override
		public Object get(CARLDTO stockMovement) {
			return ((StockMovementDTO) stockMovement).movementQuantity;
		}

		@Override
		public void set(CARLDTO stockMovement, Object value) {
			((StockMovementDTO) stockMovement).movementQuantity = (Double) value;
		}
	},
	movementType(MovementTypeDTO.class, FieldType.MOVEMENTTYPE) {
		@Override
		public Object get(CARLDTO stockMovement) {
			return ((StockMovementDTO) stockMovement).movementType;
		}

		@Override
		public void set(CARLDTO stockMovement, Object value) {
			((StockMovementDTO) stockMovement).movementType = (MovementTypeDTO) value;
		}
	},
	/**
	 * The field's type is StockMovementDTO itself, with its own STOCKMOVEMENT domain, so code
	 * walking nested fields through get can follow references from one movement to another.
	 */
	origin(StockMovementDTO.class, FieldType.STOCKMOVEMENT) {
		@Override
		public Object get(CARLDTO stockMovement) {
			return ((StockMovementDTO) stockMovement).origin;
		}

		@Override
		public void set(CARLDTO stockMovement, Object value) {
			((StockMovementDTO) stockMovement).origin = (StockMovementDTO) value;
		}
	},
	peremption(Long.class, FieldType.LONG) {
		@Override
		public Object get(CARLDTO stockMovement) {
			return ((StockMovementDTO) stockMovement).peremption;
		}

		@Override
		public void set(CARLDTO stockMovement, Object value) {
			((StockMovementDTO) stockMovement).peremption = (Long) value;
		}
	},
	stockCost(Double.class, FieldType.DOUBLE) {
		@Override
		public Object get(CARLDTO stockMovement) {
			return ((StockMovementDTO) stockMovement).stockCost;
		}

		@Override
		public void set(CARLDTO stockMovement, Object value) {
			((StockMovementDTO) stockMovement).stockCost = (Double) value;
		}
	},
	task(TaskDTO.class, FieldType.TASK) {
		@Override
		public Object get(CARLDTO stockMovement) {
			return ((StockMovementDTO) stockMovement).task;
		}

		@Override
		public void set(CARLDTO stockMovement, Object value) {
			((StockMovementDTO) stockMovement).task = (TaskDTO) value;
		}
	},
	transfert(Boolean.class, FieldType.BOOLEAN) {
		@Override
		public Object get(CARLDTO stockMovement) {
			return ((StockMovementDTO) stockMovement).transfert;
		}

		@Override
		public void set(CARLDTO stockMovement, Object value) {
			((StockMovementDTO) stockMovement).transfert = (Boolean) value;
		}
	},
	unit(String.class, FieldType.STRING) {
		@Override
		public Object get(CARLDTO stockMovement) {
			return ((StockMovementDTO) stockMovement).unit;
		}

		@Override
		public void set(CARLDTO stockMovement, Object value) {
			((StockMovementDTO) stockMovement).unit = (String) value;
		}
	},
	valorisationDate(Long.class, FieldType.DATE) {
		@Override
		public Object get(CARLDTO stockMovement) {
			return ((StockMovementDTO) stockMovement).valorisationDate;
		}

		@Override
		public void set(CARLDTO stockMovement, Object value) {
			((StockMovementDTO) stockMovement).valorisationDate = (Long) value;
		}
	},
	warehouse(WarehouseDTO.class, FieldType.WAREHOUSE) {
		@Override
		public Object get(CARLDTO stockMovement) {
			return ((StockMovementDTO) stockMovement).warehouse;
		}

		@Override
		public void set(CARLDTO stockMovement, Object value) {
			((StockMovementDTO) stockMovement).warehouse = (WarehouseDTO) value;
		}
	},
	/**
	 * Constants need not follow the field order of StockMovementDTO; lookups go by name, but
	 * values() and ordinal() follow the order written here.
	 */
	permanentInventoryQuantity(Double.class, FieldType.DOUBLE) {
		@Override
		public Object get(CARLDTO stockMovement) {
			return ((StockMovementDTO) stockMovement).permanentInventoryQuantity;
		}

		@Override
		public void set(CARLDTO stockMovement, Object value) {
			((StockMovementDTO) stockMovement).permanentInventoryQuantity = (Double) value;
		}
	},
	deleteItemLocation(Boolean.class, FieldType.BOOLEAN) {
		@Override
		public Object get(CARLDTO stockMovement) {
			return ((StockMovementDTO) stockMovement).deleteItemLocation;
		}

		@Override
		public void set(CARLDTO stockMovement, Object value) {
			((StockMovementDTO) stockMovement).deleteItemLocation = (Boolean) value;
		}
	},
	/**
	 * locationOrigin shares the LOCATION domain with location, another case where the domain
	 * repeats across fields.
	 */
	locationOrigin(LocationDTO.class, FieldType.LOCATION) {
		@Override
		public Object get(CARLDTO stockMovement) {
			return ((StockMovementDTO) stockMovement).locationOrigin;
		}

		@Override
		public void set(CARLDTO stockMovement, Object value) {
			((StockMovementDTO) stockMovement).locationOrigin = (LocationDTO) value;
		}
	};

	/**
	 * Keys are the lowercased constant names; for example movementQuantity is stored under
	 * movementquantity. The map is written only in the static block below.
	 */
	private static Map<String, StockMovementDTOField> fieldsByLowerCaseName = new HashMap<>();

	static {
		// Java creates every enum constant before this static block runs, so values() already
		// returns the full set here.
		StockMovementDTOField[] fields = StockMovementDTOField.values();
		for (StockMovementDTOField f : fields) {
			// No two current names collide once lowercased; a new constant that did would replace
			// the earlier one in the map, since put overwrites the existing entry.
			fieldsByLowerCaseName.put(f.name().toLowerCase(), f);
		}
	}

	/**
	 * The field's Java class, matching the cast that the constant's set performs; exposed through
	 * getType.
	 */
	private Class<?> type;

	/**
	 * The FieldType category reported through getDomain; it describes how the value is treated,
	 * not which field it is.
	 */
	private FieldType domain;

	/**
	 * Every constant here is built with the two-argument constructor, so this stays null and
	 * getSubTypeName returns null for all of them.
	 */
	private String subTypeName;

	StockMovementDTOField(Class<?> type, FieldType domain){
		this.type = type;
		this.domain = domain;
	}

	StockMovementDTOField(Class<?> type, FieldType domain, String subTypeName) {
		this.type = type;
		this.domain = domain;
		this.subTypeName = subTypeName;
	}

	@Override
	public Class<?> getType() {
		return type;
	}

	@Override
	public FieldType getDomain(){
		return this.domain;
	}

	@Override
	public String getSubTypeName() {
		return subTypeName;
	}

	/**
	 * Case-insensitive lookup: "MovementDate", "MOVEMENTDATE" and "movementdate" all lower to
	 * movementdate and return movementDate. A null name returns null without touching the map, and
	 * an unknown name also returns null from the map, so callers must check the result.
	 */
	public static StockMovementDTOField findByNameIgnoreCase(String name){
		return name == null ? null : fieldsByLowerCaseName.get(name.toLowerCase());
	}
}
