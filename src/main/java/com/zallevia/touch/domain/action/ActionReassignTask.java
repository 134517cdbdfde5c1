/*
 * Builds the reassignment action for a task, capturing its id, version, current assignee, start
 * and restart dates, plus a caller-supplied reassignment timestamp and actor code.
 */
package com.zallevia.touch.domain.action;

import com.zallevia.touch.domain.Action;
import com.zallevia.touch.domain.Task;
import com.zallevia.touch.dto.EntityType;

public class ActionReassignTask extends Action {

	public ActionReassignTask() {
	}
	
	/**
	 * reassignDate is a boxed Long, so a null from the caller is passed through as is.
	 */
	public ActionReassignTask(Task task, Long reassignDate, String actorCode) {
		super("id", task.id,
              "reassignDate", reassignDate,
              "actor", task.assignedToId,
              "actorCode", actorCode,
              "restartDate", task.restartDate,
              "startDate", task.startDate,
              "version", task.version);
		this.targetEntityId = task.id;
		this.entityType = EntityType.TASK;
	}
}
