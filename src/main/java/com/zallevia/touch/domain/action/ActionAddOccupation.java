/*
 * Action for recording an occupation on a task, carrying its id, task, technician, hour type,
 * date, duration, comment and version as name/value pairs.
 */
package com.zallevia.touch.domain.action;

import com.zallevia.touch.domain.Action;
import com.zallevia.touch.domain.Occupation;

public class ActionAddOccupation extends Action {
	
	public ActionAddOccupation() {}
	
	public ActionAddOccupation(Occupation occup) {
		super("occupationId", occup.id,
				"taskId", occup.taskId,
				"technicianId", occup.technicianId,
				"hourTypeId", occup.hourTypeId,
				"occupationDate", occup.occupationDate,
				"duration", occup.duration,
				"comment", occup.comment,
				"version", occup.version
				);
	}

}
