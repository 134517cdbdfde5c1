/*
 * Builds the refusal action for a prepared inventory from its id, version and its own refuseDate,
 * so that date must already be set on the inventory before construction.
 */
package com.zallevia.touch.domain.action;

import com.zallevia.touch.domain.Action;
import com.zallevia.touch.domain.PreparedInventory;
import com.zallevia.touch.dto.EntityType;

public class ActionRefusePreparedInventory extends Action {

    public ActionRefusePreparedInventory() {
    }

    public ActionRefusePreparedInventory(PreparedInventory preparedInventory) {
        super("id", preparedInventory.id,
                "refuseDate", preparedInventory.refuseDate,
                "version", preparedInventory.version);
        this.targetEntityId = preparedInventory.id;
        this.entityType = EntityType.PREPAREDINVENTORY;
    }
}
