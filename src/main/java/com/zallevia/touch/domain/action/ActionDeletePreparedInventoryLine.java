/*
 * Action deleting a prepared-inventory line, sending only its id and targeting that line as a
 * PREPAREDINVENTORYLINE entity.
 */
package com.zallevia.touch.domain.action;

import com.zallevia.touch.domain.Action;
import com.zallevia.touch.dto.EntityType;

public class ActionDeletePreparedInventoryLine extends Action {
	
	public ActionDeletePreparedInventoryLine() {}

	public ActionDeletePreparedInventoryLine(String preparedInventoryLineId) {
		super("id", preparedInventoryLineId);
		targetEntityId = preparedInventoryLineId;
		entityType = EntityType.PREPAREDINVENTORYLINE;
	}
}
