/*
 * Action attaching a process to a task. The task's id and version head the details, followed by
 * the task-process, process and measure-point ids, and the task is the target.
 */
package com.zallevia.touch.domain.action;

import com.zallevia.touch.domain.Action;
import com.zallevia.touch.domain.Task;
import com.zallevia.touch.domain.TaskProcess;
import com.zallevia.touch.dto.EntityType;

public class ActionAddTaskProcess extends Action {
	
	public ActionAddTaskProcess() {}

	public ActionAddTaskProcess(Task task, TaskProcess taskProcess) {
		super("id", task.id, "version", task.version,
				"taskProcessId", taskProcess.id,
				"processId", taskProcess.processId,
				"measurePointId", taskProcess.measurePointId);
		targetEntityId = task.id;
		entityType = EntityType.TASK;
	}


}
