/*
 * Builds the action that sends only a task's signature metadata: the comment, signatory and email
 * with id and version, leaving out the signature and its date.
 */
package com.zallevia.touch.domain.action;

import com.zallevia.touch.domain.Action;
import com.zallevia.touch.domain.Task;
import com.zallevia.touch.dto.EntityType;

public class ActionUpdateSignatureMetadata extends Action {

	public ActionUpdateSignatureMetadata() {
	}
	
	public ActionUpdateSignatureMetadata(Task task) {
		super("id", task.id,
              "version", task.version,
              "commentSign", task.commentSign,
              "signatory", task.signatory,
              "email", task.email);
		this.targetEntityId = task.id;
		this.entityType = EntityType.TASK;
	}
	
}
