/*
 * Carries an equipment record: code, type name, description, position, status, a bank of extra
 * text, number, date and boolean fields, the site and a createOnly flag. toJSONObject writes the
 * CARLDTO keys and then one key per field, turning site into a nested object. fromJSONObject reads
 * the same keys back and rebuilds site as an ExternalEntityDTO. The nested TypeName enum links the
 * type strings in the constants to backend bean class names in both directions.
 */
package com.zallevia.touch.dto;

import org.json.JSONException;
import org.json.JSONObject;

public class EquipmentDTO extends CARLDTO {
	
	/**
	 * The other constants match the type strings held by TypeName, but no TypeName constant uses
	 * TYPE_NAME.
	 */
	public static final String TYPE_NAME = "equipment";
	public static final String TYPE_NAME_BOX = "box";
	public static final String TYPE_NAME_LOCATIONBOX = "locationBox";
	public static final String TYPE_NAME_MATERIAL = "material";
	public static final String TYPE_NAME_ITEM = "item";
	public static final String TYPE_NAME_FAMILY = "family";
	
	public String code;
	public String typeName;
	public String description;
	public String comment;
	public Double latitude;
	public Double longitude;
	public String structure;
	public String status;
	public String statusDesc;
	public String xtraTxt01;
	public String xtraTxt02;
	public String xtraTxt03;
	public String xtraTxt04;
	public String xtraTxt05;
	public String xtraTxt06;
	public String xtraTxt07;
	public String xtraTxt08;
	public String xtraTxt09;
	public String xtraTxt10;
	public Double xtraNum01;
	public Double xtraNum02;
	public Double xtraNum03;
	public Long xtraDate01;
	public Long xtraDate02;
	public Long xtraDate03;
	public Boolean xtraBool01;
	public Boolean xtraBool02;
	public Boolean xtraBool03;
	public ExternalEntityDTO site;
	/**
	 * A primitive that starts false, so it is always written to JSON, unlike the nullable fields
	 * that org.json leaves out when they are null.
	 */
	public boolean createOnly = false;
	
	public JSONObject toJSONObject() throws JSONException {
		JSONObject jsonO = super.toJSONObject();
		
		jsonO.put("code", code);
		jsonO.put("typeName", typeName);
		jsonO.put("description", description);
		jsonO.put("comment", comment);
		jsonO.put("latitude", latitude);
		jsonO.put("longitude", longitude);
		jsonO.put("structure", structure);
		jsonO.put("status", status);
		jsonO.put("statusDesc", statusDesc);
		jsonO.put("xtraTxt01", xtraTxt01);
		jsonO.put("xtraTxt02", xtraTxt02);
		jsonO.put("xtraTxt03", xtraTxt03);
		jsonO.put("xtraTxt04", xtraTxt04);
		jsonO.put("xtraTxt05", xtraTxt05);
		jsonO.put("xtraTxt06", xtraTxt06);
		jsonO.put("xtraTxt07", xtraTxt07);
		jsonO.put("xtraTxt08", xtraTxt08);
		jsonO.put("xtraTxt09", xtraTxt09);
		jsonO.put("xtraTxt10", xtraTxt10);
		jsonO.put("xtraNum01", xtraNum01);
		jsonO.put("xtraNum02", xtraNum02);
		jsonO.put("xtraNum03", xtraNum03);
		jsonO.put("xtraDate01", xtraDate01);
		jsonO.put("xtraDate02", xtraDate02);
		jsonO.put("xtraDate03", xtraDate03);
		jsonO.put("xtraBool01", xtraBool01);
		jsonO.put("xtraBool02", xtraBool02);
		jsonO.put("xtraBool03", xtraBool03);
		jsonO.put("site", JSONUtils.toJSONObject(site));
		jsonO.put("createOnly", createOnly);
		
		return jsonO;
	}

