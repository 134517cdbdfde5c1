/*
 * A data holder for one inventory line, filled through setters and read by the list that shows it.
 * getKey joins the five identity fields, and equals and hashCode both use it, so two objects with
 * equal keys count as one in sets and maps whatever their quantities, comment or checked state.
 * The three category getters all come from the location fields, which is how rows fall under a
 * location heading. The boolean and int setters take boxed values and turn null into false or 0.
 */
package com.zallevia.touch.android.utils.adapter;

import com.zallevia.touch.dto.MovementTypeDTO;

/**
 * One line of a spontaneous inventory: the expected quantity of an item at a warehouse location,
 * for one batch or material, and what the user enters for it. Lines are grouped by location, and
 * two lines with the same key (location, warehouse, item, batch and material) are the same line.
 */
public class SearchSpontaneousInventoryLineResultItem extends SearchResultItem {

	/**
	 * Selection state of the row; it is not part of the key, so it does not affect equality.
	 */
	private boolean checked;
	private String batchId;
	private String itemCode;
	private String itemDesc;
	/**
	 * 0 when the source gives none.
	 */
	private int itemDecimal;
	private boolean itemRegistered;
	private boolean itemBatch;
	private String batchNum;
	/**
	 * Boxed, so it may be null; its getter and setter pass it through unchanged.
	 */
	private Long peremption;
	private String locationId;
	private String locationCode;
	private String locationDesc;
	private String warehouseId;
	private String warehouseCode;
	private String warehouseDesc;
	private String materialId;
	private String materialCode;
	private String materialDesc;
	private String comment;
	private String unit;
	private String actorCode;
	/**
	 * Both quantities are boxed and may be null; neither is in the key, so editing them leaves
	 * equality and hash unchanged.
	 */
	private Double expectedQuantity;
	private Double collectedQuantity;
	private MovementTypeDTO movementType;

	/**
	 * The group of the line: its location id, blank for a line without location.
	 */
	public String getCategoryFullCode() {
		// Returns the id, where getCategoryCode returns the code.
		return locationId;
	}

	@Override
	public String getCategoryCode() {
		return locationCode;
	}

	@Override
	public String getCategoryDesc() {
		return locationDesc;
	}

	public String getKey() {
		// String concatenation writes a null field as the text null: a line at L1 in W1 for item A
		// with no batch or material gives L1|W1|A|null|null.
		return locationId + "|" + warehouseId + "|" + itemCode + "|" + batchNum + "|" + materialCode;
	}

	@Override
	public boolean equals(Object other) {
		// Two lines are equal when their keys are; instanceof also makes a null argument unequal.
		return other instanceof SearchSpontaneousInventoryLineResultItem
				&& getKey().equals(((SearchSpontaneousInventoryLineResultItem) other).getKey());
	}

	@Override
	public int hashCode() {
		// Built from the same key as equals, so equal lines hash alike; a line's key fields must
		// not change while it sits in a hash set or map, or it can no longer be found there.
		return getKey().hashCode();
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public String getBatchId() {
		return batchId;
	}

	public void setBatchId(String batchId) {
		this.batchId = batchId;
	}

	public String getItemCode() {
		return itemCode;
	}

	public void setItemCode(String itemCode) {
		this.itemCode = itemCode;
	}

	public String getItemDesc() {
		return itemDesc;
	}

	public void setItemDesc(String itemDesc) {
		this.itemDesc = itemDesc;
	}

	public int getItemDecimal() {
		return itemDecimal;
	}

	public void setItemDecimal(Integer itemDecimal) {
		// A null value is stored as 0, so getItemDecimal never has to handle null.
		this.itemDecimal = itemDecimal != null ? itemDecimal : 0;
	}

	public boolean isItemRegistered() {
		return itemRegistered;
	}

	public void setItemRegistered(Boolean itemRegistered) {
		// Only Boolean.TRUE sets the flag; null and false both give false.
		this.itemRegistered = Boolean.TRUE.equals(itemRegistered);
	}

	public boolean isItemBatch() {
		return itemBatch;
	}

	public void setItemBatch(Boolean itemBatch) {
		// As with itemRegistered, null reads as false.
		this.itemBatch = Boolean.TRUE.equals(itemBatch);
	}

	public String getBatchNum() {
		return batchNum;
	}

	public void setBatchNum(String batchNum) {
		// The batch number, not batchId, is part of the key.
		this.batchNum = batchNum;
	}

	public Long getPeremption() {
		return peremption;
	}

	public void setPeremption(Long peremption) {
		this.peremption = peremption;
	}

	public String getLocationId() {
		return locationId;
	}

	public void setLocationId(String locationId) {
		this.locationId = locationId;
	}

	public String getLocationCode() {
		return locationCode;
	}

	public void setLocationCode(String locationCode) {
		this.locationCode = locationCode;
	}

	public String getLocationDesc() {
		return locationDesc;
	}

	public void setLocationDesc(String locationDesc) {
		this.locationDesc = locationDesc;
	}

	public String getWarehouseId() {
		return warehouseId;
	}

	public void setWarehouseId(String warehouseId) {
		this.warehouseId = warehouseId;
	}

	public String getWarehouseCode() {
		return warehouseCode;
	}

	public void setWarehouseCode(String warehouseCode) {
		this.warehouseCode = warehouseCode;
	}

	public String getWarehouseDesc() {
		return warehouseDesc;
	}

	public void setWarehouseDesc(String warehouseDesc) {
		this.warehouseDesc = warehouseDesc;
	}

	public String getMaterialId() {
		return materialId;
	}

	public void setMaterialId(String materialId) {
		this.materialId = materialId;
	}

	public String getMaterialCode() {
		return materialCode;
	}

	public void setMaterialCode(String materialCode) {
		// The material code, not materialId, is part of the key.
		this.materialCode = materialCode;
	}

	public void setMaterialDesc(String materialDesc) {
		this.materialDesc = materialDesc;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getActorCode() {
		return actorCode;
	}

	public void setActorCode(String actorCode) {
		this.actorCode = actorCode;
	}

	public Double getExpectedQuantity() {
		return expectedQuantity;
	}

	public void setExpectedQuantity(Double expectedQuantity) {
		this.expectedQuantity = expectedQuantity;
	}

	public Double getCollectedQuantity() {
		return collectedQuantity;
	}

	public void setCollectedQuantity(Double collectedQuantity) {
		this.collectedQuantity = collectedQuantity;
	}

	public MovementTypeDTO getMovementType() {
		return movementType;
	}

	public void setMovementType(MovementTypeDTO movementType) {
		this.movementType = movementType;
	}

}
