/*
 * Builds the take action for a prepared inventory from its id, version and takeDate, all read from
 * the inventory at construction, and targets the prepared-inventory entity.
 */
package com.zallevia.touch.domain.action;

import com.zallevia.touch.domain.Action;
import com.zallevia.touch.domain.PreparedInventory;
import com.zallevia.touch.dto.EntityType;

public class ActionTakePreparedInventory extends Action {

    public ActionTakePreparedInventory() {
    }

    public ActionTakePreparedInventory(PreparedInventory preparedInventory) {
        super("id", preparedInventory.id,
                "takeDate", preparedInventory.takeDate,
                "version", preparedInventory.version);
        this.targetEntityId = preparedInventory.id;
        this.entityType = EntityType.PREPAREDINVENTORY;

    }
}
