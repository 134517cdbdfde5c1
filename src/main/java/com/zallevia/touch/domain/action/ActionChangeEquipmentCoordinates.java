/*
 * Action sending new latitude and longitude for an equipment, along with its id and version.
 */
package com.zallevia.touch.domain.action;

import com.zallevia.touch.domain.Action;
import com.zallevia.touch.dto.EntityType;
import com.zallevia.touch.dto.EquipmentDTO;

public class ActionChangeEquipmentCoordinates extends Action {
	
	public ActionChangeEquipmentCoordinates() {}

	/**
	 * entityType may be null; in that case both the entityType detail and the entityType field
	 * stay null.
	 */
	public ActionChangeEquipmentCoordinates(EquipmentDTO equip, EntityType entityType) {
		super("id", equip.id, "version", equip.version,
				"latitude", equip.latitude, "longitude", equip.longitude,
				"entityType", entityType == null ? null : entityType.getValue());
		targetEntityId = equip.id;
		this.entityType = entityType;
	}


}
