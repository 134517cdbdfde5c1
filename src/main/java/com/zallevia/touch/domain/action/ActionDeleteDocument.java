/*
 * Action removing a document from an entity. The details' id and version are the document's,
 * entityId and entityType name its owner, and the owner is the target.
 */
package com.zallevia.touch.domain.action;

import com.zallevia.touch.domain.Action;
import com.zallevia.touch.domain.Document;
import com.zallevia.touch.dto.CARLDTO;
import com.zallevia.touch.dto.EntityType;

public class ActionDeleteDocument extends Action {
	
	public ActionDeleteDocument() {}
	
	public ActionDeleteDocument(CARLDTO entity, Document document, EntityType entityType) {
		super("id", document.id, "version", document.version,
				"entityId", entity.id, "entityType", entityType.getValue());
		targetEntityId = entity.id;
		this.entityType = entityType;
	}


}
