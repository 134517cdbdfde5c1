/*
 * Builds the action that adds a characteristic to an entity. It packs the entity id, type and
 * version and the characteristic ids as name/value pairs, and marks the entity as the target.
 */
package com.zallevia.touch.domain.action;

import com.zallevia.touch.domain.Action;
import com.zallevia.touch.domain.EntityCharact;
import com.zallevia.touch.dto.EntityType;

public class ActionAddCharact extends Action {
	
	public ActionAddCharact() {}
	
	/**
	 * entityType and entityCharact are dereferenced, so neither may be null.
	 */
	public ActionAddCharact(String entityId, EntityType entityType, long version, EntityCharact entityCharact) {
		super("id", entityId, "entityType", entityType.getValue(), "version", version,
				"entityCharactId", entityCharact.id, "charactId", entityCharact.charactId);
		targetEntityId = entityId;
		this.entityType = entityType;
	}


}
