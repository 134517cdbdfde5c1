/*
 * Action sending a task's new latitude and longitude with its id and version, and targeting that
 * task as a TASK entity.
 */
package com.zallevia.touch.domain.action;

import com.zallevia.touch.domain.Action;
import com.zallevia.touch.domain.Task;
import com.zallevia.touch.dto.EntityType;

public class ActionChangeTaskCoordinates extends Action {
	
	public ActionChangeTaskCoordinates() {}

	public ActionChangeTaskCoordinates(Task task) {
		super("id", task.id, "version", task.version,
				"latitude", task.latitude, "longitude", task.longitude);
		targetEntityId = task.id;
		entityType = EntityType.TASK;
	}


}
