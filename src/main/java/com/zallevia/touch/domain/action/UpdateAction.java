/*
 * Queues an update of a CARL object: construction stores the DTO with its entity type and id, and
 * perform casts it to CARLObject and calls update on the local database.
 */
package com.zallevia.touch.domain.action;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zallevia.touch.domain.Action;
import com.zallevia.touch.domain.CARLObject;
import com.zallevia.touch.dto.CARLDTO;
import com.zallevia.touch.dto.EntityType;

public class UpdateAction extends Action {

	public UpdateAction() {
	}
	
	public UpdateAction(CARLDTO targetObject, EntityType entityType){
		// Delegates with a null entity id, so targetEntityId keeps its inherited value.
		this(targetObject, null, entityType);
	}
	
	public UpdateAction(CARLDTO targetObject, String entityId, EntityType entityType) {
		super("entityType", entityType != null ? entityType.getValue() : null, "entityId", entityId);
		this.targetObject = targetObject;
		// A null id or type leaves the inherited field untouched instead of clearing it, while the
		// pairs passed to super still carry the null.
		if(entityId != null) {
			this.targetEntityId = entityId;
		}
		if(entityType != null) {
			this.entityType = entityType;
		}
	}
	
	@Override
	public void perform(SQLiteDatabase db, Context context) {
		CARLObject target = (CARLObject) this.targetObject;
		target.update(db, context);
	}
}
