/*
 * Maps each field of a prepared inventory line DTO to an enum constant that reads and writes that
 * field directly and records the field's Java class and FieldType domain through the DTOField
 * interface. Callers get a constant directly or through findByNameIgnoreCase. That method uses a
 * lowercase-name map filled once when the enum class initialises. The caller then calls get or set
 * with a PreparedInventoryLineDTO passed as a CARLDTO.
 */
package com.zallevia.touch.dto;

import java.util.HashMap;
import java.util.Map;

public enum PreparedInventoryLineDTOField implements DTOField {
	/**
	 * Every constant follows the same pattern: get and set cast the CARLDTO argument to
	 * PreparedInventoryLineDTO, so passing any other DTO subtype throws ClassCastException, and
	 * set also casts the value to the class given as the first constructor argument, so a value of
	 * another type fails the same way.
	 */
	actor(ActorDTO.class, FieldType.ACTOR) {
		@Override
		public Object get(CARLDTO pil) {
			return ((PreparedInventoryLineDTO)pil).actor;
		}

		@Override
		public void set(CARLDTO pil, Object value) {
			((PreparedInventoryLineDTO)pil).actor = (ActorDTO)value;
		};
	},
	batchNum(String.class, FieldType.STRING) {
		@Override
		public Object get(CARLDTO pil) {
			return ((PreparedInventoryLineDTO)pil).batchNum;
		}

		@Override
		public void set(CARLDTO pil, Object value) {
			((PreparedInventoryLineDTO)pil).batchNum = (String)value;
		};
	},
	comment(String.class, FieldType.LONG_STRING) {
		@Override
		public Object get(CARLDTO pil) {
			return ((PreparedInventoryLineDTO)pil).comment;
		}

		@Override
		public void set(CARLDTO pil, Object value) {
			((PreparedInventoryLineDTO)pil).comment = (String)value;
		};
	},
	item(ItemDTO.class, FieldType.ITEM) {
		@Override
		public Object get(CARLDTO pil) {
			return ((PreparedInventoryLineDTO)pil).item;
		}

		@Override
		public void set(CARLDTO pil, Object value) {
			((PreparedInventoryLineDTO)pil).item = (ItemDTO)value;
		};
	},
	location(LocationDTO.class, FieldType.LOCATION) {
		@Override
		public Object get(CARLDTO pil) {
			return ((PreparedInventoryLineDTO)pil).location;
		}

		@Override
		public void set(CARLDTO pil, Object value) {
			((PreparedInventoryLineDTO)pil).location = (LocationDTO)value;
		};
	},
	materialMoved(MaterialDTO.class, FieldType.MATERIAL) {
		@Override
		public Object get(CARLDTO pil) {
			return ((PreparedInventoryLineDTO)pil).materialMoved;
		}

		@Override
		public void set(CARLDTO pil, Object value) {
			((PreparedInventoryLineDTO)pil).materialMoved = (MaterialDTO)value;
		};
	},
	movementDate(Long.class, FieldType.LONG) {
		@Override
		public Object get(CARLDTO pil) {
			return ((PreparedInventoryLineDTO)pil).movementDate;
		}

		@Override
		public void set(CARLDTO pil, Object value) {
			((PreparedInventoryLineDTO)pil).movementDate = (Long)value;
		};
	},
	movementQuantity(Double.class, FieldType.DOUBLE) {
		@Override
		public Object get(CARLDTO pil) {
			return ((PreparedInventoryLineDTO)pil).movementQuantity;
		}

		@Override
		public void set(CARLDTO pil, Object value) {
			((PreparedInventoryLineDTO)pil).movementQuantity = (Double)value;
		};
	},
	unit(String.class, FieldType.STRING) {
		@Override
		public Object get(CARLDTO pil) {
			return ((PreparedInventoryLineDTO)pil).unit;
		}

		@Override
		public void set(CARLDTO pil, Object value) {
			((PreparedInventoryLineDTO)pil).unit = (String)value;
		};
	},
	peremption(Long.class, FieldType.LONG) {
		@Override
		public Object get(CARLDTO pil) {
			return ((PreparedInventoryLineDTO)pil).peremption;
		}

		@Override
		public void set(CARLDTO pil, Object value) {
			((PreparedInventoryLineDTO)pil).peremption = (Long)value;
		};
	},
	warehouse(WarehouseDTO.class, FieldType.WAREHOUSE) {
		@Override
		public Object get(CARLDTO pil) {
			return ((PreparedInventoryLineDTO)pil).warehouse;
		}

		@Override
		public void set(CARLDTO pil, Object value) {
			((PreparedInventoryLineDTO)pil).warehouse = (WarehouseDTO)value;
		};
	},
	/**
	 * The inventory field is typed as a StockMovementDTO under the STOCKMOVEMENT domain, so set
	 * rejects any other value class.
	 */
	inventory(StockMovementDTO.class, FieldType.STOCKMOVEMENT) {
		@Override
		public Object get(CARLDTO pil) {
			return ((PreparedInventoryLineDTO)pil).inventory;
		}

		@Override
		public void set(CARLDTO pil, Object value) {
			((PreparedInventoryLineDTO)pil).inventory = (StockMovementDTO)value;
		};
	};
	private Class<?> type;
	private FieldType domain;
	/**
	 * Stays null for every constant here, since all of them use the two-argument constructor.
	 */
	private String subTypeName;
	/**
	 * Keyed by name().toLowerCase(), so batchNum is stored as "batchnum"; the static block below
	 * can fill it because enum constants are created before static initialisers run.
	 */
	private static Map<String, PreparedInventoryLineDTOField> fieldsByLowerCaseName = new HashMap<String, PreparedInventoryLineDTOField>();

	static {
		PreparedInventoryLineDTOField[] fields = values();
		for (PreparedInventoryLineDTOField field : fields) {
			fieldsByLowerCaseName.put(field.name().toLowerCase(), field);
		}
	}

	private PreparedInventoryLineDTOField(Class<?> type, FieldType domain, String subTypeName) {
		this.type = type;
		this.domain = domain;
		this.subTypeName = subTypeName;
	}

	private PreparedInventoryLineDTOField(Class<?> type, FieldType domain) {
		this(type, domain, null);
	}

	@Override
	public Class<?> getType() {
		return type;
	}

	@Override
	public FieldType getDomain() {
		return domain;
	}

	@Override
	public String getSubTypeName() {
		return subTypeName;
	}

	public static PreparedInventoryLineDTOField findByNameIgnoreCase(String name) {
		// The input is lowercased before lookup, so "BatchNum" and "BATCHNUM" both resolve to
		// batchNum; a null or unknown name yields null rather than throwing.
		return name == null ? null : fieldsByLowerCaseName.get(name.toLowerCase());
	}
}
