/*
 * Action completing a task, sending its start and completion dates, total time and an optional
 * restart date. The two constructors differ only in the material-repair flag.
 */
package com.zallevia.touch.domain.action;

import com.zallevia.touch.domain.Action;
import com.zallevia.touch.domain.Task;
import com.zallevia.touch.dto.EntityType;

public class ActionCompleteTask extends Action {
	
	public ActionCompleteTask() {}

	/**
	 * Adds materialRepair to the details; the other constructor leaves that key out entirely
	 * rather than sending false.
	 */
	public ActionCompleteTask(Task task, Long restartDate, boolean sendMaterialRepair) {
		super("id", task.id, "version", task.version,
				"startDate", task.startDate,
				"completionDate", task.completionDate,
				"totalTime", task.totalTime,
				"restartDate", restartDate,
				"materialRepair", sendMaterialRepair);
		if (task!= null) {
			targetEntityId = task.id;
		}
		entityType = EntityType.TASK;
	}
	/**
	 * Same details without materialRepair; restartDate is a boxed Long and may be null.
	 */
	public ActionCompleteTask(Task task, Long restartDate) {
		super("id", task.id, "version", task.version,
				"startDate", task.startDate,
				"completionDate", task.completionDate,
				"totalTime", task.totalTime,
				"restartDate", restartDate);
		if (task!= null) {
			targetEntityId = task.id;
		}
		entityType = EntityType.TASK;
	}


}
