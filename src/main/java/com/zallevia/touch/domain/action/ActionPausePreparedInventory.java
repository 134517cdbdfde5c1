/*
 * Action pausing a prepared inventory with its pause date, reason and version; the
 * endCommunication flag is sent under autoPause.
 */
package com.zallevia.touch.domain.action;

import com.zallevia.touch.domain.Action;
import com.zallevia.touch.domain.PreparedInventory;
import com.zallevia.touch.dto.EntityType;

public class ActionPausePreparedInventory extends Action {
	
	public ActionPausePreparedInventory() {}

	public ActionPausePreparedInventory(PreparedInventory preparedInventory, String reason, boolean endCommunication) {
		super("id", preparedInventory.id, "pauseDate", preparedInventory.pauseDate, 
				"autoPause", endCommunication, "pauseReason", reason, "version", preparedInventory.version);
		targetEntityId = preparedInventory.id;
		entityType = EntityType.PREPAREDINVENTORY;
	}
}
