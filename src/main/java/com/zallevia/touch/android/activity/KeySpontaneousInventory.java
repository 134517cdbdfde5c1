/*
 * Value key made of an item, location and warehouse code plus optional batch and material codes.
 * equals and hashCode both use all five fields, so equal keys always hash alike and the class
 * works as a hash map key. Being Serializable, it can be stored in a Bundle or an Intent extra.
 */
package com.zallevia.touch.android.activity;

import java.io.Serializable;

public class KeySpontaneousInventory implements Serializable{
    
    private String itemCode;
    private String locationCode;
    private String warehouseCode;
    private String batchNum;
    private String materialCode;
    
	public KeySpontaneousInventory() {
		super();
	}
	
	/**
	 * Batch and material are set to null, so this key equals only keys whose batch and material
	 * are also null.
	 */
	public KeySpontaneousInventory(String itemCode, String locationCode, String warehouseCode) {
		super();
		this.itemCode = itemCode;
		this.locationCode = locationCode;
		this.warehouseCode = warehouseCode;
		this.batchNum = null;
		this.materialCode = null;
	}

	public KeySpontaneousInventory(String itemCode, String locationCode, String warehouseCode,
			String batchNum, String materialCode) {
		super();
		this.itemCode = itemCode;
		this.locationCode = locationCode;
		this.warehouseCode = warehouseCode;
		this.batchNum = batchNum;
		this.materialCode = materialCode;
	}
	
	@Override
	public boolean equals(final Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		final KeySpontaneousInventory that = (KeySpontaneousInventory) o;

		// Each field comparison is null-safe: two nulls match, while a null and a value do not.
		if (batchNum != null ? !batchNum.equals(that.batchNum) : that.batchNum != null) return false;
		if (itemCode != null ? !itemCode.equals(that.itemCode) : that.itemCode != null) return false;
		if (locationCode != null ? !locationCode.equals(that.locationCode) : that.locationCode != null) return false;
		if (materialCode != null ? !materialCode.equals(that.materialCode) : that.materialCode != null) return false;
		if (warehouseCode != null ? !warehouseCode.equals(that.warehouseCode) : that.warehouseCode != null) return false;

		return true;
	}
	
	@Override
	public int hashCode() {
		// Standard 31-multiplier hash over the same five fields as equals, with null counted as 0.
		// For example, an all-null key hashes to 0.
		int result = itemCode != null ? itemCode.hashCode() : 0;
		result = 31 * result + (locationCode != null ? locationCode.hashCode() : 0);
		result = 31 * result + (warehouseCode != null ? warehouseCode.hashCode() : 0);
		result = 31 * result + (batchNum != null ? batchNum.hashCode() : 0);
		result = 31 * result + (materialCode != null ? materialCode.hashCode() : 0);
		return result;
	}

	public String getItemCode() {
		return itemCode;
	}

	/**
	 * Each setter changes a field used by hashCode, so a key changed while stored in a hash map or
	 * set can no longer be found there.
	 */
	public void setItemCode(String itemCode) {
		this.itemCode = itemCode;
	}

	public String getLocationCode() {
		return locationCode;
	}

	public void setLocationCode(String locationCode) {
		this.locationCode = locationCode;
	}

	public String getWarehouseCode() {
		return warehouseCode;
	}

	public void setWarehouseCode(String warehouseCode) {
		this.warehouseCode = warehouseCode;
	}

	public String getBatchNum() {
		return batchNum;
	}

	public void setBatchNum(String batchNum) {
		this.batchNum = batchNum;
	}

	public String getMaterialCode() {
		return materialCode;
	}

	public void setMaterialCode(String materialCode) {
		this.materialCode = materialCode;
	}

	@Override
	public String toString() {
		// Lists all five fields, with nulls printed as null, for logging.
		return "KeySpontaneousInventory{" +
				"itemCode='" + itemCode + '\'' +
				", locationCode='" + locationCode + '\'' +
				", warehouseCode='" + warehouseCode + '\'' +
				", batchNum='" + batchNum + '\'' +
				", materialCode='" + materialCode + '\'' +
				'}';
	}
}
