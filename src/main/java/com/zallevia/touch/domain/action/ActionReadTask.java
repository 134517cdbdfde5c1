/*
 * Records that a task was read, capturing only the task's id and version and targeting the task
 * entity.
 */
package com.zallevia.touch.domain.action;

import com.zallevia.touch.domain.Action;
import com.zallevia.touch.domain.Task;
import com.zallevia.touch.dto.EntityType;

public class ActionReadTask extends Action {

	public ActionReadTask() {
	}
	
	public ActionReadTask(Task task) {
		super("id", task.id, "version", task.version);
		this.targetEntityId = task.id;
		this.entityType = EntityType.TASK;
	}
}
