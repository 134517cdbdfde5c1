/*
 * An UpdateAction whose three-argument constructor forwards the target object, entity id and
 * entity type unchanged to UpdateAction.
 */
package com.zallevia.touch.domain.action;

import com.zallevia.touch.dto.CARLDTO;
import com.zallevia.touch.dto.EntityType;

public class ActionUpdateConsumption extends UpdateAction {

	public ActionUpdateConsumption() {
	}
	
	public ActionUpdateConsumption(CARLDTO targetObject, String entityId, EntityType entityType) {
		super(targetObject, entityId, entityType);
	}
	
}
