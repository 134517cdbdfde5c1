/*
 * Describes how one attribute is handled: display, mandatory, update and duplicate rules as
 * Condition values, plus an ordering, a value list, synthesis settings and the EntityType it
 * applies to. toJSONObject writes Condition and EntityType through JSONUtils helpers, and
 * fromJSONObject reads them back with the matching helpers. Plain fields use their key directly,
 * and both methods run after CARLDTO's own serialization.
 */
package com.zallevia.touch.dto;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomDetailDTO extends CARLDTO {
	
	public String attribute; 
	public Condition displayed;
	public String description;
	public Condition mandatory;
	public Condition updated;
	/**
	 * A primitive int, so it holds 0 until a value is assigned.
	 */
	public int ordering;
	public String valueList;
	public Boolean synthesisBlock;
	public String synthesisDesc;
	public EntityType entityType;
	public Condition duplicate;
	
	public JSONObject toJSONObject() throws JSONException {
		JSONObject jsonO = super.toJSONObject();
		
		jsonO.put("attribute", attribute);
		jsonO.put("description", description);
		jsonO.put("displayed", JSONUtils.getConditionValue(displayed));
		jsonO.put("mandatory", JSONUtils.getConditionValue(mandatory));
		jsonO.put("ordering", ordering);
		jsonO.put("updated", JSONUtils.getConditionValue(updated));
		jsonO.put("valueList", valueList);
		jsonO.put("synthesisBlock", synthesisBlock);
		jsonO.put("synthesisDesc", synthesisDesc);
		jsonO.put("entityType", JSONUtils.getEntityTypeValue(entityType));
		jsonO.put("duplicate", JSONUtils.getConditionValue(duplicate));
		
		return jsonO;
	}

	public CustomDetailDTO fromJSONObject(JSONObject jsonO) throws JSONException {
		super.fromJSONObject(jsonO);
		
		this.attribute = JSONUtils.getString(jsonO, "attribute"); 
		this.displayed = JSONUtils.getCondition(jsonO, "displayed");
		this.description = JSONUtils.getString(jsonO, "description");
		this.mandatory = JSONUtils.getCondition(jsonO, "mandatory");
		this.updated = JSONUtils.getCondition(jsonO, "updated");
		this.ordering = JSONUtils.getInteger(jsonO, "ordering");
		this.valueList = JSONUtils.getString(jsonO, "valueList");
		this.synthesisBlock = JSONUtils.getBoolean(jsonO, "synthesisBlock");
		this.synthesisDesc = JSONUtils.getString(jsonO, "synthesisDesc");
		this.entityType = JSONUtils.getEntityType(jsonO, "entityType");
		this.duplicate = JSONUtils.getCondition(jsonO, "duplicate");
		
		return this;
	}


	/**
	 * Each constant carries the lowercase string that getCondition compares against.
	 */
	public static enum Condition {
		TRUE ("true"),
		FALSE ("false"),
		ORIGIN_MR  ("origin_mr"),
		ORIGIN_WO  ("origin_wo");
		
		public final String value;
    
		Condition( String value ) {
	        this.value = value;
	    }
    
		public String getValue() { 
	    	return this.value; 
		}
	    /**
	     * Matches each constant's string while ignoring case, so "Origin_WO" returns ORIGIN_WO;
	     * null or a string with no match returns null instead of throwing, as valueOf would.
	     */
	    public static Condition getCondition(String value) {
	    	if (value != null){
				for (Condition cd : values()) {
		            if (value.equalsIgnoreCase(cd.getValue())) {
		                return cd;
		            }
		        }
			} 
	        return null;
	    }
    }
}
