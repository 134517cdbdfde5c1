/*
 * Action completing a task process with its completion date, value, evaluation, measure point and
 * correction.
 */
package com.zallevia.touch.domain.action;

import com.zallevia.touch.domain.Action;
import com.zallevia.touch.domain.TaskProcess;
import com.zallevia.touch.dto.CARLDTO;
import com.zallevia.touch.dto.EntityType;

public class ActionCompleteProcess extends Action {
	
	public ActionCompleteProcess() {}

	/**
	 * The details' id is the task-process id, but the target is the owning entity, set only when
	 * entity is not null. The type is TASK either way.
	 */
	public ActionCompleteProcess(CARLDTO entity, TaskProcess taskProcess) {
		super("id", taskProcess.id, "version", taskProcess.version,
				"completionDate", taskProcess.completionDate,
				"value", taskProcess.value,
				"evaluation", taskProcess.evaluationId,
				"measurePoint", taskProcess.measurePointId,
				"correction", taskProcess.correction
				);
		if (entity != null) {
			targetEntityId = entity.id;
		}
		entityType = EntityType.TASK;
	}


}
