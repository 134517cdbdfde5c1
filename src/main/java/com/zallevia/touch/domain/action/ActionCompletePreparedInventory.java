/*
 * Action completing a prepared inventory. The completion date travels under the key completeDate,
 * not completionDate, so any reader must use that name.
 */
package com.zallevia.touch.domain.action;

import com.zallevia.touch.domain.Action;
import com.zallevia.touch.domain.PreparedInventory;
import com.zallevia.touch.dto.EntityType;

public class ActionCompletePreparedInventory extends Action {
	
	public ActionCompletePreparedInventory() {}

	public ActionCompletePreparedInventory(PreparedInventory preparedInventory) {
		super("id",preparedInventory.id, "completeDate", preparedInventory.completionDate, "version", preparedInventory.version);
		targetEntityId = preparedInventory.id;
		entityType = EntityType.PREPAREDINVENTORY;
	}

}
