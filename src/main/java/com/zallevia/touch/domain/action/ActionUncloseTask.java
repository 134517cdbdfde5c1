/*
 * Builds the action that reopens a closed task, carrying the task id and the device time at
 * construction.
 */
package com.zallevia.touch.domain.action;

import com.zallevia.touch.domain.Action;
import com.zallevia.touch.domain.Task;

import java.util.Date;

public class ActionUncloseTask extends Action {

	public ActionUncloseTask() {
	}
	
	public ActionUncloseTask(Task task) {
		super("id", task.id,
              "uncloseDate", new Date(),
              // Version fixe
              "version", "0");
		}
}
