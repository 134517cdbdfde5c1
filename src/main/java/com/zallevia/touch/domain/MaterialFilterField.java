/*
 * Maps each material filter identifier field to its counterpart in MaterialFilterDTOField and
 * gives typed get and set access to that field on a MaterialFilter passed as a CARLDTO. Each
 * constant casts the object to MaterialFilter and reads or writes one String field. A static array
 * built at class initialisation, indexed by DTO field ordinal, turns a DTO field back into its ID
 * constant through associatedIdField. The constant names match MaterialField, but the DTO fields
 * they pair with can differ, as familyId shows.
 */
package com.zallevia.touch.domain;

import com.zallevia.touch.dto.CARLDTO;
import com.zallevia.touch.dto.MaterialFilterDTOField;

public enum MaterialFilterField implements EntityField {
	/**
	 * Every accessor here casts to MaterialFilter, so a Material or other CARLDTO throws
	 * ClassCastException; set also casts the value to String, so a null value is stored as null
	 * but a non-String value throws.
	 */
	itemId(MaterialFilterDTOField.item) {
		@Override
		public Object get(CARLDTO obj) {
			return ((MaterialFilter)obj).itemId;
		}

		@Override
		public void set(CARLDTO obj, Object value) {
			((MaterialFilter)obj).itemId = (String)value;
		}
	},			
	supplierId(MaterialFilterDTOField.supplier) {
		@Override
		public Object get(CARLDTO obj) {
			return ((MaterialFilter)obj).supplierId;
		}

		@Override
		public void set(CARLDTO obj, Object value) {
			((MaterialFilter)obj).supplierId = (String)value;
		}
	},			
	manufacturerId(MaterialFilterDTOField.manufacturer) {
		@Override
		public Object get(CARLDTO obj) {
			return ((MaterialFilter)obj).manufacturerId;
		}

		@Override
		public void set(CARLDTO obj, Object value) {
			((MaterialFilter)obj).manufacturerId = (String)value;
		}
	},			
	supportId(MaterialFilterDTOField.support) {
		@Override
		public Object get(CARLDTO obj) {
			return ((MaterialFilter)obj).supportId;
		}

		@Override
		public void set(CARLDTO obj, Object value) {
			((MaterialFilter)obj).supportId = (String)value;
		}
	},			
	brandId(MaterialFilterDTOField.brand) {
		@Override
		public Object get(CARLDTO obj) {
			return ((MaterialFilter)obj).brandId;
		}

		@Override
		public void set(CARLDTO obj, Object value) {
			((MaterialFilter)obj).brandId = (String)value;
		}
	},			
	customerId(MaterialFilterDTOField.customer) {
		@Override
		public Object get(CARLDTO obj) {
			return ((MaterialFilter)obj).customerId;
		}

		@Override
		public void set(CARLDTO obj, Object value) {
			((MaterialFilter)obj).customerId = (String)value;
		}
	},			
	guaranteeId(MaterialFilterDTOField.guarantee) {
		@Override
		public Object get(CARLDTO obj) {
			return ((MaterialFilter)obj).guaranteeId;
		}

		@Override
		public void set(CARLDTO obj, Object value) {
			((MaterialFilter)obj).guaranteeId = (String)value;
		}
	},			
	safetyId(MaterialFilterDTOField.safety) {
		@Override
		public Object get(CARLDTO obj) {
			return ((MaterialFilter)obj).safetyId;
		}

		@Override
		public void set(CARLDTO obj, Object value) {
			((MaterialFilter)obj).safetyId = (String)value;
		}
	},			
	supervisorId(MaterialFilterDTOField.supervisor) {
		@Override
		public Object get(CARLDTO obj) {
			return ((MaterialFilter)obj).supervisorId;
		}

		@Override
		public void set(CARLDTO obj, Object value) {
			((MaterialFilter)obj).supervisorId = (String)value;
		}
	},			
	costCenterId(MaterialFilterDTOField.costCenter) {
		@Override
		public Object get(CARLDTO obj) {
			return ((MaterialFilter)obj).costCenterId;
		}

		@Override
		public void set(CARLDTO obj, Object value) {
			((MaterialFilter)obj).costCenterId = (String)value;
		}
	},			
	/**
	 * The constant name availGroupdId differs from the field availGroupId it accesses, so lookups
	 * by constant name must use the constant's spelling.
	 */
	availGroupdId(MaterialFilterDTOField.availGroup) {
		@Override
		public Object get(CARLDTO obj) {
			return ((MaterialFilter)obj).availGroupId;
		}

		@Override
		public void set(CARLDTO obj, Object value) {
			((MaterialFilter)obj).availGroupId = (String)value;
		}
	},			
	locationBoxLinkId(MaterialFilterDTOField.locationBoxLink) {
		@Override
		public Object get(CARLDTO obj) {
			return ((MaterialFilter)obj).locationBoxLinkId;
		}

		@Override
		public void set(CARLDTO obj, Object value) {
			((MaterialFilter)obj).locationBoxLinkId = (String)value;
		}
	},			
	mainBoxLinkId(MaterialFilterDTOField.mainBoxLink) {
		@Override
		public Object get(CARLDTO obj) {
			return ((MaterialFilter)obj).mainBoxLinkId;
		}

		@Override
		public void set(CARLDTO obj, Object value) {
			((MaterialFilter)obj).mainBoxLinkId = (String)value;
		}
	},			
	/**
	 * The filter pairs familyId with the DTO field familyLink, whereas MaterialField pairs
	 * familyId with family, so associatedIdField(familyLink) returns this constant here.
	 */
	familyId(MaterialFilterDTOField.familyLink) {
		@Override
		public Object get(CARLDTO obj) {
			return ((MaterialFilter)obj).familyId;
		}

		@Override
		public void set(CARLDTO obj, Object value) {
			((MaterialFilter)obj).familyId = (String)value;
		}
	},			
	materialLinkId(MaterialFilterDTOField.materialLink) {
		@Override
		public Object get(CARLDTO obj) {
			return ((MaterialFilter)obj).materialLinkId;
		}

		@Override
		public void set(CARLDTO obj, Object value) {
			((MaterialFilter)obj).materialLinkId = (String)value;
		}
	},			
	siteId(MaterialFilterDTOField.site) {
		@Override
		public Object get(CARLDTO obj) {
			return ((MaterialFilter)obj).siteId;
		}

		@Override
		public void set(CARLDTO obj, Object value) {
			((MaterialFilter)obj).siteId = (String)value;
		}
	};		
		
