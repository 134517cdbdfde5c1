/*
 * Queues creation of a CARL object: the constructors store the DTO and its id as target, and
 * perform inserts it into the local database.
 */
package com.zallevia.touch.domain.action;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zallevia.touch.domain.Action;
import com.zallevia.touch.domain.CARLObject;
import com.zallevia.touch.dto.CARLDTO;
import com.zallevia.touch.dto.EntityType;

public class CreateAction extends Action {
	public CreateAction() {
	}

	/**
	 * targetObject must be non-null since its id is read; entityType keeps its inherited value
	 * here.
	 */
	public CreateAction(CARLDTO targetObject) {
		this.targetObject = targetObject;
		this.targetEntityId = targetObject.id;
	}
	
	public CreateAction(CARLDTO targetObject, EntityType entityType) {
		super("entityType", entityType.getValue());
		this.targetObject = targetObject;
		this.targetEntityId = targetObject.id;
		this.entityType = entityType;
	}
	@Override
	public void perform(SQLiteDatabase db, Context context) {
		// The stored DTO must also be a CARLObject or this cast fails.
		CARLObject target = (CARLObject) this.targetObject;
		target.insert(db, context);
	}
}
