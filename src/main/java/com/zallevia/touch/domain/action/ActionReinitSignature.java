/*
 * Builds an action that resets a task's signature, carrying only the task id and version and
 * targeting the task entity.
 */
package com.zallevia.touch.domain.action;

import com.zallevia.touch.domain.Action;
import com.zallevia.touch.domain.Task;
import com.zallevia.touch.dto.EntityType;

public class ActionReinitSignature extends Action {

	public ActionReinitSignature() {
	}
	
	public ActionReinitSignature(Task task) {
		super("id", task.id,
              "version", task.version);
		this.targetEntityId = task.id;
		this.entityType = EntityType.TASK;
	}
	
}