	/** The associated MaterialFilterDTOField */	
	private MaterialFilterDTOField dtoField;

	/** Used to compute the associated ID field for a given MaterialFilterDTOField */
	private static MaterialFilterField[] associatedIdFields = computeAssociatedIdFields();
	
	private MaterialFilterField(MaterialFilterDTOField dtoField) {
		this.dtoField = dtoField;
	}

	public MaterialFilterDTOField getDTOField() {
		return this.dtoField;
	}

	/**
	 * Allocates one slot per MaterialFilterDTOField value and stores each constant at its DTO
	 * field's ordinal, so siteId lands at the index of site. DTO fields with no matching constant
	 * leave null slots, and a duplicate pairing would let the later constant win.
	 */
	private static MaterialFilterField[] computeAssociatedIdFields() {
		MaterialFilterField[] result = new MaterialFilterField[MaterialFilterDTOField.values().length];
		for (MaterialFilterField materialField : MaterialFilterField.values()) {
			result[materialField.getDTOField().ordinal()] = materialField;
		}
		return result;
	}
	
	/**
	 * Returns null for a DTO field with no ID counterpart and throws NullPointerException for a
	 * null argument.
	 */
	public static MaterialFilterField associatedIdField(MaterialFilterDTOField dtoField) {
		return associatedIdFields[dtoField.ordinal()];
	}
	
	/**
	 * Abstract so that each constant must provide its own accessor body.
	 */
	@Override
	abstract public Object get(CARLDTO obj);

	@Override
	abstract public void set(CARLDTO obj, Object value);
}
