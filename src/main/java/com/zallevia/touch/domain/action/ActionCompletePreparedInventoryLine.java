/*
 * Action completing one prepared-inventory line, sending where, what and how much was moved,
 * together with the actor who did it.
 */
package com.zallevia.touch.domain.action;

import com.zallevia.touch.domain.Action;
import com.zallevia.touch.domain.PreparedInventoryLine;
import com.zallevia.touch.dto.EntityType;
import com.zallevia.touch.dto.ItemDTO;
import com.zallevia.touch.dto.MaterialDTO;

import org.json.JSONException;

public class ActionCompletePreparedInventoryLine extends Action {
	
	public ActionCompletePreparedInventoryLine() {}

	/**
	 * item and materialMoved are cast to ItemDTO and MaterialDTO to read their ids, and each falls
	 * back to null when absent. The warehouse and location details carry ids only. The actor is
	 * turned into a nested JSON object, which is why the constructor declares JSONException.
	 */
	public ActionCompletePreparedInventoryLine(PreparedInventoryLine preparedInventoryLine) throws JSONException {
		super("id", preparedInventoryLine.id,
				"preparedInventoryId", preparedInventoryLine.preparedInventoryId,
				"item", preparedInventoryLine.item == null ? null : ((ItemDTO)(preparedInventoryLine.item)).id,
				"warehouse", preparedInventoryLine.warehouseId,
				"location", preparedInventoryLine.locationId,
				"batchNum", preparedInventoryLine.batchNum,
				"materialMovedId", preparedInventoryLine.materialMoved == null ? null : ((MaterialDTO)(preparedInventoryLine.materialMoved)).id,
				"materialMovedCode", preparedInventoryLine.materialMoved == null ? null : preparedInventoryLine.materialMoved.code,
				"movementDate", preparedInventoryLine.movementDate,
				"movementQuantity", preparedInventoryLine.movementQuantity,
				"peremption", preparedInventoryLine.peremption,
				"actor", preparedInventoryLine.actor != null ? preparedInventoryLine.actor.toJSONObject() : null,
				"comment", preparedInventoryLine.comment);
		targetEntityId = preparedInventoryLine.id;
		entityType = EntityType.PREPAREDINVENTORYLINE;
	}

}
