/*
 * Builds the refusal action for a task from its id and version; unlike the prepared-inventory
 * variant, the refusal date is supplied by the caller.
 */
package com.zallevia.touch.domain.action;

import com.zallevia.touch.domain.Action;
import com.zallevia.touch.domain.Task;
import com.zallevia.touch.dto.EntityType;

public class ActionRefuseTask extends Action {

	public ActionRefuseTask() {
	}
	
	public ActionRefuseTask(Task task, long refuseDate) {
		super("id", task.id,
              "version", task.version,
              "refuseDate", refuseDate);
		this.targetEntityId = task.id;
		this.entityType = EntityType.TASK;
	}
}