	public EquipmentDTO fromJSONObject(JSONObject jsonO) throws JSONException {
		super.fromJSONObject(jsonO);
		
		this.code = JSONUtils.getString(jsonO, "code");
		this.typeName = JSONUtils.getString(jsonO, "typeName");
		this.description = JSONUtils.getString(jsonO, "description");
		this.comment = JSONUtils.getString(jsonO, "comment");
		this.latitude = JSONUtils.getDouble(jsonO, "latitude");
		this.longitude = JSONUtils.getDouble(jsonO, "longitude");
		this.structure = JSONUtils.getString(jsonO, "structure");
		this.status = JSONUtils.getString(jsonO, "status");
		this.statusDesc = JSONUtils.getString(jsonO, "statusDesc");
		this.xtraTxt01 = JSONUtils.getString(jsonO, "xtraTxt01");
		this.xtraTxt02 = JSONUtils.getString(jsonO, "xtraTxt02");
		this.xtraTxt03 = JSONUtils.getString(jsonO, "xtraTxt03");
		this.xtraTxt04 = JSONUtils.getString(jsonO, "xtraTxt04");
		this.xtraTxt05 = JSONUtils.getString(jsonO, "xtraTxt05");
		this.xtraTxt06 = JSONUtils.getString(jsonO, "xtraTxt06");
		this.xtraTxt07 = JSONUtils.getString(jsonO, "xtraTxt07");
		this.xtraTxt08 = JSONUtils.getString(jsonO, "xtraTxt08");
		this.xtraTxt09 = JSONUtils.getString(jsonO, "xtraTxt09");
		this.xtraTxt10 = JSONUtils.getString(jsonO, "xtraTxt10");
		this.xtraNum01 = JSONUtils.getDouble(jsonO, "xtraNum01");
		this.xtraNum02 = JSONUtils.getDouble(jsonO, "xtraNum02");
		this.xtraNum03 = JSONUtils.getDouble(jsonO, "xtraNum03");
		this.xtraDate01 = JSONUtils.getLong(jsonO, "xtraDate01");
		this.xtraDate02 = JSONUtils.getLong(jsonO, "xtraDate02");
		this.xtraDate03 = JSONUtils.getLong(jsonO, "xtraDate03");
		this.xtraBool01 = JSONUtils.getBoolean(jsonO, "xtraBool01");
		this.xtraBool02 = JSONUtils.getBoolean(jsonO, "xtraBool02");
		this.xtraBool03 = JSONUtils.getBoolean(jsonO, "xtraBool03");
		// The class is passed so that the nested JSON comes back as an ExternalEntityDTO,
		// mirroring how toJSONObject wrote it.
		this.site = JSONUtils.getObject(jsonO, "site", ExternalEntityDTO.class);
		// On passe par une variable intermediaire pour gerer les anciennes versions qui ne renseignent pas ce champ
		Boolean createOnlyValue = JSONUtils.getBoolean(jsonO, "createOnly");
		// Only a non-null value is copied, since unboxing null into the primitive would throw
		// NullPointerException; a payload without a usable createOnly keeps the current value,
		// which is false on a fresh object.
		if (null != createOnlyValue) {
			this.createOnly = createOnlyValue;
		}
		
		return this;
	}
	
	/**
	 * Each constant pairs a type string with a bean class name; BOX and LOCATIONBOX share the same
	 * class.
	 */
	public enum TypeName {
		BOX("box", "com.zallevia.xnet.equipment.backend.bean.BoxBean"),
		LOCATIONBOX("locationBox","com.zallevia.xnet.equipment.backend.bean.BoxBean"),
		MATERIAL("material","com.zallevia.xnet.equipment.backend.bean.MaterialBean"),
		ITEM("item", "com.zallevia.xnet.stocks.backend.bean.ItemBean"),
		FAMILY("family","com.zallevia.xnet.equipment.backend.bean.FamilyBean");
		
		public final String type;
		public final String className;
		
		TypeName(String type, String className) {
			this.type = type;
			this.className = className;
	    }
		
		/**
		 * @param Needed type
		 * @return class name
		 */
		public static String getClassName(String type){
			String className = null;
			
			// The type is upper-cased to reach the constant name, so "locationBox" resolves
			// LOCATIONBOX and returns its BoxBean class name; null or empty returns null, and an
			// unknown type such as "equipment" makes valueOf throw IllegalArgumentException.
			if (type != null && !type.isEmpty()){
				TypeName T = valueOf(type.toUpperCase());
				className = T.className;
			}
			
			return className;
		}

		/**
		 * @param Needed class name
		 * @return type
		 */
		public static String getType(String className) {

			if (className != null && className != "") {
				// Searches in declaration order and returns the first class that matches while
				// ignoring case, so the BoxBean class name always gives "box", never
				// "locationBox"; no match returns null.
				for(TypeName t : values()){
					if (t.className.equalsIgnoreCase(className)){
						return	t.type;
					}
				}
			}

			return null;
		}
	}
	
}
