/*
 * Action linking a document to an entity. It sends the entity's id and version with the document
 * id and entity type, and targets the entity rather than the document.
 */
package com.zallevia.touch.domain.action;

import com.zallevia.touch.domain.Action;
import com.zallevia.touch.domain.Document;
import com.zallevia.touch.dto.CARLDTO;
import com.zallevia.touch.dto.EntityType;

public class ActionAddEntityDocument extends Action {
	
	public ActionAddEntityDocument() {}
	
	public ActionAddEntityDocument(CARLDTO entity, Document document, EntityType entityType) {
		super("id", entity.id, "version", entity.version,
				"documentId", document.id, "entityType", entityType.getValue());
		targetEntityId = entity.id;
		this.entityType = entityType;
	}


}
