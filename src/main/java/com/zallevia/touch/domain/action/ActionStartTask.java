/*
 * Builds the start action for a task, copying its id, version, start date and restart date from
 * the task at construction time.
 */
package com.zallevia.touch.domain.action;

import com.zallevia.touch.domain.Action;
import com.zallevia.touch.domain.Task;
import com.zallevia.touch.dto.EntityType;

public class ActionStartTask extends Action {

	public ActionStartTask() {
	}
	
	public ActionStartTask(Task task) {
		super("id", task.id,
              "version", task.version,
              "startDate", task.startDate,
              "restartDate", task.restartDate);
		this.targetEntityId = task.id;
		this.entityType = EntityType.TASK;
	}
}
