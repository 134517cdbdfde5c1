/*
 * Builds the take action for a task from its id, version and a caller-supplied take date.
 */
package com.zallevia.touch.domain.action;

import com.zallevia.touch.domain.Action;
import com.zallevia.touch.domain.Task;
import com.zallevia.touch.dto.EntityType;

public class ActionTakeTask extends Action {

	public ActionTakeTask() {
	}
	
	public ActionTakeTask(Task task, long takeDate) {
		// actionTypeCode is null when the task has no action type, so a task without one does not
		// throw here.
		super("id", task.id,
              "version", task.version,
              "takeDate", takeDate,
              "actionTypeCode", task.actionType != null ? task.actionType.code : null);
		this.targetEntityId = task.id;
		this.entityType = EntityType.TASK;
	}
}
