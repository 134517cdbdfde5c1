/*
 * Holds a set of nullable fields (flags, quantities, costs, dates as longs, codes and nested DTOs)
 * and converts them to and from an org.json JSONObject. Both directions hand off to the CARLDTO
 * superclass first, so inherited keys and this class's keys share one JSON object. The key names
 * must then match word for word between toJSONObject and fromJSONObject. Nested DTOs go through
 * JSONUtils by their declared class, so no type tag is written or read for them.
 */
package com.zallevia.touch.dto;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemWarehouseDTO extends CARLDTO {

    /**
     * All fields are boxed types, so null stands for an absent value, separate from false or zero.
     * A null field drops out of the JSON because org.json's put removes a key when given a null
     * value.
     */
    public Boolean printLabel;
    public Double PMP;
    public Double standardPr;
    public Double miniQty;
    public Double testBreakPeriodicity;
    public Double maxiQty;
    public Double reorderQty;
    public Double safetyQty;
    public Double itemPerLabelQty;
    public Double possessionRate;
    public Double reorderCost;
    public Long lastTestBreak;
    public Integer modeQty;
    public String conditioning;
    public ExternalEntityDTO budgAcc;
    public ExternalEntityDTO account;
    public String description;
    public ItemDTO item;
    public Long lastInventory;
    public ExternalEntityDTO supplier;
    public WarehouseDTO warehouse;
    public Integer reorderType;

    public ItemWarehouseDTO() {
    }

    @Override
    public JSONObject toJSONObject() throws JSONException {
        // Starting from the superclass's object keeps inherited keys and these in one map; a key
        // name used by both would be overwritten here.
        JSONObject jo = super.toJSONObject();
        jo.put("printLabel", printLabel);
        jo.put("PMP", PMP);
        jo.put("standardPr", standardPr);
        jo.put("miniQty", miniQty);
        jo.put("testBreakPeriodicity", testBreakPeriodicity);
        jo.put("maxiQty", maxiQty);
        jo.put("reorderQty", reorderQty);
        jo.put("safetyQty", safetyQty);
        jo.put("itemPerLabelQty", itemPerLabelQty);
        jo.put("possessionRate", possessionRate);
        jo.put("reorderCost", reorderCost);
        jo.put("lastTestBreak", lastTestBreak);
        jo.put("modeQty", modeQty);
        jo.put("conditioning", conditioning);
        // JSONUtils.toJSONObject turns a null reference into null, which put then drops, so an
        // unset link leaves no budgAcc key at all.
        jo.put("budgAcc", JSONUtils.toJSONObject(budgAcc));
        jo.put("account", JSONUtils.toJSONObject(account));
        jo.put("description", description);
        jo.put("item", JSONUtils.toJSONObject(item));
        jo.put("lastInventory", lastInventory);
        jo.put("supplier", JSONUtils.toJSONObject(supplier));
        jo.put("warehouse", JSONUtils.toJSONObject(warehouse));
        jo.put("reorderType", reorderType);
        return jo;
    }

    @Override
    public ItemWarehouseDTO fromJSONObject(JSONObject jo) throws JSONException {
        // Inherited fields are read from the same object before these.
        super.fromJSONObject(jo);
        // Each getter returns null when the key is missing or holds JSON null, so a partial object
        // leaves the unmatched fields null instead of throwing. A key whose value cannot be
        // converted to the requested type still throws JSONException.
        this.printLabel = JSONUtils.getBoolean(jo, "printLabel");
        this.PMP = JSONUtils.getDouble(jo, "PMP");
        this.standardPr = JSONUtils.getDouble(jo, "standardPr");
        this.miniQty = JSONUtils.getDouble(jo, "miniQty");
        this.testBreakPeriodicity = JSONUtils.getDouble(jo, "testBreakPeriodicity");
        this.maxiQty = JSONUtils.getDouble(jo, "maxiQty");
        this.reorderQty = JSONUtils.getDouble(jo, "reorderQty");
        this.safetyQty = JSONUtils.getDouble(jo, "safetyQty");
        this.itemPerLabelQty = JSONUtils.getDouble(jo, "itemPerLabelQty");
        this.possessionRate = JSONUtils.getDouble(jo, "possessionRate");
        this.reorderCost = JSONUtils.getDouble(jo, "reorderCost");
        this.lastTestBreak = JSONUtils.getLong(jo, "lastTestBreak");
        this.modeQty = JSONUtils.getInteger(jo, "modeQty");
        this.conditioning = JSONUtils.getString(jo, "conditioning");
        // The class passed here picks the class to rebuild, not a class key in the payload:
        // ExternalEntityDTO.class is reduced to the name ExternalEntity before lookup.
        this.budgAcc = JSONUtils.getObject(jo, "budgAcc", ExternalEntityDTO.class);
        this.account = JSONUtils.getObject(jo, "account", ExternalEntityDTO.class);
        this.description = JSONUtils.getString(jo, "description");
        this.item = JSONUtils.getObject(jo, "item", ItemDTO.class);
        this.lastInventory = JSONUtils.getLong(jo, "lastInventory");
        this.supplier = JSONUtils.getObject(jo, "supplier", ExternalEntityDTO.class);
        this.warehouse = JSONUtils.getObject(jo, "warehouse", WarehouseDTO.class);
        this.reorderType = JSONUtils.getInteger(jo, "reorderType");
        // Returning this lets a caller build and fill in one expression, as in new
        // ItemWarehouseDTO().fromJSONObject(jo).
        return this;

    }
}
