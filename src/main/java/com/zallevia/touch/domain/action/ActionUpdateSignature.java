/*
 * Builds the action that sends a task's signature, copying id, version, the signature itself, its
 * date, the signing comment, signatory and email from the task at construction.
 */
package com.zallevia.touch.domain.action;

import com.zallevia.touch.domain.Action;
import com.zallevia.touch.domain.Task;
import com.zallevia.touch.dto.EntityType;

public class ActionUpdateSignature extends Action {

	public ActionUpdateSignature() {
	}
	
	public ActionUpdateSignature(Task task) {
		super("id", task.id,
              "version", task.version,
              "signature", task.signature,
              "signatureDate", task.signatureDate,
              "commentSign", task.commentSign,
              "signatory", task.signatory,
              "email", task.email);
		this.targetEntityId = task.id;
		this.entityType = EntityType.TASK;
	}
	
}
