/*
 * Action deleting a stock movement by id. The version is always sent as the text 0, and the type
 * is STOCKMOVEMENT.
 */
package com.zallevia.touch.domain.action;

import com.zallevia.touch.domain.Action;
import com.zallevia.touch.dto.EntityType;

public class ActionDeleteMvtStock extends Action {
	
	public ActionDeleteMvtStock() {}

	public ActionDeleteMvtStock(String stockMovementIdTouch) {
		super("id", stockMovementIdTouch, "version", "0",
				"entityType", EntityType.STOCKMOVEMENT.getValue());
		targetEntityId = stockMovementIdTouch;
		entityType = EntityType.STOCKMOVEMENT;
	}


}
