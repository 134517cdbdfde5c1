/*
 * Maps a stock batch record to and from org.json, covering its identifiers, quantity and prices,
 * several Long values and nested item, location, warehouse, material and movement-type objects.
 * toJSONObject and fromJSONObject use matching keys in the same order, and in both directions the
 * superclass handles the CARLDTO base fields first.
 */
package com.zallevia.touch.dto;

import org.json.JSONException;
import org.json.JSONObject;

public class BatchDTO extends CARLDTO {

    public String batchNum;
    public String description;
    public ItemDTO item;
    public ItemLocationDTO itemLocation;
    public ItemWarehouseDTO itemWarehouse;
    /**
     * Held as a Long, like modifyDate, peremption and stockEntry, and written as a plain JSON
     * number instead of a date object.
     */
    public Long lastInventory;
    public MaterialDTO material;
    public String materialCode;
    public Long modifyDate;
    public MovementTypeDTO movementType;
    public Long peremption;
    public Double quantity;
    public Long stockEntry;
    public String stockMovementIssueID;
    public String unit;
    public Double unitPriceHT;
    public Double valorisation;

    @Override
    public JSONObject toJSONObject() throws JSONException {
        JSONObject ret = super.toJSONObject();
        ret.put("batchNum", batchNum);
        ret.put("description", description);
        ret.put("item", JSONUtils.toJSONObject(item));
        ret.put("itemLocation", JSONUtils.toJSONObject(itemLocation));
        ret.put("itemWarehouse", JSONUtils.toJSONObject(itemWarehouse));
        ret.put("lastInventory", lastInventory);
        ret.put("material", JSONUtils.toJSONObject(material));
        ret.put("materialCode", materialCode);
        ret.put("modifyDate", modifyDate);
        ret.put("movementType", JSONUtils.toJSONObject(movementType));
        ret.put("peremption", peremption);
        // A null boxed value, such as an unset quantity or price, is dropped by org.json's put,
        // which removes the key instead of storing null.
        ret.put("quantity", quantity);
        ret.put("stockEntry", stockEntry);
        ret.put("stockMovementIssueID", stockMovementIssueID);
        ret.put("unit", unit);
        ret.put("unitPriceHT", unitPriceHT);
        ret.put("valorisation", valorisation);
        return ret;
    }

    @Override
    public BatchDTO fromJSONObject(JSONObject json) throws JSONException {
        super.fromJSONObject(json);
        batchNum = JSONUtils.getString(json, "batchNum");
        description = JSONUtils.getString(json, "description");
        // Each nested object is read back by passing its concrete DTO class to
        // JSONUtils.getObject, matching the JSONUtils.toJSONObject call on the write side. A new
        // nested field needs both the put and the typed get.
        item = JSONUtils.getObject(json, "item", ItemDTO.class);
        itemLocation = JSONUtils.getObject(json, "itemLocation", ItemLocationDTO.class);
        itemWarehouse = JSONUtils.getObject(json, "itemWarehouse", ItemWarehouseDTO.class);
        lastInventory = JSONUtils.getLong(json, "lastInventory");
        material = JSONUtils.getObject(json, "material", MaterialDTO.class);
        materialCode = JSONUtils.getString(json, "materialCode");
        modifyDate = JSONUtils.getLong(json, "modifyDate");
        movementType = JSONUtils.getObject(json, "movementType", MovementTypeDTO.class);
        peremption = JSONUtils.getLong(json, "peremption");
        quantity = JSONUtils.getDouble(json, "quantity");
        stockEntry = JSONUtils.getLong(json, "stockEntry");
        stockMovementIssueID = JSONUtils.getString(json, "stockMovementIssueID");
        unit = JSONUtils.getString(json, "unit");
        unitPriceHT = JSONUtils.getDouble(json, "unitPriceHT");
        valorisation = JSONUtils.getDouble(json, "valorisation");
        return this;
    }

}
