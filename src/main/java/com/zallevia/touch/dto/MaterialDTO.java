/*
 * Describes one material as a set of public fields added on top of EquipmentDTO and maps them to
 * and from JSON. toJSONObject takes the JSON built by EquipmentDTO and adds every field here,
 * nested references through JSONUtils.toJSONObject and the two lists through
 * JSONUtils.toJSONArray. fromJSONObject lets EquipmentDTO read its part and then reads the same
 * keys back, naming the DTO class for each nested object. Time-like fields such as purchaseDate
 * are Long and amounts are Double; every field is boxed or a reference, so each can be null. The
 * key names in the two methods must stay in step for a round trip to keep a value.
 */
package com.zallevia.touch.dto;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MaterialDTO extends EquipmentDTO {
	/**
	 * The four state strings; nothing in this class reads or sets a state, they are only shared
	 * constants.
	 */
	public static final String STATE_REJECTED = "rejected";
	public static final String STATE_BROKENDOWN = "brokendown";
	public static final String STATE_MAINTENANCE = "maintenance";
	public static final String STATE_VALIDATE = "validate";
	
	/**
	 * Ranks for the states above, ascending validate 1, brokendown 2, maintenance 3, rejected 4,
	 * which is the reverse of the order the state strings are declared in.
	 */
	public static final int LEVEL_STATE_VALIDATE = 1;
	public static final int LEVEL_STATE_BROKENDOWN = 2;
	public static final int LEVEL_STATE_MAINTENANCE = 3;
	public static final int LEVEL_STATE_REJECTED = 4;

    /**
     * Both are written and read as full nested MeasurePointDTO objects; since a MeasurePointDTO
     * can itself hold a MaterialDTO, the two classes can nest inside each other in JSON.
     */
    public MeasurePointDTO mainMeasurePoint;
    public MeasurePointDTO mainMeasurePoint2;
    public Long depreciationBegin;
    public Double depreciationDuration;
    public Double purchasePr;
    public Double residualPr;
    public ActorDTO supervisor;
    public LocationBoxDTO locationBoxLink;
    /**
     * Itself a MaterialDTO and read back with MaterialDTO.class, so one material's JSON can
     * contain another material's complete JSON.
     */
    public MaterialDTO materialLink;
    public EquipmentDTO family;
    public ExternalEntityDTO customer;
    public Double life;
    public ExternalEntityDTO supplier;
    public ExternalEntityDTO support;
    public CostCenterDTO costCenter;
    public Boolean referMaterial;
    /**
     * The wildcard types let code assign lists of any EntityCharactDTO or DocumentDTO subtype,
     * while fromJSONObject asks JSONUtils.getArray for the base classes themselves.
     */
    public List<? extends EntityCharactDTO> characts;
    public List<? extends DocumentDTO> documents;
    public String licenceNumber;
    public String orderRef;
    public Double increaseRate;
    public Boolean reparable;
    public ExternalEntityDTO budgAcc;
    public String logVersion;
    public ExternalEntityDTO safety;
    public EquipmentDTO mainBoxLink;
	public Double replacementPr;
	public Long putInServiceDate;
	public Long replacementDate;
	public ExternalEntityDTO guarantee;
	public Long endGuarantee;
	public String ECClass;
	public ExternalEntityDTO manufacturer;
	public String electricClass;
	public String chassisNumber;
	public String serialNumber;
	public Long lastInventory;
	/**
	 * Held and serialized independently like residualPr; nothing in this class computes it from
	 * the price or depreciation fields.
	 */
	public Double computeResidualPr;
	public String eqptType;
	public Long registerDate;
	public String depreciation;
	public Long residValueDate;
	public Long purchaseDate;
	public String orderRefRenewal;
	/**
	 * Stored in JSON under guaranteeMainMesure and guaranteeMainMesure2, spelled differently from
	 * these field names; both methods use that spelling, so a rename must change both or the
	 * values stop surviving a round trip.
	 */
	public Double guaranteeMainMeasure;
	public Double guaranteeMainMeasure2;
	public String criticality;
	public ExternalEntityDTO availGroup;
	public String electricType;
	/**
	 * The false default only applies to an object built by the constructor; fromJSONObject
	 * overwrites it with whatever JSONUtils.getBoolean returns for the readOnly key.
	 */
	public Boolean readOnly = false;
	public ItemDTO item;
	public ExternalEntityDTO brand;
	
	public MaterialDTO() {
		super();
	}

	@Override
	public JSONObject toJSONObject() throws JSONException {
		// Starts from EquipmentDTO's JSON, so keys written there share this object and a key
		// written again below would replace the inherited value.
		JSONObject jSONObject = super.toJSONObject();
		jSONObject.put("supplier", JSONUtils.toJSONObject(supplier));
		jSONObject.put("manufacturer", JSONUtils.toJSONObject(manufacturer));
		jSONObject.put("support", JSONUtils.toJSONObject(support));
		jSONObject.put("brand", JSONUtils.toJSONObject(brand));

		jSONObject.put("customer", JSONUtils.toJSONObject(customer));
		jSONObject.put("guarantee", JSONUtils.toJSONObject(guarantee));
		jSONObject.put("costCenter", JSONUtils.toJSONObject(costCenter));
		jSONObject.put("availGroup", JSONUtils.toJSONObject(availGroup));
		jSONObject.put("safety", JSONUtils.toJSONObject(safety));
		jSONObject.put("mainMeasurePoint", JSONUtils.toJSONObject(mainMeasurePoint));
		jSONObject.put("mainMeasurePoint2", JSONUtils.toJSONObject(mainMeasurePoint2));
		jSONObject.put("budgAcc", JSONUtils.toJSONObject(budgAcc));
		jSONObject.put("item", JSONUtils.toJSONObject(item));

		// Boxed values are passed to put as objects, and org.json's put removes the key when the
		// value is null, so a null field is missing from the output rather than written as null.
		jSONObject.put("reparable", reparable);
		jSONObject.put("referMaterial", referMaterial);
		jSONObject.put("readOnly", readOnly);

		jSONObject.put("depreciation", depreciation);
		
		jSONObject.put("orderRef", orderRef);
		jSONObject.put("orderRefRenewal", orderRefRenewal);
		jSONObject.put("serialNumber", serialNumber);
		jSONObject.put("eqptType", eqptType);
		jSONObject.put("criticality", criticality);
		jSONObject.put("electricType", electricType);
		jSONObject.put("electricClass", electricClass);
		jSONObject.put("ECClass", ECClass);
		jSONObject.put("logVersion", logVersion);
		jSONObject.put("chassisNumber", chassisNumber);
		jSONObject.put("licenceNumber", licenceNumber);

		jSONObject.put("depreciationBegin", depreciationBegin);
		jSONObject.put("residValueDate", residValueDate);
		jSONObject.put("purchaseDate", purchaseDate);
		jSONObject.put("lastInventory", lastInventory);
		jSONObject.put("putInServiceDate", putInServiceDate);
		jSONObject.put("endGuarantee", endGuarantee);
		jSONObject.put("replacementDate", replacementDate);
		jSONObject.put("registerDate", registerDate);

		jSONObject.put("increaseRate", increaseRate);
		jSONObject.put("depreciationDuration", depreciationDuration);
		
		jSONObject.put("replacementPr", replacementPr);
		jSONObject.put("purchasePr", purchasePr);
		jSONObject.put("residualPr", residualPr);
		jSONObject.put("computeResidualPr", computeResidualPr);
		
		jSONObject.put("guaranteeMainMesure", guaranteeMainMeasure);
		jSONObject.put("guaranteeMainMesure2", guaranteeMainMeasure2);
		jSONObject.put("life", life);
		

		jSONObject.put("supervisor", JSONUtils.toJSONObject(supervisor));
		jSONObject.put("locationBoxLink", JSONUtils.toJSONObject(locationBoxLink));
		jSONObject.put("mainBoxLink", JSONUtils.toJSONObject(mainBoxLink));
		jSONObject.put("family", JSONUtils.toJSONObject(family));
		jSONObject.put("materialLink", JSONUtils.toJSONObject(materialLink));

		// Both lists are written as JSON arrays through JSONUtils.toJSONArray, the counterpart of
		// the getArray calls in fromJSONObject.
		jSONObject.put("characts", JSONUtils.toJSONArray(characts));
		jSONObject.put("documents", JSONUtils.toJSONArray(documents));

		return jSONObject;
	}

	@Override
	public MaterialDTO fromJSONObject(JSONObject jSONObject) throws JSONException {
		// EquipmentDTO reads its own keys first, so the reads below only fill the fields declared
		// in this class.
		super.fromJSONObject(jSONObject);
		// Each nested read names the DTO class to produce: CostCenterDTO, MeasurePointDTO,
		// ItemDTO, ActorDTO, LocationBoxDTO, EquipmentDTO or MaterialDTO where the field is
		// declared so, and ExternalEntityDTO for the rest.
		supplier = JSONUtils.getObject(jSONObject, "supplier", ExternalEntityDTO.class);
		manufacturer = JSONUtils.getObject(jSONObject, "manufacturer", ExternalEntityDTO.class);
		support = JSONUtils.getObject(jSONObject, "support", ExternalEntityDTO.class);
		brand = JSONUtils.getObject(jSONObject, "brand", ExternalEntityDTO.class);

		customer = JSONUtils.getObject(jSONObject, "customer", ExternalEntityDTO.class);
		guarantee = JSONUtils.getObject(jSONObject, "guarantee", ExternalEntityDTO.class);
		costCenter = JSONUtils.getObject(jSONObject, "costCenter", CostCenterDTO.class);
		availGroup = JSONUtils.getObject(jSONObject, "availGroup", ExternalEntityDTO.class);
		safety = JSONUtils.getObject(jSONObject, "safety", ExternalEntityDTO.class);
		mainMeasurePoint = JSONUtils.getObject(jSONObject, "mainMeasurePoint", MeasurePointDTO.class);
		mainMeasurePoint2 = JSONUtils.getObject(jSONObject, "mainMeasurePoint2", MeasurePointDTO.class);
		budgAcc = JSONUtils.getObject(jSONObject, "budgAcc", ExternalEntityDTO.class);
		item = JSONUtils.getObject(jSONObject, "item", ItemDTO.class);

		reparable = JSONUtils.getBoolean(jSONObject, "reparable");
		referMaterial = JSONUtils.getBoolean(jSONObject, "referMaterial");
		readOnly = JSONUtils.getBoolean(jSONObject, "readOnly");

		depreciation = JSONUtils.getString(jSONObject, "depreciation");
		
		orderRef = JSONUtils.getString(jSONObject, "orderRef");
		orderRefRenewal = JSONUtils.getString(jSONObject, "orderRefRenewal");
		serialNumber = JSONUtils.getString(jSONObject, "serialNumber");
		eqptType = JSONUtils.getString(jSONObject, "eqptType");
		criticality = JSONUtils.getString(jSONObject, "criticality");
		electricType = JSONUtils.getString(jSONObject, "electricType");
		electricClass = JSONUtils.getString(jSONObject, "electricClass");
		ECClass = JSONUtils.getString(jSONObject, "ECClass");
		logVersion = JSONUtils.getString(jSONObject, "logVersion");
		chassisNumber = JSONUtils.getString(jSONObject, "chassisNumber");
		licenceNumber = JSONUtils.getString(jSONObject, "licenceNumber");

		depreciationBegin = JSONUtils.getLong(jSONObject, "depreciationBegin");
		residValueDate = JSONUtils.getLong(jSONObject, "residValueDate");
		purchaseDate = JSONUtils.getLong(jSONObject, "purchaseDate");
		lastInventory = JSONUtils.getLong(jSONObject, "lastInventory");
		putInServiceDate = JSONUtils.getLong(jSONObject, "putInServiceDate");
		endGuarantee = JSONUtils.getLong(jSONObject, "endGuarantee");
		replacementDate = JSONUtils.getLong(jSONObject, "replacementDate");
		registerDate = JSONUtils.getLong(jSONObject, "registerDate");
		
		increaseRate = JSONUtils.getDouble(jSONObject, "increaseRate");
		depreciationDuration = JSONUtils.getDouble(jSONObject, "depreciationDuration");
		
		replacementPr = JSONUtils.getDouble(jSONObject, "replacementPr");
		purchasePr = JSONUtils.getDouble(jSONObject, "purchasePr");
		residualPr = JSONUtils.getDouble(jSONObject, "residualPr");
		computeResidualPr = JSONUtils.getDouble(jSONObject, "computeResidualPr");
		
		// Reads the guaranteeMainMesure spelling written by toJSONObject, not the field name.
		guaranteeMainMeasure = JSONUtils.getDouble(jSONObject, "guaranteeMainMesure");
		guaranteeMainMeasure2 = JSONUtils.getDouble(jSONObject, "guaranteeMainMesure2");
		life = JSONUtils.getDouble(jSONObject, "life");

		supervisor = JSONUtils.getObject(jSONObject, "supervisor", ActorDTO.class);
		locationBoxLink = JSONUtils.getObject(jSONObject, "locationBoxLink", LocationBoxDTO.class);
		mainBoxLink = JSONUtils.getObject(jSONObject, "mainBoxLink", EquipmentDTO.class);
		materialLink = JSONUtils.getObject(jSONObject, "materialLink", MaterialDTO.class);
		family = JSONUtils.getObject(jSONObject, "family", EquipmentDTO.class);

		characts = JSONUtils.getArray(jSONObject, "characts", EntityCharactDTO.class);
		documents = JSONUtils.getArray(jSONObject, "documents", DocumentDTO.class);

		// Returns this, so a new instance can be built and filled in one expression, e.g. new
		// MaterialDTO().fromJSONObject(json).
		return this;
	}

}
