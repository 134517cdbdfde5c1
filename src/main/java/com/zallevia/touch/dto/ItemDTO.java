/*
 * Extends the equipment record with item and stock data: flags, quantities and costs, label and
 * electrical attributes, linked reference entities, characteristics, documents and batches.
 * toJSONObject starts from the EquipmentDTO output and adds scalar fields directly, single linked
 * objects through JSONUtils.toJSONObject and lists through JSONUtils.toJSONArray. fromJSONObject
 * mirrors this key by key and hands JSONUtils a class token for each nested object or list
 * element. Every key is read back under the spelling it was written with, so adding or renaming a
 * field means changing the declaration and both methods.
 */
package com.zallevia.touch.dto;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemDTO extends EquipmentDTO {

	public String eqptType = null;
	public String categoryType = null;
	public String manufacturerReference = null;
	public Double PMP = null;
	public String barCode = null;
	public Double weight = null;
	public Double miniQty = null;
	public Double testBreakPeriodicity = null;
	public Double maxiQty = null;
	public Double reorderQty = null;
	public Double safetyQty = null;
	public Double itemPerLabelQty = null;
	public Double possessionRate = null;
	public Double reorderCost = null;
	public Double life = null;
	public Double increaseRate = null;
	public Long lastUpdate = null;
	public Long lastTestBreak = null;
	/**
	 * Unlike most numeric fields here, this is a primitive int, so it has no unset state and
	 * starts at 0. It is always written out, so the output holds a number even when it was never
	 * set.
	 */
	public int decimal;
	public String unit = null;
	public String conditioning = null;
	public String electricType = null;
	public String electricClass = null;
	public String ECClass = null;
	public Double standardPr = null;
	public Boolean registered = null;
	public Boolean outStockPurchase = null;
	public Boolean overBook = null;
	public Boolean immobilization = null;
	public Boolean deliveryCtrl = null;
	public Boolean stockPurchase = null;
	public Boolean printLabel = null;
	public Boolean batch = null;
	public Boolean stockable = null;
	public Boolean reparable = null;
	/**
	 * The wildcards let lists of subclasses be assigned here. fromJSONObject, however, rebuilds
	 * each list with the base class token: DocumentDTO, EntityCharactDTO or ItemBatchDTO.
	 */
	public List<? extends DocumentDTO> documents = null;
	public List<? extends EntityCharactDTO> characts = null;
	/**
	 * Linked reference entities such as purchase type, account, brand, vendor and tax all use the
	 * generic ExternalEntityDTO shape. The field each one sits in, not its class, tells them
	 * apart.
	 */
	public ExternalEntityDTO purchaseType;
	public CostCenterDTO costCenter;
	public ExternalEntityDTO account;
	public MaterialDTO material;
	public List<? extends ItemBatchDTO> batches = null;
	public Boolean pattern = null;
	public Boolean canCopy = null;
	/**
	 * Typed as the parent class EquipmentDTO and read back with the EquipmentDTO class token, not
	 * ItemDTO.
	 */
	public EquipmentDTO parentFamily;
	public Boolean typeCopy = null;
	public ExternalEntityDTO brand;
	public ActorDTO modifiedBy;
	public ExternalEntityDTO mainVendor;
	public ExternalEntityDTO budgAcc;
	public ExternalEntityDTO tax;
	public ExternalEntityDTO manufacturer;
	public Boolean referItem;
	public int modeQty;
	public ExternalEntityDTO availGroup;
	/**
	 * Defaults to true for instances built in code. fromJSONObject replaces it with whatever
	 * JSONUtils.getBoolean returns for "readOnly", so after parsing the field holds the parsed
	 * value, not this default.
	 */
	public Boolean readOnly = true;

	@Override
	public JSONObject toJSONObject() throws JSONException {
		// Runs after the EquipmentDTO serialization, so any key written below that the parent also
		// uses replaces the parent's value in the shared object.
		JSONObject obj = super.toJSONObject();
		// Boxed values go through put(String, Object). org.json drops the key when that value is
		// null, so unset flags, numbers and strings are left out.
		obj.put("pattern", this.pattern);
		obj.put("canCopy", this.canCopy);
		obj.put("typeCopy", this.typeCopy);
		obj.put("stockable", this.stockable);
		obj.put("batch", this.batch);
		obj.put("reparable", this.reparable);
		obj.put("outStockPurchase", this.outStockPurchase);
		obj.put("overBook", this.overBook);
		obj.put("registered", this.registered);
		obj.put("immobilization", this.immobilization);
		obj.put("deliveryCtrl", this.deliveryCtrl);
		obj.put("stockPurchase", this.stockPurchase);
		obj.put("printLabel", this.printLabel);
		obj.put("referItem", this.referItem);
		obj.put("readOnly", this.readOnly);
		obj.put("PMP", this.PMP);
		obj.put("standardPr", this.standardPr);
		obj.put("weight", this.weight);
		obj.put("miniQty", this.miniQty);
		obj.put("testBreakPeriodicity", this.testBreakPeriodicity);
		obj.put("maxiQty", this.maxiQty);
		obj.put("reorderQty", this.reorderQty);
		obj.put("safetyQty", this.safetyQty);
		obj.put("itemPerLabelQty", this.itemPerLabelQty);
		obj.put("possessionRate", this.possessionRate);
		obj.put("reorderCost", this.reorderCost);
		obj.put("life", this.life);
		obj.put("increaseRate", this.increaseRate);
		obj.put("lastUpdate", this.lastUpdate);
		obj.put("lastTestBreak", this.lastTestBreak);
		// The two int fields go through put(String, int), so they are always present, and 0 when
		// never assigned.
		obj.put("decimal", this.decimal);
		obj.put("modeQty", this.modeQty);
		obj.put("unit", this.unit);
		obj.put("categoryType", this.categoryType);
		obj.put("barCode", this.barCode);
		obj.put("manufacturerReference", this.manufacturerReference);
		obj.put("conditioning", this.conditioning);
		obj.put("eqptType", this.eqptType);
		obj.put("electricType", this.electricType);
		obj.put("electricClass", this.electricClass);
		obj.put("ECClass", this.ECClass);
		// Nested objects and lists are serialized by the JSONUtils helpers rather than by their
		// own toJSONObject calls here, which leaves null links to those helpers.
		obj.put("budgAcc", JSONUtils.toJSONObject(this.budgAcc));
		obj.put("costCenter", JSONUtils.toJSONObject(this.costCenter));
		obj.put("purchaseType", JSONUtils.toJSONObject(this.purchaseType));
		obj.put("account", JSONUtils.toJSONObject(this.account));
		obj.put("manufacturer",JSONUtils.toJSONObject(this.manufacturer));
		obj.put("brand", JSONUtils.toJSONObject(this.brand) );
		obj.put("tax", JSONUtils.toJSONObject(this.tax));
		obj.put("mainVendor", JSONUtils.toJSONObject(this.mainVendor));
		obj.put("availGroup", JSONUtils.toJSONObject(this.availGroup));
		obj.put("material", JSONUtils.toJSONObject(this.material));
		obj.put("parentFamily", JSONUtils.toJSONObject(this.parentFamily));
		obj.put("modifiedBy", JSONUtils.toJSONObject(this.modifiedBy));
		obj.put("characts", JSONUtils.toJSONArray(this.characts));
		obj.put("documents", JSONUtils.toJSONArray(this.documents));
		obj.put("batches", JSONUtils.toJSONArray(this.batches));
		return obj;
	}

	@Override
	public ItemDTO fromJSONObject(JSONObject obj) throws JSONException {
		// Parent fields are restored first. This class's keys then follow in the same groups as in
		// toJSONObject: booleans, doubles, longs, ints, strings, nested objects and lists.
		super.fromJSONObject(obj);
		this.pattern = JSONUtils.getBoolean(obj, "pattern");
		this.canCopy = JSONUtils.getBoolean(obj, "canCopy");
		this.typeCopy = JSONUtils.getBoolean(obj, "typeCopy");
		this.stockable = JSONUtils.getBoolean(obj, "stockable");
		this.batch = JSONUtils.getBoolean(obj, "batch");
		this.reparable = JSONUtils.getBoolean(obj, "reparable");
		this.outStockPurchase = JSONUtils.getBoolean(obj, "outStockPurchase");
		this.overBook = JSONUtils.getBoolean(obj, "overBook");
		this.registered = JSONUtils.getBoolean(obj, "registered");
		this.immobilization = JSONUtils.getBoolean(obj, "immobilization");
		this.deliveryCtrl = JSONUtils.getBoolean(obj, "deliveryCtrl");
		this.stockPurchase = JSONUtils.getBoolean(obj, "stockPurchase");
		this.printLabel = JSONUtils.getBoolean(obj, "printLabel");
		this.referItem = JSONUtils.getBoolean(obj, "referItem");
		this.readOnly = JSONUtils.getBoolean(obj, "readOnly");
		this.PMP = JSONUtils.getDouble(obj, "PMP");
		this.standardPr = JSONUtils.getDouble(obj, "standardPr");
		this.weight = JSONUtils.getDouble(obj, "weight");
		this.miniQty = JSONUtils.getDouble(obj, "miniQty");
		this.testBreakPeriodicity = JSONUtils.getDouble(obj, "testBreakPeriodicity");
		this.maxiQty = JSONUtils.getDouble(obj, "maxiQty");
		this.reorderQty = JSONUtils.getDouble(obj, "reorderQty");
		this.safetyQty = JSONUtils.getDouble(obj, "safetyQty");
		this.itemPerLabelQty = JSONUtils.getDouble(obj, "itemPerLabelQty");
		this.possessionRate = JSONUtils.getDouble(obj, "possessionRate");
		this.reorderCost = JSONUtils.getDouble(obj, "reorderCost");
		this.life = JSONUtils.getDouble(obj, "life");
		this.increaseRate = JSONUtils.getDouble(obj, "increaseRate");
		this.lastUpdate = JSONUtils.getLong(obj, "lastUpdate");
		this.lastTestBreak = JSONUtils.getLong(obj, "lastTestBreak");
		this.decimal = JSONUtils.getInteger(obj, "decimal");
		this.modeQty = JSONUtils.getInteger(obj, "modeQty");
		this.unit = JSONUtils.getString(obj, "unit");
		this.categoryType = JSONUtils.getString(obj, "categoryType");
		this.barCode = JSONUtils.getString(obj, "barCode");
		this.manufacturerReference = JSONUtils.getString(obj, "manufacturerReference");
		this.conditioning = JSONUtils.getString(obj, "conditioning");
		this.eqptType = JSONUtils.getString(obj, "eqptType");
		this.electricType = JSONUtils.getString(obj, "electricType");
		this.electricClass = JSONUtils.getString(obj, "electricClass");
		this.ECClass = JSONUtils.getString(obj, "ECClass");
		// Each nested link is rebuilt from its sub-object with the class token passed in, and the
		// token sets the concrete type; for example, costCenter comes back as CostCenterDTO and
		// modifiedBy as ActorDTO.
		this.budgAcc = JSONUtils.getObject(obj, "budgAcc",ExternalEntityDTO.class);
		this.costCenter = JSONUtils.getObject(obj, "costCenter",CostCenterDTO.class);
		this.purchaseType = JSONUtils.getObject(obj, "purchaseType",ExternalEntityDTO.class);
		this.account = JSONUtils.getObject(obj, "account",ExternalEntityDTO.class);
		this.manufacturer = JSONUtils.getObject(obj, "manufacturer",ExternalEntityDTO.class);
		this.brand = JSONUtils.getObject(obj, "brand",ExternalEntityDTO.class);
		this.tax = JSONUtils.getObject(obj, "tax",ExternalEntityDTO.class);
		this.mainVendor = JSONUtils.getObject(obj, "mainVendor",ExternalEntityDTO.class);
		this.availGroup = JSONUtils.getObject(obj, "availGroup",ExternalEntityDTO.class);
		this.material = JSONUtils.getObject(obj, "material",MaterialDTO.class);
		this.parentFamily = JSONUtils.getObject(obj, "parentFamily",EquipmentDTO.class);
		this.modifiedBy = JSONUtils.getObject(obj, "modifiedBy",ActorDTO.class);
		// Lists are rebuilt with the base element class as token, which the wildcard list fields
		// accept.
		this.characts = JSONUtils.getArray(obj, "characts",EntityCharactDTO.class);
		this.documents = JSONUtils.getArray(obj, "documents",DocumentDTO.class);
		this.batches = JSONUtils.getArray(obj, "batches",ItemBatchDTO.class);

		return this;
	}

}
