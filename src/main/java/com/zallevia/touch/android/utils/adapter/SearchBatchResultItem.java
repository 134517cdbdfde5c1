/*
 * Holds one batch stock search result in display-ready form: warehouse, location, material, batch
 * and item fields, prepared inventory references, and stock quantities. The Context-taking
 * constructor copies every field from a SearchBatchResult and precomputes display strings for the
 * expiry date and both quantities, using the stored decimal count. The getters and setters each
 * read or replace a single field and never recompute the others. A raw value and its string form
 * therefore stay in step only if callers set both.
 */
package com.zallevia.touch.android.utils.adapter;

import android.content.Context;

import com.zallevia.touch.android.utils.DateUtils;
import com.zallevia.touch.android.utils.StockUtils;
import com.zallevia.touch.domain.SearchBatchResult;

public class SearchBatchResultItem extends SearchResultItem {
    
    private String warehouseId;
    private String warehouseCode;
    private String warehouseDesc;
    
    private String locationId;
    private String locationCode;
    private String locationDesc;
    
    private String materialId;
    private String materialCode;
    private String materialDesc;
    
    private String batchNum;
    /**
     * Number of decimals used when formatting the quantity strings; 0 when the source gives none.
     */
    private int decimal;
    private String unit;
    /**
     * Expiry time as a long, as passed to DateUtils; peremptionStr holds its text, and is empty
     * when no date is set.
     */
    private Long peremption;
    private String peremptionStr;
    
    private String itemCode;
    private String itemDescription;
    
    private Double stockQuantity;
    private String stockQuantityStr;
    
    private String preparedInventoryId;
    private String preparedInventoryLineId;
    
    private Double collectedStockQuantity;
    private String collectedStockQuantityStr;
    
    /**
     * May be null, since the source's Boolean is copied as is.
     */
    public Boolean createdOnTouch;
    private String comment;
    
    /**
     * Filled from the source's itemSerialized flag, not from a field of the same name.
     */
    private boolean itemRegistered;
    private boolean itemBatch;
    
    /**
     * Leaves every field at its default, for callers that fill the item through setters.
     */
    public SearchBatchResultItem() {
        
    }

    /**
     * The Context is used only to format the expiry date.
     */
    public SearchBatchResultItem(SearchBatchResult sbr, Context context){
        super(sbr);
        this.warehouseId = sbr.warehouseId;
        this.warehouseCode = sbr.warehouseCode;
        this.warehouseDesc = sbr.warehouseDesc;
        this.locationId = sbr.locationId;
        this.locationCode = sbr.locationCode;
        this.locationDesc = sbr.locationDesc;
        this.materialId = sbr.materialId;
        this.materialCode = sbr.materialCode;
        this.materialDesc = sbr.materialDesc;
        this.batchNum = sbr.batchNum;
        // Must be set before the quantity strings below, which read this.decimal; a null source
        // count becomes 0.
        this.decimal = sbr.decimal==null?0:sbr.decimal.intValue();
        this.unit = sbr.unit;
        this.peremption = sbr.peremption;
        // Formats the date without the time of day; a missing date gives an empty string rather
        // than null.
        this.peremptionStr = (sbr.peremption != null) ? DateUtils.dateWithoutHours(sbr.peremption, context) : "";
        this.itemCode = sbr.itemCode;
        this.itemDescription = sbr.itemDescription;
        this.stockQuantity = sbr.stockQuantity;
        // The quantity is formatted with this item's decimal count, and a null quantity is passed
        // to StockUtils unchanged.
        this.stockQuantityStr = StockUtils.getQuantity(sbr.stockQuantity, this.decimal);
        this.preparedInventoryId = sbr.preparedInventoryId;
        this.preparedInventoryLineId = sbr.preparedInventoryLineId;
        this.collectedStockQuantity = sbr.collectedStockQuantity;
        this.collectedStockQuantityStr = StockUtils.getQuantity(sbr.collectedStockQuantity, this.decimal);
        this.createdOnTouch = sbr.createdOnTouch;
        this.comment = sbr.comment;
        this.itemRegistered = sbr.itemSerialized;
        this.itemBatch = sbr.itemBatch;
    }
    
    public String getWarehouseId() {
        return warehouseId;
    }

    public String getWarehouseCode() {
        return warehouseCode;
    }

    public String getWarehouseDesc() {
        return warehouseDesc;
    }

