/*
 * Action deleting an occupation, identified by its id, its task id and its version.
 */
package com.zallevia.touch.domain.action;

import com.zallevia.touch.domain.Action;
import com.zallevia.touch.domain.Occupation;

public class ActionDeleteOccupation extends Action {
	
	public ActionDeleteOccupation() {}
	
	public ActionDeleteOccupation(Occupation occup) {
		super("occupationId", occup.id,
				"taskId", occup.taskId,
				"version", occup.version
				);
	}

}
