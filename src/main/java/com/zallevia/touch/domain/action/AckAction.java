/*
 * Acknowledges an existing action by id: perform asks ActionDAO to acknowledge it. record always
 * throws, so this action is only ever performed, never stored.
 */
package com.zallevia.touch.domain.action;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zallevia.touch.android.dao.ActionDAO;
import com.zallevia.touch.domain.Action;

public class AckAction extends Action {
	
	public AckAction() {}

	/**
	 * Copies only the id; the acknowledgement needs nothing else from the origin.
	 */
	public AckAction(Action origin) {
		this.id = origin.id;
	}

	@Override
	public void record(SQLiteDatabase db) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public void perform(SQLiteDatabase db, Context context) {
		ActionDAO.acknowledgeAction(db, context, id);
	}
	
}
