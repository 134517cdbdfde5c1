/*
 * Deletes its target object through CARLObject.delete; targetObject must be set elsewhere since no
 * constructor assigns it, and it must be a CARLObject.
 */
package com.zallevia.touch.domain.action;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zallevia.touch.domain.Action;
import com.zallevia.touch.domain.CARLObject;

public class DeleteAction extends Action {
	@Override
	public void perform(SQLiteDatabase db, Context context) {
		CARLObject target = (CARLObject) this.targetObject;
		target.delete(db, context);
	}
}
