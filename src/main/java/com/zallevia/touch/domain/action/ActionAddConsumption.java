/*
 * Action for adding a consumption, built entirely by UpdateAction from the target DTO, its entity
 * id and its entity type.
 */
package com.zallevia.touch.domain.action;

import com.zallevia.touch.dto.CARLDTO;
import com.zallevia.touch.dto.EntityType;

public class ActionAddConsumption extends UpdateAction {
	
	public ActionAddConsumption() {}
	
	public ActionAddConsumption(CARLDTO target, String targetEntityId, EntityType entityType) {
		super(target, targetEntityId, entityType);
	}

}
