/*
 * Action pausing a task. The pause date and an optional restart date come from the caller, the
 * start date and total time from the task, and endCommunication is sent as autoPause.
 */
package com.zallevia.touch.domain.action;

import com.zallevia.touch.domain.Action;
import com.zallevia.touch.domain.Task;
import com.zallevia.touch.dto.EntityType;

public class ActionPauseTask extends Action {
	
	public ActionPauseTask() {}

	public ActionPauseTask(Task task, Long restartDate, long pauseDate, String reason, boolean endCommunication) {
		super("id", task.id, "version", task.version,
				"restartDate", restartDate, "pauseDate", pauseDate, "startDate", task.startDate,
				"totalTime", task.totalTime, "pauseReason", reason, "autoPause", endCommunication);
		targetEntityId = task.id;
		entityType = EntityType.TASK;
	}


}
