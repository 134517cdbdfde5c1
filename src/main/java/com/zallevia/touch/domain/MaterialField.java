/*
 * Maps each material identifier field to its counterpart in MaterialDTOField and gives typed get
 * and set access to that field on a Material passed as a CARLDTO. Each constant supplies its own
 * accessor pair, which casts the object to Material and reads or writes one String field. A static
 * array, filled once when the class is initialised, maps each DTO field back to its constant by
 * ordinal, so associatedIdField can find the ID field for a DTO field in constant time.
 */
package com.zallevia.touch.domain;

import com.zallevia.touch.dto.CARLDTO;
import com.zallevia.touch.dto.MaterialDTOField;

public enum MaterialField implements EntityField {
	/**
	 * Every accessor in this enum casts the object to Material, so passing any other CARLDTO fails
	 * with ClassCastException; set also casts the value to String, so a null value is stored as
	 * null but a non-String value throws.
	 */
	itemId(MaterialDTOField.item) {
		@Override
		public Object get(CARLDTO obj) {
			return ((Material)obj).itemId;
		}

		@Override
		public void set(CARLDTO obj, Object value) {
			((Material)obj).itemId = (String)value;
		}
	},			
	supplierId(MaterialDTOField.supplier) {
		@Override
		public Object get(CARLDTO obj) {
			return ((Material)obj).supplierId;
		}

		@Override
		public void set(CARLDTO obj, Object value) {
			((Material)obj).supplierId = (String)value;
		}
	},			
	manufacturerId(MaterialDTOField.manufacturer) {
		@Override
		public Object get(CARLDTO obj) {
			return ((Material)obj).manufacturerId;
		}

		@Override
		public void set(CARLDTO obj, Object value) {
			((Material)obj).manufacturerId = (String)value;
		}
	},			
	supportId(MaterialDTOField.support) {
		@Override
		public Object get(CARLDTO obj) {
			return ((Material)obj).supportId;
		}

		@Override
		public void set(CARLDTO obj, Object value) {
			((Material)obj).supportId = (String)value;
		}
	},			
	brandId(MaterialDTOField.brand) {
		@Override
		public Object get(CARLDTO obj) {
			return ((Material)obj).brandId;
		}

		@Override
		public void set(CARLDTO obj, Object value) {
			((Material)obj).brandId = (String)value;
		}
	},			
	customerId(MaterialDTOField.customer) {
		@Override
		public Object get(CARLDTO obj) {
			return ((Material)obj).customerId;
		}

		@Override
		public void set(CARLDTO obj, Object value) {
			((Material)obj).customerId = (String)value;
		}
	},			
	guaranteeId(MaterialDTOField.guarantee) {
		@Override
		public Object get(CARLDTO obj) {
			return ((Material)obj).guaranteeId;
		}

		@Override
		public void set(CARLDTO obj, Object value) {
			((Material)obj).guaranteeId = (String)value;
		}
	},			
	safetyId(MaterialDTOField.safety) {
		@Override
		public Object get(CARLDTO obj) {
			return ((Material)obj).safetyId;
		}

		@Override
		public void set(CARLDTO obj, Object value) {
			((Material)obj).safetyId = (String)value;
		}
	},			
	supervisorId(MaterialDTOField.supervisor) {
		@Override
		public Object get(CARLDTO obj) {
			return ((Material)obj).supervisorId;
		}

		@Override
		public void set(CARLDTO obj, Object value) {
			((Material)obj).supervisorId = (String)value;
		}
	},			
	costCenterId(MaterialDTOField.costCenter) {
		@Override
		public Object get(CARLDTO obj) {
			return ((Material)obj).costCenterId;
		}

		@Override
		public void set(CARLDTO obj, Object value) {
			((Material)obj).costCenterId = (String)value;
		}
	},			
	/**
	 * The constant name availGroupdId differs from the field availGroupId it accesses, so any
	 * lookup by constant name, such as valueOf, must use the constant's spelling.
	 */
	availGroupdId(MaterialDTOField.availGroup) {
		@Override
		public Object get(CARLDTO obj) {
			return ((Material)obj).availGroupId;
		}

		@Override
		public void set(CARLDTO obj, Object value) {
			((Material)obj).availGroupId = (String)value;
		}
	},			
	locationBoxLinkId(MaterialDTOField.locationBoxLink) {
		@Override
		public Object get(CARLDTO obj) {
			return ((Material)obj).locationBoxLinkId;
		}

		@Override
		public void set(CARLDTO obj, Object value) {
			((Material)obj).locationBoxLinkId = (String)value;
		}
	},			
	mainBoxLinkId(MaterialDTOField.mainBoxLink) {
		@Override
		public Object get(CARLDTO obj) {
			return ((Material)obj).mainBoxLinkId;
		}

		@Override
		public void set(CARLDTO obj, Object value) {
			((Material)obj).mainBoxLinkId = (String)value;
		}
	},			
	familyId(MaterialDTOField.family) {
		@Override
		public Object get(CARLDTO obj) {
			return ((Material)obj).familyId;
		}

		@Override
		public void set(CARLDTO obj, Object value) {
			((Material)obj).familyId = (String)value;
		}
	},			
	materialLinkId(MaterialDTOField.materialLink) {
		@Override
		public Object get(CARLDTO obj) {
			return ((Material)obj).materialLinkId;
		}

		@Override
		public void set(CARLDTO obj, Object value) {
			((Material)obj).materialLinkId = (String)value;
		}
	},			
	siteId(MaterialDTOField.site) {
		@Override
		public Object get(CARLDTO obj) {
			return ((Material)obj).siteId;
		}

		@Override
		public void set(CARLDTO obj, Object value) {
			((Material)obj).siteId = (String)value;
		}
	};		
		
	/** The associated MaterialDTOField */	
	private MaterialDTOField dtoField;

	/** Used to compute the associated ID field for a given MaterialDTOField */
	private static MaterialField[] associatedIdFields = computeAssociatedIdFields();
	
	/**
	 * Stores the DTO field given in each constant declaration; associatedIdFields relies on this
	 * field being set for every constant.
	 */
	private MaterialField(MaterialDTOField dtoField) {
		this.dtoField = dtoField;
	}

	public MaterialDTOField getDTOField() {
		return this.dtoField;
	}

	/**
	 * Sizes the array to every MaterialDTOField value, then writes each constant at the ordinal of
	 * its DTO field; for example siteId lands at the index of MaterialDTOField.site. Slots for DTO
	 * fields that no constant names stay null, and if two constants named the same DTO field, the
	 * later one in declaration order would overwrite the earlier.
	 */
	private static MaterialField[] computeAssociatedIdFields() {
		MaterialField[] result = new MaterialField[MaterialDTOField.values().length];
		for (MaterialField materialField : MaterialField.values()) {
			result[materialField.getDTOField().ordinal()] = materialField;
		}
		return result;
	}
	
	/**
	 * Returns null when the DTO field has no matching ID constant and throws NullPointerException
	 * when dtoField is null. It is only usable after class initialisation has filled
	 * associatedIdFields.
	 */
	public static MaterialField associatedIdField(MaterialDTOField dtoField) {
		return associatedIdFields[dtoField.ordinal()];
	}
	
	/**
	 * Declared abstract so that every constant must provide its own body, so the enum cannot
	 * compile with a constant that lacks an accessor.
	 */
	@Override
	abstract public Object get(CARLDTO obj);

	@Override
	abstract public void set(CARLDTO obj, Object value);
}
