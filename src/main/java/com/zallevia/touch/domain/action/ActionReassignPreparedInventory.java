/*
 * Builds the reassignment action for a prepared inventory, capturing its id, version and current
 * assignee along with the actor code given by the caller.
 */
package com.zallevia.touch.domain.action;

import com.zallevia.touch.domain.Action;
import com.zallevia.touch.domain.PreparedInventory;
import com.zallevia.touch.dto.EntityType;

import java.util.Date;

public class ActionReassignPreparedInventory extends Action {

    public ActionReassignPreparedInventory() {
    }

    public ActionReassignPreparedInventory(PreparedInventory preparedInventory, String actorCode) {
        // The reassignment date is the device clock at construction time, not a value read from
        // the inventory.
        super("id", preparedInventory.id,
                "reassignDate", new Date(),
                "actor", preparedInventory.assignedToId,
                "actorCode", actorCode,
                "version", preparedInventory.version);
        this.targetEntityId = preparedInventory.id;
        this.entityType = EntityType.PREPAREDINVENTORY;
    }

}
