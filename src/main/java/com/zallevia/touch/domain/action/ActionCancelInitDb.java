/*
 * Action cancelling a database initialisation, carrying only the database id under dbid.
 */
package com.zallevia.touch.domain.action;

import com.zallevia.touch.domain.Action;

public class ActionCancelInitDb extends Action {

	public ActionCancelInitDb() {}

	public ActionCancelInitDb(String dbId) {
		super("dbid", dbId);
	}
}
