/*
 * Action reporting that a prepared inventory was read, sending its id, read date and version and
 * targeting it as a PREPAREDINVENTORY entity.
 */
package com.zallevia.touch.domain.action;

import com.zallevia.touch.domain.Action;
import com.zallevia.touch.domain.PreparedInventory;
import com.zallevia.touch.dto.EntityType;

public class ActionReadPreparedInventory extends Action {
	
	public ActionReadPreparedInventory() {}

	public ActionReadPreparedInventory(PreparedInventory preparedInventory) {
		super("id", preparedInventory.id, "readDate", preparedInventory.readDate, "version", preparedInventory.version);
		targetEntityId = preparedInventory.id;
		entityType = EntityType.PREPAREDINVENTORY;
	}
}
