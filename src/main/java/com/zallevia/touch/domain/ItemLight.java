package com.zallevia.touch.domain;

/**
 * An item row reduced to what a stockable-item search shows: the item and the equipment of its
 * family. Built by ItemDAO.itemLightFromCursor; not stored.
 */
public class ItemLight {

	private String idTouch;
	private String code;
	private String description;
	private String equipmentCode;
	private String equipmentDescription;

	public String getIdTouch() {
		return idTouch;
	}

	public void setIdTouch(String idTouch) {
		this.idTouch = idTouch;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getEquipmentCode() {
		return equipmentCode;
	}

	public void setEquipmentCode(String equipmentCode) {
		this.equipmentCode = equipmentCode;
	}

	public String getEquipmentDescription() {
		return equipmentDescription;
	}

	public void setEquipmentDescription(String equipmentDescription) {
		this.equipmentDescription = equipmentDescription;
	}

}