    public String getLocationId() {
        return locationId;
    }

    public String getLocationCode() {
        return locationCode;
    }

    public String getLocationDesc() {
        return locationDesc;
    }

    public String getMaterialId() {
        return materialId;
    }

    public String getMaterialCode() {
        return materialCode;
    }

    public String getMaterialDesc() {
        return materialDesc;
    }

    public String getBatchNum() {
        return batchNum;
    }

    public Long getPeremption() {
        return peremption;
    }

    public String getPeremptionStr() {
        return peremptionStr;
    }

    public Double getStockQuantity() {
        return stockQuantity;
    }

    public String getStockQuantityStr() {
        return stockQuantityStr;
    }

    public String getUnit() {
        return unit;
    }

    public void setWarehouseId(String warehouseId) {
        this.warehouseId = warehouseId;
    }

    public void setWarehouseCode(String warehouseCode) {
        this.warehouseCode = warehouseCode;
    }

    public void setWarehouseDesc(String warehouseDesc) {
        this.warehouseDesc = warehouseDesc;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public void setLocationCode(String locationCode) {
        this.locationCode = locationCode;
    }

    public void setLocationDesc(String locationDesc) {
        this.locationDesc = locationDesc;
    }

    public void setMaterialId(String materialId) {
        this.materialId = materialId;
    }

    public void setMaterialCode(String materialCode) {
        this.materialCode = materialCode;
    }

    public void setMaterialDesc(String materialDesc) {
        this.materialDesc = materialDesc;
    }

    public void setBatchNum(String batchNum) {
        this.batchNum = batchNum;
    }

    /**
     * Changes only the raw value; peremptionStr keeps its old text until it is set too.
     */
    public void setPeremption(Long peremption) {
        this.peremption = peremption;
    }

    public void setPeremptionStr(String peremptionStr) {
        this.peremptionStr = peremptionStr;
    }

    /**
     * Changes only the raw value; set stockQuantityStr as well to keep the displayed quantity in
     * step.
     */
    public void setStockQuantity(Double stockQuantity) {
        this.stockQuantity = stockQuantity;
    }
    
    public void setStockQuantityStr(String stockQuantityStr){
        this.stockQuantityStr = stockQuantityStr;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getItemCode() {
        return itemCode;
    }

    public void setItemCode(String itemCode) {
        this.itemCode = itemCode;
    }

    public String getItemDescription() {
        return itemDescription;
    }

    public void setItemDescription(String itemDescription) {
        this.itemDescription = itemDescription;
    }

    public int getDecimal() {
        return decimal;
    }

    /**
     * Does not reformat anything, so quantity strings already built keep their old number of
     * decimals.
     */
    public void setDecimal(int decimal) {
        this.decimal = decimal;
    }

    public String getPreparedInventoryId() {
        return preparedInventoryId;
    }

    public void setPreparedInventoryId(String preparedInventoryId) {
        this.preparedInventoryId = preparedInventoryId;
    }

    public String getPreparedInventoryLineId() {
        return preparedInventoryLineId;
    }

    public void setPreparedInventoryLineId(String preparedInventoryLineId) {
        this.preparedInventoryLineId = preparedInventoryLineId;
    }

    public Double getCollectedStockQuantity() {
        return collectedStockQuantity;
    }

    /**
     * Changes only the raw value; collectedStockQuantityStr must be set separately to match.
     */
    public void setCollectedStockQuantity(Double collectedStockQuantity) {
        this.collectedStockQuantity = collectedStockQuantity;
    }

    public String getCollectedStockQuantityStr() {
        return collectedStockQuantityStr;
    }

    public void setCollectedStockQuantityStr(String collectedStockQuantityStr) {
        this.collectedStockQuantityStr = collectedStockQuantityStr;
    }

    public Boolean getCreatedOnTouch() {
        return createdOnTouch;
    }

    public void setCreatedOnTouch(Boolean createdOnTouch) {
        this.createdOnTouch = createdOnTouch;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public boolean isItemRegistered() {
        return itemRegistered;
    }

    public void setItemRegistered(boolean itemRegistered) {
        this.itemRegistered = itemRegistered;
    }

    public boolean isItemBatch() {
        return itemBatch;
    }

    public void setItemBatch(boolean itemBatch) {
        this.itemBatch = itemBatch;
    }
}
